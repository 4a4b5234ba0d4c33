/*
 * Pairs an address with a netmask parsed from a.b.c.d/n text and derives the network that address
 * lies in. Equality and the hash use the address as given plus the prefix length.
 */
package valleza.ip;

import valleza.model.SubnetRoutingRule;

/**
 * An address with its netmask, written a.b.c.d/n. The address keeps its host bits.
 */
public class IPv4Network {
	IPv4Address address;
	IPv4Netmask netmask;

	public IPv4Network(String network) throws Exception {
		String[] parts = network.split("/", -1);
		if (parts.length != 2) throw new Exception("Invalid network:"+network);
		address = new IPv4Address(parts[0]);
		netmask = new IPv4Netmask(parts[1]);
	}

	private IPv4Network(IPv4Address address, IPv4Netmask netmask) {
		this.address = address;
		this.netmask = netmask;
	}

	public IPv4Address getAddress() {
		return address;
	}

	public IPv4Netmask getNetmask() {
		return netmask;
	}

	//The address with the host bits cleared
	public IPv4Address getNetworkAddress() {
		return new IPv4Address(address.toBinaryValue() & netmask.toBinaryValue());
	}

	//The network this address belongs to, e.g. 192.168.2.8/29 for 192.168.2.10/29
	public IPv4Network getSubnet() {
		return new IPv4Network(getNetworkAddress(), netmask);
	}

	public SubnetRoutingRule getSubnetRoutingRule() throws Exception {
		// The rule gets the masked network and this network's own address, with its host bits
		// kept.
		return new SubnetRoutingRule(getSubnet(), address);
	}

	@Override
	public String toString() {
		return address+netmask.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IPv4Network)) return false;
		IPv4Network n = (IPv4Network)o;
		return n.address.equals(address) && n.netmask.toInt()==netmask.toInt();
	}

	@Override
	public int hashCode() {
		return address.hashCode()*31+netmask.toInt();
	}
}
