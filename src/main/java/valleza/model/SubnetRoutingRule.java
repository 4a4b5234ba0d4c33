package valleza.model;

import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;

//Routing rule for Subnets; the given gateway is ignored and 0.0.0.0 is used
public class SubnetRoutingRule extends RoutingRule {

	/**
	 * defaultGW is ignored. The throws clause covers building the fixed gateway address.
	 */
	public SubnetRoutingRule(IPv4Network dest, IPv4Address defaultGW) throws Exception{
		super(dest, new IPv4Address("0.0.0.0"));
	}
}
