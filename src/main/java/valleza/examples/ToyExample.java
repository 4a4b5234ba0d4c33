/*
 * Builds a six-host network (two clients, a router R with three interfaces, a forwarding upstream
 * node RISP and two servers), gives it default routes, an ordered firewall chain on R, a firewall
 * on S1 and NAT rules on R, then poses reachability questions about it to a SAT-based
 * NetworkProblem. main calls compactSATRegressionExample, which runs buildExample, prints the
 * network, asks query1 for a Property and passes it to solvePolicy, timing the whole run. The
 * fields network, extNetwork and problem are shared state. The build methods fill the first two,
 * and each query method reads them and replaces problem, so a build method must run before any
 * query. buildReconfigureExample builds the same topology, but tags some rules with named
 * Configuration objects.
 */
package valleza.examples;

import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;

import java.util.ArrayList;
import java.util.List;

import valleza.extmodel.ExtNetwork;
import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;
import valleza.model.Configuration;
import valleza.model.EqualityConstraint;
import valleza.model.FIREWALL_ACTION;
import valleza.model.FirewallRule;
import valleza.model.Host;
import valleza.model.NATRule;
import valleza.model.NAT_TYPE;
import valleza.model.Network;
import valleza.model.PKT_FIELD;
import valleza.model.RoutingRule;
import valleza.planning.NetworkProblem;
import valleza.planning.Problem_Type;
import valleza.planning.sat.Property;

public class ToyExample {
	
	/**
	 * Filled by buildExample or buildReconfigureExample and read through getNetwork when a query
	 * creates its NetworkProblem.
	 */
	private Network network;
	/**
	 * Derived from network by getExtension at the end of each build method. Queries look up hosts
	 * in it by name to get the node IDs used in Position constraints.
	 */
	private ExtNetwork extNetwork;
	/**
	 * Replaced by every query method. solvePolicy is later called on whichever problem was set
	 * most recently.
	 */
	private NetworkProblem problem;
	
	public static void main(String[] args) throws Exception {
		compactSATRegressionExample();
	}
	
	private static void compactSATRegressionExample() throws Exception{
		
		// The clock starts before construction, so the printed time covers building, printing,
		// problem creation and solving.
		long start = System.currentTimeMillis();
		/*	------- Q1 ------ */
		ToyExample ex = new ToyExample();
		// This must come before query1, which reads network and extNetwork. Without it both are
		// null.
		ex.buildExample();
		System.out.println(ex.network.getDetails());
		List<Property> policy_sat = new ArrayList<Property>();
		// query1 also sets ex.problem as a side effect, so the solvePolicy call below must come
		// after it.
		policy_sat.add(ex.query1());
		ex.problem.solvePolicy(policy_sat);
		// The elapsed time is in milliseconds, from currentTimeMillis.
		System.out.println("EX Elapsed: " + (System.currentTimeMillis() - start));

	}
	
	private Property query1() throws Exception{

		this.setProblem(new NetworkProblem(getNetwork(), Problem_Type.P5SAT));
		List<EqualityConstraint> C = new ArrayList<EqualityConstraint>();
		C.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.1.2/32"));
		C.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		C.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));

		List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
		// findHostNode("R") depends on a host named "R" having been added by the build method. The
		// ID it returns is what the Position field is compared with.
		goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("R").getID()));
		
		// The three constraints in C are turned into a single formula over this problem's
		// alphabet, which serves as the start condition.
		Formula tau = EqualityConstraint.ToFormula(C, problem.getAlphabet());
		Property prop = Property.P5reachability(tau, null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);

		return prop;
	
	}

	@SuppressWarnings("unused")
	private Property query1a() throws Exception{

		this.setProblem(new NetworkProblem(getNetwork(), Problem_Type.P5SAT));
		List<EqualityConstraint> C = new ArrayList<EqualityConstraint>();
		C.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		C.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 22));

		List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
		goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("R").getID()));
		
		// The second negated conjunct removes every start state that is already at R's node. The
		// goal formula below is exactly Position equals R.
		Formula tau = new ConjunctiveFormula(EqualityConstraint.ToFormula(C, problem.getAlphabet()).getNegated(), 
											 EqualityConstraint.ToFormula(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("R").getID()), problem.getAlphabet()).getNegated()
											 );
		Property prop = Property.P5unreachability(tau, null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);

		return prop;
	
	}

	@SuppressWarnings("unused")
	private Property query1b() throws Exception{

		this.setProblem(new NetworkProblem(getNetwork(), Problem_Type.P5SAT));
		List<EqualityConstraint> C = new ArrayList<EqualityConstraint>();
		C.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		C.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 22));

		List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
		goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("R").getID()));
		
		Formula tau = EqualityConstraint.ToFormula(C, problem.getAlphabet());
		Property prop = Property.P5unreachability(tau, null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);

		return prop;
	
	}

	/**
	 * The incoming ptype is overwritten with P5SAT, so the problem is always built with that type.
	 * This query records the start (at RISP) and the goal (at C1) on the problem itself as well as
	 * in the returned unreachability property. Any exception is printed and the method returns
	 * null, so a caller has to handle a null Property.
	 */
	private Property query7(Problem_Type ptype) throws Exception{
		ptype = Problem_Type.P5SAT;
		this.setProblem(new NetworkProblem(getNetwork(), ptype));
		try {
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			init.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("RISP").getID()));
			// setInitialState and setGoalState store the same constraint lists that are also
			// turned into formulas for the property below.
			problem.setInitialState(init);

			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("C1").getID()));
			problem.setGoalState(goal);

			// The init and goal lists are reused here, so the property's start and goal match what
			// was just stored on the problem.
			Property prop = Property.P5unreachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
			return prop;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * Builds the toy network in a fixed order: hosts, interface addresses, forwarding flags,
	 * default routers, R's firewall chain, S1's firewall, R's NAT rules, and finally the Network
	 * and its extension. It overwrites network and extNetwork, and it does not touch problem.
	 */
	public void buildExample() throws Exception {

		//Nodes
		Host c1 = new Host("C1");
		Host c2 = new Host("C2");
		Host r = new Host("R");
		Host risp = new Host("RISP");
		Host s1 = new Host("S1");
		Host s2 = new Host("S2");
		
		//Networks
		c1.addNetwork("192.168.0.2/24");
		c2.addNetwork("192.168.0.3/24");
		r.addNetwork("192.168.0.1/24");
		r.addNetwork("192.168.1.1/24");
		r.addNetwork("192.168.2.1/24");
		s1.addNetwork("192.168.1.2/24");
		s2.addNetwork("192.168.2.3/24");
		risp.addNetwork("192.168.2.2/24");

		//Forwarding
		r.setForwarding(true);
    	risp.setForwarding(true);
    	
		//Routing
		c1.setDefaultRouter(new IPv4Address("192.168.0.1"));
		c2.setDefaultRouter(new IPv4Address("192.168.0.1"));
		r.setDefaultRouter(new IPv4Address("192.168.2.2"));
		s1.setDefaultRouter(new IPv4Address("192.168.1.1"));
		s2.setDefaultRouter(new IPv4Address("192.168.2.2"));

		List<EqualityConstraint> conditions;
		List<EqualityConstraint> action;
		//Firewall Rules
		conditions = new ArrayList<EqualityConstraint>();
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
	

		// This rule has no source condition, so it covers HTTP to S1 from any address. It is
		// appended before the /24 rejects that follow.
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));

		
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
	

		// An empty condition list places no constraint, so this final rule applies to every packet
		// that reaches it and rejects it.
		r.appendFirewallRule(new FirewallRule(new ArrayList<EqualityConstraint>(), FIREWALL_ACTION.REJECT));

		
		//S1
		conditions = new ArrayList<EqualityConstraint>();
		// S1 lists only an ACCEPT for destination port 80. Every other packet falls through to the
		// REJECT default set just below.
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		s1.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		s1.setDefaultFirewallAction(FIREWALL_ACTION.REJECT);
		
		//DNAT
		action = new ArrayList<EqualityConstraint>();
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		action.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		r.appendNATRule(new NATRule(NAT_TYPE.PREROUTING, conditions, action));
		
		//SNAT
		//POSTROUTING
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,      "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.0/24"));
		action = new ArrayList<EqualityConstraint>();
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,      "192.168.0.0/24"));
		action = new ArrayList<EqualityConstraint>();
		action.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.1/32"));
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
		
		//Network
		network = new Network();
		network.addComponent(c1);
		network.addComponent(c2);
		network.addComponent(s1);
		network.addComponent(s2);
		network.addComponent(r);
		network.addComponent(risp);
		
		// The extension is computed only after all components and rules are in place. Queries take
		// host node IDs from it.
		extNetwork = network.getExtension();
	}

	public void setProblem(NetworkProblem problem) {
		this.problem = problem;
	}

	public NetworkProblem getProblem() {
		return problem;
	}

	/**
	 * Only the network field changes here. extNetwork keeps its old value, so
	 * setExtNetwork(network.getExtension()) is also needed before queries look up hosts.
	 */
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

	
	/**
	 * Rebuilds the same topology, firewall and NAT setup, and also defines five Configuration
	 * objects. A rule joins a configuration through addToConfiguration. The configurations are
	 * registered on the network with setConfigurationSet before the extension is computed. Like
	 * buildExample, this method overwrites network and extNetwork.
	 */
	public void buildReconfigureExample() throws Exception {
		{
			// Configuration definition
			Configuration c_basic = new Configuration("C_basic");
			Configuration c_wrongRouting = new Configuration("C_wrongRouting"); //the R-to-S1 route goes via RISP
			Configuration c_wrongFw = new Configuration("C_wrongFw"); //the R-to-S1 firewall rule comes after the rejects
			Configuration c_uselessPort = new Configuration("C_blockUselessPort"); //a firewall rule blocks port 123
			Configuration c_outsideTraffic = new Configuration("C_AllowOutsideTraffic"); //we allow traffic that traverses the link between R and RISP from the outside


			//Nodes
			Host c1 = new Host("C1");
			Host c2 = new Host("C2");
			Host r = new Host("R");
			Host risp = new Host("RISP");
			Host s1 = new Host("S1");
			Host s2 = new Host("S2");
			
			//Networks
			c1.addNetwork("192.168.0.2/24");
			c2.addNetwork("192.168.0.3/24");
			r.addNetwork("192.168.0.1/24");
			r.addNetwork("192.168.1.1/24");
			r.addNetwork("192.168.2.1/24");
			s1.addNetwork("192.168.1.2/24");
			s2.addNetwork("192.168.2.3/24");
			risp.addNetwork("192.168.2.2/24");

			//Forwarding
			r.setForwarding(true);
	    	risp.setForwarding(true);
	    	
			//Routing
			c1.setDefaultRouter(new IPv4Address("192.168.0.1"));
			c2.setDefaultRouter(new IPv4Address("192.168.0.1"));
			r.setDefaultRouter(new IPv4Address("192.168.2.2"));
			s1.setDefaultRouter(new IPv4Address("192.168.1.1"));
			s2.setDefaultRouter(new IPv4Address("192.168.2.2"));
			
			//Configuration-specific routing rules
			RoutingRule routingrule = new RoutingRule(new IPv4Network("192.168.1.2/32"), new IPv4Address("192.168.2.2")); 
			routingrule.addToConfiguration(c_wrongRouting); //add route to S1 via RISP
			r.addRoutingRule(routingrule);
			
			List<EqualityConstraint> conditions;
			List<EqualityConstraint> action;
			//Firewall Rules
			{
				//Useless port
				conditions = new ArrayList<EqualityConstraint>();
				// The port-123 reject is the first rule in R's chain here, and it is tagged only
				// with c_uselessPort.
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 123));
				FirewallRule uselessRule = new FirewallRule(conditions, FIREWALL_ACTION.REJECT);
				uselessRule.addToConfiguration(c_uselessPort);
				r.appendFirewallRule(uselessRule);
				
				//Control space
				//fw_from_net_80 -n -p tcp -s 192.168.0.0/24 --dport 22 --sdpec --selfipspec -j ACCEPT
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 22));
				r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		
				//fw_from_net_80 -n -p tcp -s 192.168.0.0/24 -d 192.168.0.1 --sdpec --selfipspec -d 192.168.0.1/32  -j REJECT
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
				r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
		
				//Reject traffic to S1
				//fw_from_net_100 -n -p tcp -s 192.168.0.0/24 --sdpec --selfipspec -d 192.168.1.1 -j REJECT
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.1/32"));
				r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));

				//Reject traffic to DMZ
				//fw_from_net_150 -n -p tcp  -s 192.168.0.0/24 --sdpec --selfipspec -d 192.168.2.1 -j REJECT
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
				r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
				
				//Allow HTTP to S1
				//fw_from_net_90 -n -p tcp --sdpec --selfipspec -d 192.168.1.2 --dport 80 -j ACCEPT
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
				// This copy of the HTTP-to-S1 accept is tagged with every configuration except
				// c_wrongFw. It sits before the /24 rejects.
				FirewallRule s1_80 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
				s1_80.addToConfiguration(c_basic);
				s1_80.addToConfiguration(c_wrongRouting);
				s1_80.addToConfiguration(c_uselessPort);
				s1_80.addToConfiguration(c_outsideTraffic);
				r.appendFirewallRule(s1_80);
				
				//Reject traffic from inside net to the S1 net
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.0/24"));
				r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
				
				//Reject traffic from inside net to the DMZ net
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.0/24"));
				r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
				
				//Allow HTTP to S1, placed after the rejects (wrong firewall configuration)
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
				// The variable is reused for a second, separate rule object tagged only with
				// c_wrongFw and appended after the /24 rejects. Each of the five configurations is
				// therefore tagged with exactly one of the two copies.
				s1_80 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
				s1_80.addToConfiguration(c_wrongFw);
				r.appendFirewallRule(s1_80);
				
				//Allow from inside net
				//fw_from_net -n -p tcp --sdpec --selfipspec  -s 192.168.0.0/24 -j ACCEPT
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
				r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
				
				{
					//fw_from_outside_ssh -d 192.168.0.2
					conditions = new ArrayList<EqualityConstraint>();
					conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.2/32"));
					conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.2/32"));
					FirewallRule allowRISPtoC1 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
					allowRISPtoC1.addToConfiguration(c_outsideTraffic);
					r.appendFirewallRule(allowRISPtoC1);
					
				}

			}
			//R - POLICY
			{
				//fw_from_rejects -n -p tcp --sdpec --selfipspec   -j REJECT
				r.appendFirewallRule(new FirewallRule(new ArrayList<EqualityConstraint>(), FIREWALL_ACTION.REJECT));
			}
			
			// S1 - Policy
			//fw_from_net_80 -n -p tcp --sdpec --selfipspec --dport 80 -j ACCEPT
			{
				// S1's firewall is the same as in buildExample: accept port 80 and reject the rest
				// by default.
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
				s1.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
				s1.setDefaultFirewallAction(FIREWALL_ACTION.REJECT);
			}
			
			// DNAT
			// nat_from_rispnet -n -p tcp --sdpec --selfipspec -d 192.168.2.1 --dport 80 -j DNAT --to-destination 192.168.1.2
			{
				action = new ArrayList<EqualityConstraint>();
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
				action.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
				r.appendNATRule(new NATRule(NAT_TYPE.PREROUTING, conditions, action));
			}
			//POSTROUTING
			// nat_from_wun -n -p tcp --sdpec --selfipspec 	-s 192.168.0.0/24 -d 192.168.1.0/24 -j ACCEPT
			{
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,      "192.168.0.0/24"));
				conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.0/24"));
				action = new ArrayList<EqualityConstraint>();
				r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
			}
			{
				conditions = new ArrayList<EqualityConstraint>();
				conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,      "192.168.0.0/24"));
				action = new ArrayList<EqualityConstraint>();
				action.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.1/32"));
				r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
			}

			//Network
			network = new Network();
			network.addComponent(c1);
			network.addComponent(c2);
			network.addComponent(s1);
			network.addComponent(s2);
			network.addComponent(r);
			network.addComponent(risp);
			
			// The list holds all five configurations in the order they are added here, which
			// differs from their declaration order.
			List<Configuration> configurations = new ArrayList<Configuration>();
			configurations.add(c_outsideTraffic);
			configurations.add(c_basic);
			configurations.add(c_uselessPort);
			configurations.add(c_wrongFw);
			configurations.add(c_wrongRouting);
			network.setConfigurationSet(configurations);
			
			// Computed after setConfigurationSet, so the extension is derived from a network that
			// already carries its configurations.
			extNetwork = network.getExtension();
		}

	}
}
