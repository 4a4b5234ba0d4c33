/*
 * A network host holding its addresses, an IP forwarding flag, and its own routing, firewall and
 * NAT tables, each created empty with the host. Adding an address also adds the route for its
 * subnet, and getDetails renders all of this as indented text.
 */
package valleza.model;

import java.util.HashSet;
import java.util.Set;

import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;

public class Host extends NetworkComponent {
	Set<IPv4Network> networks=new HashSet<IPv4Network>();
	FirewallTable firewallTable = new FirewallTable();
	NATTable natTable = new NATTable();
	RoutingTable routingTable = new RoutingTable();
	boolean forwarding=false;
	
	
	public Host(String name) {
		this.setName(name);
		forwarding = false;		
	}
	
	public void setForwarding(boolean value) {
		this.forwarding=value;
	}
	
	public boolean getForwarding() {
		return this.forwarding;
	}
	
	public Set<IPv4Network> getNetworks() {
		return networks;
	}

	public void addNetwork(String network) throws Exception {
		IPv4Network net=new IPv4Network(network);
		this.networks.add(net);
		// Each added network also gets its subnet routing rule in this host's table.
		this.routingTable.add(net.getSubnetRoutingRule());
	}

	/**
	 * Compares ip with the address part of each configured network.
	 */
	public boolean hasIP(IPv4Address ip) {
		for (IPv4Network i: networks) if (i.getAddress().equals(ip)) return true;
		return false;
	}

	/**
	 * A position inside the table inserts directly at that index; any larger position goes through
	 * FirewallTable.add, which keeps the default policy last. Negative positions are rejected.
	 */
	public void addFirewallRule(FirewallRule rule, int pos) throws Exception {
		if (pos<0) throw new Exception("Invalid position:"+pos);
		if (pos<this.firewallTable.size()) this.firewallTable.add(pos, rule);
		else this.firewallTable.add(rule);
	}
	
	public void appendFirewallRule(FirewallRule rule) {
		this.firewallTable.add(rule);
	}
	
	public void setDefaultFirewallAction(FIREWALL_ACTION action) {
		this.firewallTable.setDefaultAction(action);
	}
	
	public void addRoutingRule(RoutingRule rule) {
		this.routingTable.add(rule);
	}
	
	/**
	 * Errors building the default route are printed rather than thrown, and a true result from
	 * setDefault is reported as a replacement.
	 */
	public void setDefaultRouter(IPv4Address defaultR) {
		try {
			if (this.routingTable.setDefault(new DefaultRouter(defaultR))) System.err.println("Default router for "+this+" replaced with '"+defaultR+"'");
		} catch (Exception ex) { System.err.println(ex); }
	}
	
	/**
	 * Same placement rule as addFirewallRule, but NATTable has no default entry, so a large
	 * position simply appends.
	 */
	public void addNatRule(NATRule rule, int pos) throws Exception {
		if (pos<0) throw new Exception("Invalid position:"+pos);
		if (pos<this.natTable.size()) this.natTable.add(pos, rule);
		else this.natTable.add(rule);
	}
	
	public void appendNATRule(NATRule rule) {
		this.natTable.add(rule);
	}

	public FirewallTable getFirewallRules() {
		return this.firewallTable;
	}

	public NATTable getNATRules() {
		return this.natTable;
	}

	/**
	 * The routing section is always printed, while the firewall and NAT headers appear only when
	 * those tables are non-empty.
	 */
	public String getDetails() {
		StringBuilder sb=new StringBuilder();
		sb.append(name+":\n\n");
		sb.append(" IPs:\n");
		for (IPv4Network n: networks) {
			sb.append("   "+n);
			sb.append("\n");
		}
		sb.append(" Routing Table:\n");
		for (RoutingRule r: routingTable){
			sb.append("   "+r);
			sb.append("\n");
		}

		if (firewallTable.size()!=0) sb.append(" Firewall Table:\n");
		for (FirewallRule f: firewallTable){
			sb.append("   "+f);
			sb.append("\n");
		}	


		if (natTable.size()!=0) sb.append(" NAT Table:\n");
		for (NATRule f: natTable){
			sb.append("   "+f);
			sb.append("\n");
		}	
		return sb.toString();
	}
}
