/*
 * Pairs a destination network with a gateway address; every new rule is marked as belonging to all
 * configurations and prints as destination, tab, gateway.
 */
package valleza.model;

import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;

public class RoutingRule extends TableRule{
	private IPv4Network destination;
	private IPv4Address gateway;

	public RoutingRule(IPv4Network dest, IPv4Address defaultGW){
		this.destination=dest;
		this.gateway=defaultGW;
		this.addToAllConfigurations();
	}
	public IPv4Address getGateway() {
		return gateway;
	}
	public IPv4Network getDestination() {
		return destination;
	}
	public String toString(){
		return destination+" \t "+gateway;
	}
}
