package valleza.model;

import java.util.HashSet;
import java.util.Set;

import valleza.ip.IPv4Network;

//Subnet model class
public class Subnet extends NetworkComponent{
	IPv4Network subnet;
	/**
	 * A HashSet, so connecting the same host twice keeps a single entry.
	 */
	Set<NetworkComponent> connectedTo= new HashSet<NetworkComponent>();
		
	public Subnet(String name,IPv4Network subnet){
		this.setName(name);
		this.subnet=subnet;
	}
	//Connects this Subnet to a Host
	public void connectTo(Host host){
		connectedTo.add(host);
	}
	//Get the IPv4Network of this Subnet
	public IPv4Network getSubnet() {
		return subnet;
	}
}
