/*
 * Sets up a sample network planning problem and writes it to a PDDL file. buildExample creates six
 * hosts, their addresses and default routers, firewall rules on R and S1, and NAT rules on R. It
 * then collects the hosts into a Network and wraps that in a NetworkProblem. queryOne sets that
 * problem's initial and goal states. main calls these in that order, because queryOne and the file
 * export both use the problem that buildExample creates.
 */
package valleza.examples;

import java.util.ArrayList;
import java.util.List;

import valleza.extmodel.ExtNetwork;
import valleza.ip.IPv4Address;
import valleza.model.EqualityConstraint;
import valleza.model.FIREWALL_ACTION;
import valleza.model.FirewallRule;
import valleza.model.Host;
import valleza.model.NATRule;
import valleza.model.NAT_TYPE;
import valleza.model.Network;
import valleza.model.PKT_FIELD;
import valleza.planning.NetworkProblem;
import valleza.planning.PDDLDocument;

public class Example01Wrong {
	
	private Network network;
	private ExtNetwork extNetwork;
	private NetworkProblem problem;
	
	/**
	 * A failure in queryOne is caught and printed there, so main still goes on to write the file.
	 */
	public static void main(String[] args) throws Exception{
		Example01Wrong ex = new Example01Wrong();
		ex.buildExample();
		ex.queryOne();
	
		// The PDDL is built from the inner problem object after both the initial and the goal
		// state have been set.
		new PDDLDocument(ex.getProblem().getProblem()).toFile("/ram/network_wrong.pddl");
	}
	
	private void queryOne(){
		
		try {
			// The initial packet goes from C1's address to S1's address with ports 8080 and 80,
			// and the further argument 6 is passed to buildInit.
			problem.setInitialState(
					problem.buildInit(new IPv4Address("192.168.0.2"), new IPv4Address("192.168.1.2"), 8080, 80, 6)
					);
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			// The goal is a single constraint that sets the packet Position field to 0.
			goal.add(new EqualityConstraint(PKT_FIELD.Position, 0));
			problem.setGoalState(goal);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * R is the only host on all three 192.168.x.0/24 subnets, while every other host has one
	 * address.
	 */
	public void buildExample() throws Exception {
	
		Host c1 = new Host("C1");
		Host c2 = new Host("C2");
		Host r = new Host("R");
		Host risp = new Host("RISP");
		Host s1 = new Host("S1");
		Host s2 = new Host("S2");
		
		c1.addNetwork("192.168.0.2/24");
		c2.addNetwork("192.168.0.3/24");
		r.addNetwork("192.168.0.1/24");
		r.addNetwork("192.168.1.1/24");
		r.addNetwork("192.168.2.1/24");
		s1.addNetwork("192.168.1.2/24");
		s2.addNetwork("192.168.2.3/24");
		risp.addNetwork("192.168.2.2/24");
		
		c1.setDefaultRouter(new IPv4Address("192.168.0.1"));
		c2.setDefaultRouter(new IPv4Address("192.168.0.1"));
		r.setDefaultRouter(new IPv4Address("192.168.2.2"));
		s1.setDefaultRouter(new IPv4Address("192.168.1.1"));
		s2.setDefaultRouter(new IPv4Address("192.168.2.2"));
		
		List<EqualityConstraint> conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 22));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
	
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));

		
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.0/24"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.0/24"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		// Accepts traffic sent to S1 on port 80, and the next rule accepts replies from S1's port
		// 80.
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.SourcePort, 80));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		
		// A rule with an empty condition list and the REJECT action.
		r.appendFirewallRule(new FirewallRule(new ArrayList<EqualityConstraint>(), FIREWALL_ACTION.REJECT));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		// S1's only firewall rule accepts destination port 80.
		s1.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		
		r.appendFirewallRule(new FirewallRule(new ArrayList<EqualityConstraint>(), FIREWALL_ACTION.REJECT));

		List<EqualityConstraint> action = new ArrayList<EqualityConstraint>();
		
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		action.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		r.appendNATRule(new NATRule(NAT_TYPE.PREROUTING, conditions, action));

		//traffic rule
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.0/24"));
		action = new ArrayList<EqualityConstraint>();
		// This POSTROUTING rule gets an empty action list, so it changes no packet field.
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
		//response rule
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		action = new ArrayList<EqualityConstraint>();
		action.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.1/32"));
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
		

		// Each host, including RISP, must be added here to be part of the network from which the
		// extension and the problem are built.
		network = new Network();
		network.addComponent(c1);
		network.addComponent(c2);
		network.addComponent(s1);
		network.addComponent(s2);
		network.addComponent(r);
		network.addComponent(risp);
		
		// The extension is read after all hosts have been added, and the problem is built from the
		// same network.
		this.extNetwork = this.network.getExtension();
		this.problem = new NetworkProblem(this.network);
	}
	
	/**
	 * Replacing the problem, network or extension here does not rebuild the other two.
	 */
	public void setProblem(NetworkProblem problem) {
		this.problem = problem;
	}

	public NetworkProblem getProblem() {
		return problem;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public Network getNetwork() {
		return network;
	}

	public void setExtNetwork(ExtNetwork extNetwork) {
		this.extNetwork = extNetwork;
	}

	public ExtNetwork getExtNetwork() {
		return extNetwork;
	}

	

}
