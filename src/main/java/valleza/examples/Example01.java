/*
 * Builds a small example network of six hosts with firewall, NAT and routing rules, then poses
 * questions about packets crossing it and hands them to a planning or SAT back end. An instance
 * holds one network, its extension and a current problem. buildExample or buildReconfigureExample
 * must run first to fill network and extNetwork. Each query method then replaces the problem with
 * a fresh NetworkProblem over that network, sets its initial and goal state, and returns a
 * Property. The static drivers chain these steps and print elapsed times.
 */
package valleza.examples;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import valleza.planning.PDDLDocument;
import valleza.planning.Problem_Type;
import valleza.planning.operator.Operator;
import valleza.planning.sat.OperatorTau;
import valleza.planning.sat.Property;
import valleza.planning.sat.RegressionTable;
import valleza.planning.sat.circuit.CNFBlock;
import valleza.planning.sat.circuit.Circuit;
import valleza.planning.sat.circuit.CircuitBuilder;

import org.welvito.code.misc.MeasuringTimer;

public class Example01
{
	/**
	 * Set by either build method and read by every query method; no query method builds a network
	 * itself.
	 */
	private Network network;
	/**
	 * Derived from network at the end of each build method. Queries use it to turn host names into
	 * node IDs for Position and Visited constraints.
	 */
	private ExtNetwork extNetwork;
	/**
	 * The problem of the most recent query call. Each query overwrites it, so getProblem after
	 * several queries returns only the last one.
	 */
	private NetworkProblem problem;
	public static void main(String[] args) throws Exception
	{
		// Only the regression driver runs; the other static drivers in this class are not called
		// from here.
		satRegressionExample();
	}

	/**
	 * Builds the configuration-tagged network, timing that step with MeasuringTimer, then collects
	 * six properties and solves them together as a policy. Every query call replaces ex.problem,
	 * so solvePolicy runs on the problem created by the last call, query7's. The earlier queries
	 * reach it only through their properties in the list.
	 */
	private static void compactSATRegressionExample() throws Exception
	{
		long start = System.currentTimeMillis();
		Example01 ex = new Example01();
		MeasuringTimer.start();
		ex.buildReconfigureExample();
		MeasuringTimer.stop("Expanded model");
		// Static switch, so it also holds for any later RegressionTable use in the same JVM.
		RegressionTable.performSimplification = false;
		List<Property> policy_sat = new  ArrayList<Property>();
		// Queries 1 to 3 are built as P2 problems and queries 4, 5 and 7 as P5SAT problems.
		policy_sat.add(ex.queryOne(Problem_Type.P2)); // 0
		policy_sat.add(ex.queryTwoC(Problem_Type.P2)); // 1
		policy_sat.add(ex.query3(Problem_Type.P2)); // 2
		policy_sat.add(ex.query4(Problem_Type.P5SAT)); // 3
		policy_sat.add(ex.query5(Problem_Type.P5SAT)); // 4
		policy_sat.add(ex.query7(Problem_Type.P5SAT)); //6
		ex.problem.solvePolicy(policy_sat);
				
		System.out.println("EX Elapsed: "+( System.currentTimeMillis() - start));
	}
	/**
	 * Computes a regression table once, with argument 100, from the Query 1 problem. It then
	 * checks three further queries against that same table instead of recomputing it per query.
	 * Each query call first swaps in a new NetworkProblem, so solveWithPrecomputedRT runs on that
	 * query's problem. A false result is reported on standard error, and the driver goes on to the
	 * next query.
	 */
	private static void satRegressionExample() throws Exception
	{
		long start = System.currentTimeMillis();
		Example01 ex = new Example01();
		ex.buildExample();
		// The returned Property is discarded. The call matters for the problem it leaves in
		// ex.problem, which precomputeRT then reads.
		ex.queryOne(Problem_Type.P2);
		CNFBlock rt = ex.getProblem().precomputeRT(100);
		ex.queryTwoC(Problem_Type.P5SAT);
		if(! ex.getProblem().solveWithPrecomputedRT(rt))
				System.err.println("Q2b Error");
		
		ex.query4(Problem_Type.P5SAT);
		if (!ex.getProblem().solveWithPrecomputedRT(rt))
			System.err.println("Q4 Error");
		
		ex.query5(Problem_Type.P5SAT);
		if (!ex.getProblem().solveWithPrecomputedRT(rt))
			System.err.println("Q5 Error");
		
		System.out.println("EX Elapsed: "+( System.currentTimeMillis() - start));
	}
	
	/**
	 * Builds one transition formula as the disjunction of the sequential tau of every operator in
	 * the Query 1 problem. It then converts that formula to a circuit and to a CNF block, printing
	 * the time of each phase.
	 */
	private static void satTransitionExample() throws Exception
	{
		Example01 ex = new Example01();
		ex.buildExample();
		ex.queryOne(Problem_Type.basic);
		DisjunctiveFormula df = new DisjunctiveFormula();
		
		// These static Formula flags are set before any formula below is built and stay set for
		// the rest of the run.
		Formula.returnRealSubformulae = true;
		Formula.cloneAtoms = false;
		// Computed once and shared by every getSequentialTau call below, so all operator formulas
		// use the same proposition mapping.
		Map<Proposition, Proposition> aStar = ex.getProblem().getAlphabet().buildAStar();
		int i = 0;
		double start = System.currentTimeMillis();
		// Adds one disjunct per operator, so for n operators df ends with n disjuncts. It is
		// satisfied when the tau of at least one operator holds.
		for(Operator o : ex.getProblem().getProblem().getOperators())
		{
			df.addDisjunct(OperatorTau.getSequentialTau(o, aStar));
		}
		System.out.println("Build Time:"+(System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		Circuit circuit = CircuitBuilder.FormulaToCircuit(df); 
		CNFBlock cnf = new CNFBlock(circuit);
		System.out.println("Conversion time:"+(System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		
	}
	
	/**
	 * Prints the network details, writes a Graphviz dot file of the extension and renders it to
	 * PostScript. It then exports several queries as PDDL domain and problem files.
	 */
	private static void pddlExamples() throws Exception
	{

		Example01 ex = new Example01();
		ex.buildExample();
		System.out.println(ex.getNetwork().getDetails());
		ex.getExtNetwork().buildDotFile("/ram/graph.dot");
		// exec starts the dot process and returns at once; nothing here waits for it or reads its
		// output.
		Runtime.getRuntime().exec(new String[]{"/usr/bin/dot", "-Tps", "/ram/graph.dot", "-o","/ram/graph.ps" });
		
		PDDLDocument pddlDoc;
		
		//Query 1
		ex.queryOne(Problem_Type.P2);		
		// The domain file is written only from this first document, built with false as the second
		// argument. Later documents are built with true and write problem files only.
		pddlDoc = new PDDLDocument(ex.getProblem().getProblem(), false);
		pddlDoc.DomainToFile("/ram/domain.pddl");
		pddlDoc.ProblemToFile("/ram/p1v.pddl");
		// The same pddlDoc writes a second problem file after the current problem's goal is
		// switched to the limbo goal. p1v and p1c therefore come from one problem, before and
		// after that call.
		ex.getProblem().setLimboGoalState();
		pddlDoc.ProblemToFile("/ram/p1c.pddl");
		
		// Query 1 is rebuilt as a basic problem, which drops the Visited goal that only P2 adds.
		ex.queryOne(Problem_Type.basic);
		pddlDoc = new PDDLDocument(ex.getProblem().getProblem(),true);
		pddlDoc.ProblemToFile("/ram/p1.pddl");		
		
		//Query 2
		ex.queryTwo(Problem_Type.P5);
		pddlDoc = new PDDLDocument(ex.getProblem().getProblem(),true);
		pddlDoc.ProblemToFile("/ram/p2.pddl");		
		ex.queryTwoC(Problem_Type.P5);
		pddlDoc = new PDDLDocument(ex.getProblem().getProblem(),true);
		pddlDoc.ProblemToFile("/ram/p2c.pddl");		
		ex.query3(Problem_Type.P5);
		pddlDoc = new PDDLDocument(ex.getProblem().getProblem(),true);
		pddlDoc.ProblemToFile("/ram/p3c.pddl");		

	}
	
	/**
	 * Query 1 is built from C1's address and S1's address, with arrival at S1 as the goal; for P2
	 * the goal also requires that R was visited. The same constraint lists set the problem state
	 * and, converted to formulas over the problem's alphabet, form the returned Property. Any
	 * exception inside is printed and turned into a null result instead of propagating.
	 */
	private Property queryOne(Problem_Type type) throws Exception
	{
		//Query 1
		setProblem(new NetworkProblem(getNetwork(),type));
		try
		{		
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.0.2"), new IPv4Address("192.168.1.2"), 8080, 80);

			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
			if(type == Problem_Type.P2)
			{
				// Added only for P2, so every other problem type gets a goal on Position alone.
				goal.add(new EqualityConstraint(PKT_FIELD.Visited, extNetwork.findHostNode("R").getID()));
			}
			
			problem.setInitialState(init);
			problem.setGoalState(goal);			
			{
				Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()),null,
						EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
				return prop;			
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}
		
	}
	/**
	 * Query 2 is built from RISP's address and R's address on the RISP-side subnet. Its last port
	 * argument is 81, where queries 1 and 3 pass 80. The goal is arrival at S1, and exceptions
	 * become a null result as in queryOne.
	 */
	private Property queryTwo(Problem_Type type)  throws Exception
	{
		//Query 2
		setProblem(new NetworkProblem(getNetwork(),type));
		
		try
		{
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.2.2"), new IPv4Address("192.168.2.1"), 8080, 81);
			problem.setInitialState(init);
			
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));			
			problem.setGoalState(goal);
			
			{
				Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()),null,
						EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
				return prop;			
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}
	}
	
	/**
	 * Uses the same packet as Query 2, but the goal is the limbo formula that setLimboGoalState
	 * installs on the problem and also returns. That formula becomes the Property's goal directly
	 * instead of being converted from equality constraints. Here the limbo goal is set before the
	 * initial state, whereas query3 sets it after.
	 */
	private Property queryTwoC(Problem_Type type) throws Exception
	{
		//Query 2
		setProblem(new NetworkProblem(getNetwork(),type));
		
		try
		{
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.2.2"), new IPv4Address("192.168.2.1"), 8080, 81);
			Formula limbo = problem.setLimboGoalState();
			problem.setInitialState(init);
			
			Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()),null, limbo, null);
			return prop;			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}
	}
	
	/**
	 * Query 3 is built from RISP's address and an address in R's third subnet that neither build
	 * method assigns to any host. The goal is the limbo formula.
	 */
	private Property query3(Problem_Type type) throws Exception
	{
		//Query 3	
		setProblem(new NetworkProblem(getNetwork(),type));
		try
		{
			List<EqualityConstraint> init = problem.buildInit(new IPv4Address("192.168.2.2"), new IPv4Address("192.168.2.66"), 8080, 80);
			problem.setInitialState(init);
			
			Formula limbo = problem.setLimboGoalState();
					
			{
				Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, limbo, null);
				return prop;			
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}
	}
	
	/**
	 * Query 4 states the initial packet with explicit constraints instead of buildInit. The source
	 * is the whole client /24, covering both C1 and C2, the destination is S1's single address,
	 * the source port is 8080 and the destination port is 80. The goal is arrival at S1.
	 */
	private Property query4(Problem_Type type) throws Exception
	{
		//Query 4	
		setProblem(new NetworkProblem(getNetwork(),type));
		try
		{
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			init.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.0.0/24"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.1.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationPort,80));
			init.add(new EqualityConstraint(PKT_FIELD.SourcePort,8080));
			problem.setInitialState(init);
			
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
			problem.setGoalState(goal);
			
			{
				Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
				return prop;			
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}
	}
	
	/**
	 * The type argument is overwritten, so this builds a P5SAT problem whatever the caller passes.
	 * Query 5 differs from Query 4 only by leaving SourcePort unconstrained.
	 */
	private Property query5(Problem_Type type) throws Exception
	{
		type = Problem_Type.P5SAT;
		//Query 5	
		setProblem(new NetworkProblem(getNetwork(),type));
		try
		{
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			init.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.0.0/24"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.1.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationPort,80));
			problem.setInitialState(init);
			
			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
			problem.setGoalState(goal);
			
			{
				Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
				return prop;			
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}
	}
	
	/**
	 * Like Query 5, with the type fixed to P5SAT, but the source range has prefix length zero, so
	 * every source address lies inside it.
	 */
	private Property query6(Problem_Type type) throws Exception
	{
		type = Problem_Type.P5SAT;
		//Query 6	
		setProblem(new NetworkProblem(getNetwork(),type));
		try
		{
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			init.add(new EqualityConstraint(PKT_FIELD.SourceIP,"0.0.0.0/0"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.1.2/32"));
			init.add(new EqualityConstraint(PKT_FIELD.DestinationPort,80));
			problem.setInitialState(init);

			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("S1").getID()));
			problem.setGoalState(goal);
			
			{
				Property prop = Property.P5reachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
				return prop;			
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}
	}
	
	/**
	 * Query 7 is the only query built with P5unreachability, with the type fixed to P5SAT. It
	 * starts with the packet at RISP and has C1 as the position in question. Only Position is
	 * constrained at the start, so addresses and ports are left open.
	 */
	private Property query7(Problem_Type type) throws Exception
	{
		type = Problem_Type.P5SAT;
		//Query 7	
		setProblem(new NetworkProblem(getNetwork(),type));
		try
		{
			List<EqualityConstraint> init = new ArrayList<EqualityConstraint>();
			init.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("RISP").getID()));
			problem.setInitialState(init);

			List<EqualityConstraint> goal = new ArrayList<EqualityConstraint>();
			goal.add(new EqualityConstraint(PKT_FIELD.Position, extNetwork.findHostNode("C1").getID()));
			problem.setGoalState(goal);
			
			{
				Property prop = Property.P5unreachability(EqualityConstraint.ToFormula(init, problem.getAlphabet()), null, EqualityConstraint.ToFormula(goal, problem.getAlphabet()), null);
				return prop;			
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;		
		}	
	}	
	
	
	/**
	 * Builds the fixed example. Clients C1 and C2 share one /24 and server S1 sits on a second. S2
	 * and RISP sit on a third, R is attached to all three, and R's default router is RISP. R gets
	 * an ordered firewall list and three NAT rules, while S1 gets one accept rule and REJECT as
	 * its default. All six hosts then go into a new network whose extension is stored.
	 */
	public void buildExample() throws Exception
	{		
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
		
		// Only R and RISP forward; the other four hosts only get a default router.
		r.setForwarding(true);
		risp.setForwarding(true);
		c1.setDefaultRouter(new IPv4Address("192.168.0.1"));
		c2.setDefaultRouter(new IPv4Address("192.168.0.1"));
		r.setDefaultRouter(new IPv4Address("192.168.2.2"));
		s1.setDefaultRouter(new IPv4Address("192.168.1.1"));
		s2.setDefaultRouter(new IPv4Address("192.168.2.2"));
		
		List<EqualityConstraint> conditions;
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 22));
		// The first four R rules all take the client /24 as source and one of R's three interface
		// addresses as destination. Only this one, for port 22 on R's client-side address,
		// accepts.
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));

		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
		
		// Trace for a packet from C1 to S1 on port 80. The first four rules need one of R's own
		// addresses as destination, so they do not match. This rule (S1's /32 and port 80) matches
		// and accepts. It sits before the later client-to-S1-subnet REJECT, which would also
		// match.
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		
		conditions = new ArrayList<EqualityConstraint>();
		// Matches traffic leaving S1 from port 80, the reverse direction of the rule above.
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
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		// Client-subnet packets match this ACCEPT only if no earlier rule matched them. This holds
		// when the destination lies outside the two server-side /24s and is not one of R's own
		// addresses.
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
				
		//r INPUT query 4
		r.appendFirewallRule(new FirewallRule(new ArrayList<EqualityConstraint>(), FIREWALL_ACTION.REJECT));
		
		//	s1 INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		s1.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		
		//	s1 INPUT query 4
		s1.setDefaultFirewallAction(FIREWALL_ACTION.REJECT);
		
		//r PREROUTING	
		List<EqualityConstraint> action = new ArrayList<EqualityConstraint>();
		conditions = new ArrayList<EqualityConstraint>();
		// PREROUTING on R: packets for R's RISP-side address on port 80 get their destination
		// rewritten to S1's address.
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.2.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort,80));
		action.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.1.2/32"));// and implicit change in port
		r.appendNATRule(new NATRule(NAT_TYPE.PREROUTING, conditions, action));
		
		//r POSTROUTING query 5
		conditions = new ArrayList<EqualityConstraint>();
		// Matches client-subnet packets bound for S1's subnet. This rule comes before the broader
		// POSTROUTING rule below, which also matches them by source alone.
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.1.0/24"));
		action = new ArrayList<EqualityConstraint>(); //empty: MASQUERADE
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
		
		//r POSTROUTING query 6
		conditions = new ArrayList<EqualityConstraint>();
		// Matches every client-subnet source; its action sets the source to R's RISP-side address.
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.0.0/24"));		
		action = new ArrayList<EqualityConstraint>();
		action.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.2.1/32")); //and randomize port
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
		
		
		network = new Network();
		network.addComponent(c1);
		network.addComponent(c2);
		network.addComponent(s1);
		network.addComponent(s2);
		network.addComponent(r);
		network.addComponent(risp);
		
		// Taken only after all six hosts are added; the query methods look up host nodes in this
		// extension by name.
		extNetwork = network.getExtension();
	}

	public void setProblem(NetworkProblem problem)
	{
		this.problem = problem;
	}

	/**
	 * Callers read this right after a query method to act on that query's problem.
	 */
	public NetworkProblem getProblem()
	{
		return problem;
	}

	public void setNetwork(Network network)
	{
		this.network = network;
	}

	public Network getNetwork()
	{
		return network;
	}

	public void setExtNetwork(ExtNetwork extNetwork)
	{
		this.extNetwork = extNetwork;
	}

	public ExtNetwork getExtNetwork()
	{
		return extNetwork;
	}
	
	/**
	 * Uses the same topology and base rules as buildExample, plus five named configurations.
	 * Selected rules are tagged with addToConfiguration, and the network receives the
	 * configuration set before its extension is derived.
	 */
	public void buildReconfigureExample() throws Exception
	{				
		Configuration c_wrongRouting = new Configuration("C_wrongRouting");
		Configuration c_wrongFw= new Configuration("C_wrongFw");
		Configuration c_basic= new Configuration("C_basic");
		Configuration c_uselessPort= new Configuration("C_blockUselessPort");
		Configuration c_outsideTraffic = new Configuration("C_AllowOutsideTraffic");
		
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
		
		r.setForwarding(true);
		risp.setForwarding(true);
		c1.setDefaultRouter(new IPv4Address("192.168.0.1"));
		c2.setDefaultRouter(new IPv4Address("192.168.0.1"));
		r.setDefaultRouter(new IPv4Address("192.168.2.2"));
		s1.setDefaultRouter(new IPv4Address("192.168.1.1"));
		s2.setDefaultRouter(new IPv4Address("192.168.2.2"));
		
		List<EqualityConstraint> conditions;
		// Host route for S1's /32 with RISP's address as next hop, tagged only with C_wrongRouting
		// and added to R.
		RoutingRule routingrule = new RoutingRule(new IPv4Network("192.168.1.2/32"), new IPv4Address("192.168.2.2"));
		routingrule.addToConfiguration(c_wrongRouting);
		r.addRoutingRule(routingrule);
		
		FirewallRule uselessRule;
		conditions = new ArrayList<EqualityConstraint>();
		// Rejects destination port 123. It is the first rule in R's list, tagged only with
		// C_blockUselessPort, and no query here uses that port.
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 123));
		uselessRule = new FirewallRule(conditions, FIREWALL_ACTION.REJECT);
		uselessRule.addToConfiguration(c_uselessPort);
		r.appendFirewallRule(uselessRule);
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 22));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));

		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.2.1/32"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.REJECT));
		
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		// This copy of the S1 port-80 accept is tagged with four configurations and sits before
		// the client-subnet REJECT rules below.
		FirewallRule s1_80 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
		s1_80.addToConfiguration(c_basic);
		s1_80.addToConfiguration(c_wrongRouting);
		s1_80.addToConfiguration(c_uselessPort);
		s1_80.addToConfiguration(c_outsideTraffic);
		r.appendFirewallRule(s1_80);
		
		conditions = new ArrayList<EqualityConstraint>();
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
		// Second copy of the same rule, tagged only with C_wrongFw. It sits after the REJECT rules
		// for client traffic to the S1 and RISP subnets. Going by the tags, that position is the
		// only difference between C_wrongFw and C_basic.
		s1_80 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
		s1_80.addToConfiguration(c_wrongFw);
		r.appendFirewallRule(s1_80);
		
		//r INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();		
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.0.0/24"));
		r.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
				
		//r rule for traffic from RISP to C1, query 6
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP, "192.168.2.2/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.0.2/32"));
		// Accepts RISP to C1 and is tagged only with C_AllowOutsideTraffic, the link that query7
		// asks about from RISP to C1.
		FirewallRule allowRISPtoC1 = new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT);
		allowRISPtoC1.addToConfiguration(c_outsideTraffic);
		r.appendFirewallRule(allowRISPtoC1);
		r.appendFirewallRule(new FirewallRule(new ArrayList<EqualityConstraint>(), FIREWALL_ACTION.REJECT));
		
		//	s1 INPUT query 4
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort, 80));
		s1.appendFirewallRule(new FirewallRule(conditions, FIREWALL_ACTION.ACCEPT));
		
		//	s1 INPUT query 4
		s1.setDefaultFirewallAction(FIREWALL_ACTION.REJECT);
		
		//r PREROUTING	
		List<EqualityConstraint> action = new ArrayList<EqualityConstraint>();
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.2.1/32"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationPort,80));
		action.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.1.2/32"));// and implicit change in port
		r.appendNATRule(new NATRule(NAT_TYPE.PREROUTING, conditions, action));
		
		//r POSTROUTING query 5
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.0.0/24"));
		conditions.add(new EqualityConstraint(PKT_FIELD.DestinationIP,"192.168.1.0/24"));
		action = new ArrayList<EqualityConstraint>(); //empty: MASQUERADE
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
		
		//r POSTROUTING query 6
		conditions = new ArrayList<EqualityConstraint>();
		conditions.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.0.0/24"));		
		action = new ArrayList<EqualityConstraint>();
		action.add(new EqualityConstraint(PKT_FIELD.SourceIP,"192.168.2.1/32")); //and randomize port
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, conditions, action));
		
		
		network = new Network();
		network.addComponent(c1);
		network.addComponent(c2);
		network.addComponent(s1);
		network.addComponent(s2);
		network.addComponent(r);
		network.addComponent(risp);
		
		// Five configurations, listed with C_AllowOutsideTraffic first; each of them tags at least
		// one rule above.
		List<Configuration> configurations = new ArrayList<Configuration>();
		configurations.add(c_outsideTraffic);
		configurations.add(c_basic);
		configurations.add(c_uselessPort);
		configurations.add(c_wrongFw);
		configurations.add(c_wrongRouting);
		network.setConfigurationSet(configurations);
		
		extNetwork = network.getExtension();
	}
}
