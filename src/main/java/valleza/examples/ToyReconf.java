/*
 * Builds a toy six-host network whose router R carries firewall, NAT and routing rules tagged with
 * named configurations, then phrases reachability and unreachability queries over it and hands one
 * list of them to the SAT-based planner. buildReconfigureExample must run before any query,
 * because every query reads the network and the extension derived from it. Each query method
 * replaces the shared problem field with a fresh NetworkProblem, stores its initial and goal
 * constraints there and wraps their formulas in a Property. Any exception inside a query is
 * printed and turned into a null entry in the returned policy list.
 */
package valleza.examples;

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
import valleza.planning.sat.RegressionTable;

import org.welvito.code.misc.MeasuringTimer;

/**
 * This example consists in reconfiguring a toy network
 * so that SAT is used to enable reachability properties.
 */
public class ToyReconf {

	/**
	 * Filled by buildReconfigureExample; every query passes it to a new NetworkProblem.
	 */
	private Network network;
	/**
	 * Derived from network at the end of buildReconfigureExample and null before that; queries
	 * look up host node IDs here for the Position and Visited constraints.
	 */
	private ExtNetwork extNetwork;
	/**
	 * Overwritten by every query method, so it always holds the problem of the most recent query
	 * built.
	 */
	private NetworkProblem problem;
	
	public static void main(String[] args) throws Exception{
		
		compactSATRegressionExample();
	}
	
	/**
	 * Timing covers two spans: MeasuringTimer measures only the model build, while the millisecond
	 * clock measures the whole run.
	 */
	private static void compactSATRegressionExample() throws Exception{
		long start = System.currentTimeMillis();
		ToyReconf ex = new ToyReconf();
		MeasuringTimer.start();
		ex.buildReconfigureExample();
		MeasuringTimer.stop("Expanded model");
		System.out.println(ex.network.getDetails());

		
		// The flag is static, so it is set once here before either policy is built or solved, and
		// it applies class-wide rather than to one problem.
		RegressionTable.performSimplification = false;
		// The returned list is discarded, but each query it builds still replaces this.problem.
		// Only the later getSatPolicy call decides which problem solvePolicy uses.
		ex.getUnsatPolicy();
		// getSatPolicy ends with query7, which forces P5SAT, so the problem that solvePolicy is
		// called on is query7's P5SAT problem.
		List<Property> policy_sat = ex.getSatPolicy();
		ex.getProblem().solvePolicy(policy_sat);
		
		// The elapsed time includes building the network, building both policies and solving.
		System.out.println("EX Elapsed: " + (System.currentTimeMillis() - start));
	}
	
	/**
	 * Builds the set of policies which is
	 * unsatisfiable for either limitations of the model
	 * or actual impossibility.
	 */
	List<Property> getUnsatPolicy() throws Exception{
		// Entries keep the call order, and a query that failed still adds its null return.
		List<Property> policy = new ArrayList<Property>();
		
		// With P2, queryOne also requires the packet to have visited R.
		policy.add(this.queryOne(Problem_Type.P2));
		policy.add(this.queryTwo(Problem_Type.P2));
		// Same RISP-to-S1 packet as queryTwo, but asked as unreachability and on a P5SAT problem.
		policy.add(this.queryTwoC(Problem_Type.P5SAT));
		
		// Solving this query means that we can connect the outside internet,
		// through the building router, to one of the local network.
		// Anyway also the connection itself can be interpreted as a security risk.
		policy.add(this.query3(Problem_Type.P2));
		policy.add(this.query4(Problem_Type.P5SAT));
		policy.add(this.query5(Problem_Type.P5SAT));
		policy.add(this.query6(Problem_Type.P5SAT));
		
		return policy;
	}
	
	
	List<Property> getSatPolicy() throws Exception{
		// P2 and P5SAT queries are mixed here, each built on its own NetworkProblem.
		List<Property> policy = new ArrayList<Property>();
		policy.add(this.queryOne(Problem_Type.P2));
		// Unlike in getUnsatPolicy, queryTwoC is built here on a P2 problem.
		policy.add(this.queryTwoC(Problem_Type.P2));
		policy.add(this.query3(Problem_Type.P2));
	
		policy.add(this.query5(Problem_Type.P5SAT));
		// Being added last, query7 leaves its problem in the problem field for the caller.
		policy.add(this.query7(Problem_Type.P5SAT));
		
		return policy;
	}
	
///// QUERIES \\\\\
	
	/**
	 * Returns the reachability query of host S1
	 * from host C1.
	 */
	private Property queryOne(Problem_Type type) throws Exception{
		// The new problem must be stored first, because buildInit, the state setters and
		// getAlphabet below are all read through the problem field.
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
		List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.0.2"), new IPv4Address("192.168.1.2"), 8080, 80);
		List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
		
		// If the query requires the Visited variable
		// it should be present in the goal state in order
		// for the actual computation to be correct.
		goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));

		// For P5SAT the goal keeps only the Position constraint, with no Visited constraint on R.
		if(type == Problem_Type.P2)
			goal.add(new EqualityConstraint(PKT_FIELD.Visited, extNetwork.findHostNode("R").getID() ));

		problem.setInitialState(init);
		problem.setGoalState(goal);
		// Init and goal are converted with this problem's alphabet; the two null arguments leave
		// the remaining slots of the property unset.
		Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
		return prop;
		}
		catch(Exception e){
			// The failure is swallowed and null reaches the caller's policy list.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the query which state that
	 * RISP can reach host S1.
	 */
	private Property queryTwo(Problem_Type type) throws Exception{
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		try{
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.2.2"), new IPv4Address("192.168.2.1"), 8080, 81);
			problem.setInitialState(init);
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
	
			problem.setGoalState(goal);
			Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uses the same initial and goal constraints as queryTwo but asks that S1 never be reached.
	 */
	private Property queryTwoC(Problem_Type type) throws Exception{
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.2.2"), new IPv4Address("192.168.2.1"), 8080, 81);
			problem.setInitialState(init);
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
	
			problem.setGoalState(goal);
			Property prop = Property.P5unreachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uses queryTwo's initial packet, but the goal formula comes from setLimboGoalState instead of
	 * a Position constraint, and no setGoalState call is made.
	 */
	private Property queryTwoCL(Problem_Type type) throws Exception{
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.2.2"), new IPv4Address("192.168.2.1"), 8080, 81);
			Formula limbo = problem.setLimboGoalState();
			problem.setInitialState(init);
	
			Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, limbo, null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the reachability of the limbo state
	 * for a packet from RISP to 192.168.2.66.
	 */
	private Property query3(Problem_Type type) throws Exception{
		
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.2.2"), new IPv4Address("192.168.2.66"), 8080, 80);
			problem.setInitialState(init);
			// The returned formula is used as the goal, so no goal constraint list is built.
			Formula limbo = problem.setLimboGoalState();
			
			Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, limbo, null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	
	}
	
	
	/**
	 * Returns the reachability formula of host S1
	 * on port 80 from the 192.168.0.0/24 network
	 * with source port 8080.
	 */
	private Property query4(Problem_Type type) throws Exception{
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
		
			// Constraints are listed directly instead of through buildInit, so SourceIP can be a
			// whole /24 prefix rather than one address.
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			init.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
			init.add(new EqualityConstraint(PKT_FIELD.SourcePort, 8080));

			problem.setInitialState(init);
	
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
			problem.setGoalState(goal);

			Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null,  EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Returns the correspoding reachability formula for
	 * query 1 with binary variables.
	 */
	private Property query5(Problem_Type type) throws Exception{
		
		// The parameter is overwritten, so callers passing P2 still get a P5SAT problem.
		type = Problem_Type.P5SAT; // the given type is ignored
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			// Same as query4 except that no SourcePort constraint is added.
			init.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));

			problem.setInitialState(init);
	
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
			problem.setGoalState(goal);

			Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null,  EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	
	}
	
	/**
	 * Returns the correspoding reachability formula for
	 * query 1, from any source, with binary variables.
	 */
	private Property query6(Problem_Type type) throws Exception{
		
		type = Problem_Type.P5SAT; // the given type is ignored
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			init.add(new EqualityConstraint(PKT_FIELD.SourceIP, "0.0.0.0/0"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));

			problem.setInitialState(init);
	
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
			problem.setGoalState(goal);

			Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null,  EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	
	}
	
	/**
	 * Returns the unreachability query from
	 * RISP to host C1.
	 */
	private Property query7(Problem_Type type) throws Exception{
	
		type = Problem_Type.P5SAT; // the given type is ignored
		this.setProblem(new NetworkProblem(this.getNetwork(), type));
		
		try{
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			
			init.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));

			problem.setInitialState(init);
	
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("C1").getID()));
			problem.setGoalState(goal);

			// Unreachability: the property asks that C1 never be reached.
			Property prop = Property.P5unreachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null,  EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
			return prop;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	
	}
	
////// \\\\\\

	/**
	 * @param problem the problem to set
	 */
	public void setProblem(NetworkProblem problem) {
		// Called at the start of every query method, so any earlier problem is dropped.
		this.problem = problem;
	}

	/**
	 * @return the problem
	 */
	public NetworkProblem getProblem() {
		return problem;
	}

	/**
	 * @param network the network to set
	 */
	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * @return the network
	 */
	public Network getNetwork() {
		return network;
	}

	/**
	 * @param extNetwork the extNetwork to set
	 */
	public void setExtNetwork(ExtNetwork extNetwork) {
		this.extNetwork = extNetwork;
	}

	/**
	 * @return the extNetwork
	 */
	public ExtNetwork getExtNetwork() {
		return extNetwork;
	}
	
	/**
	 * Builds the hosts and R's rule lists, tags some rules with one of five Configuration objects,
	 * then collects everything into network and derives extNetwork last.
	 */
	public void buildReconfigureExample() throws Exception{
		
		Configuration c_outsideTraffic = new Configuration("C_AllowOutsideTraffic");
		Configuration c_wrongFw = new Configuration("C_wrongFw");
		Configuration c_wrongRouting = new Configuration("C_wrongRouting");
		
		Configuration c_basic = new Configuration("C_basic");
		Configuration c_uselessPort = new Configuration("C_blockUselessPort");
		
		// Six hosts in total, with R joining the three subnets.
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


		// Only R and RISP are set to forward packets.
		r.setForwarding(true);
		risp.setForwarding(true);

		c1.setDefaultRouter(new IPv4Address("192.168.0.1"));
		c2.setDefaultRouter(new IPv4Address("192.168.0.1"));
		r.setDefaultRouter(new IPv4Address("192.168.2.2"));
		s1.setDefaultRouter(new IPv4Address("192.168.1.1"));
		s2.setDefaultRouter(new IPv4Address("192.168.2.2"));

		RoutingRule routingrule = new RoutingRule(new IPv4Network("192.168.1.2/32"), new IPv4Address("192.168.2.2"));
		routingrule.addToConfiguration(c_wrongRouting);
		r.addRoutingRule(routingrule);
		List<EqualityConstraint> conditions;
		
		conditions = new ArrayList<EqualityConstraint>();
		// Appended first, so it sits ahead of every other rule in R's firewall list; it is tagged
		// C_blockUselessPort.
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 123));
		FirewallRule uselessRule = new FirewallRule(conditions, FIREWALL_ACTION.REJECT);
		uselessRule.addToConfiguration(c_uselessPort);
		r.appendFirewallRule(uselessRule);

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

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));

		FirewallRule s1_80 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
		s1_80.addToConfiguration(c_basic);
		s1_80.addToConfiguration(c_wrongRouting);
		s1_80.addToConfiguration(c_uselessPort);
		r.appendFirewallRule(s1_80);

		conditions = new ArrayList<EqualityConstraint>();
		// Accepts packets coming from S1 with source port 80.
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.SourcePort, 80));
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
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		// Same conditions as the earlier s1_80 rule, but tagged only C_wrongFw and appended after
		// the LAN subnet rejects.
		s1_80 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
		s1_80.addToConfiguration(c_wrongFw);
		r.appendFirewallRule(s1_80);

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		// Accepts all remaining traffic whose source is in the LAN.
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.0/24"));
		// Accepts RISP traffic to the LAN, tagged C_AllowOutsideTraffic.
		FirewallRule allowRISPtoC1 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
		allowRISPtoC1.addToConfiguration(c_outsideTraffic);
		r.appendFirewallRule(allowRISPtoC1);
		
		// The empty condition list places no constraint, and the rule is appended after all the
		// others.
		r.appendFirewallRule(new FirewallRule(new ArrayList<EqualityConstraint>(), FIREWALL_ACTION.REJECT));


		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		// S1 accepts packets with destination port 80, and its default action is reject.
		s1.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		s1.setDefaultFirewallAction(FIREWALL_ACTION.REJECT);

		List<EqualityConstraint> action = new ArrayList<EqualityConstraint>();
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		action.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		r.appendNATRule(new NATRule(NAT_TYPE.PREROUTING, conditions, action));

		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.0/24"));
		action= new ArrayList<EqualityConstraint>();
		action.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.1/32"));
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));

		// The network is assembled only after all rules are attached to the hosts.
		this.network = new Network();
		this.network.addComponent(c1);
		this.network.addComponent(c2);
		this.network.addComponent(s1);
		this.network.addComponent(s2);
		this.network.addComponent(r);
		this.network.addComponent(risp);
		
		// Lists all five configurations created at the top of this method.
		List<Configuration> configurations = new ArrayList<Configuration>();
		configurations.add(c_outsideTraffic);
		configurations.add(c_wrongFw);
		configurations.add(c_wrongRouting);
		configurations.add(c_basic);
		configurations.add(c_uselessPort);
		
		this.network.setConfigurationSet(configurations);
		// Derived last, after the configuration set is assigned; the queries depend on this field.
		this.extNetwork = this.network.getExtension();
	}
	

}
