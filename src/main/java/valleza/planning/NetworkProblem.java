/*
 * Turns an extended network model into a propositional planning problem whose state is a packet
 * header (source and destination IP and port bits), the node currently holding the packet (Pos_i),
 * and optionally visited-node, configuration-choice and configuration-finished flags. Each network
 * node becomes one or more operators that move or rewrite the packet, following the first-match
 * order of its rules. The constructor builds the alphabet and operators; callers then set the
 * initial and goal states with setInitialState, setGoalState or setLimboGoalState before solving.
 * The solving methods encode the operators as a regression table unrolled into CNF blocks,
 * renumber each block by an offset, and link block inputs to a shared bank of definition variables
 * (defIN). The resulting clauses go to SAT4J, Minisat or a QDIMACS file; solvePolicy,
 * solveWithPrecomputedRT and solveWithRegression return true when the solver answers UNSAT.
 */
package valleza.planning;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.BimplicationFormula;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;
import it.pelsarex.inf.qtl1.formulae.NegatedFormula;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import valleza.dimacs.QuantifierSet;
import valleza.extmodel.ExtNetwork;
import valleza.extmodel.FirewallNode;
import valleza.extmodel.HostNode;
import valleza.extmodel.NATNode;
import valleza.extmodel.NetworkNode;
import valleza.extmodel.SubnetNode;
import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;
import valleza.minisat.Minisat;
import valleza.model.Configuration;
import valleza.model.DefaultRouter;
import valleza.model.EqualityConstraint;
import valleza.model.FIREWALL_ACTION;
import valleza.model.FirewallRule;
import valleza.model.Host;
import valleza.model.NATRule;
import valleza.model.NAT_TYPE;
import valleza.model.Network;
import valleza.model.PKT_FIELD;
import valleza.model.RoutingRule;
import valleza.model.Subnet;
import valleza.planning.operator.AtomicEffect;
import valleza.planning.operator.Condition;
import valleza.planning.operator.ConditionalEffect;
import valleza.planning.operator.ConjunctiveEffect;
import valleza.planning.operator.Effect;
import valleza.planning.operator.NegativeAtomicEffect;
import valleza.planning.operator.Operator;
import valleza.planning.operator.PositiveAtomicEffect;
import valleza.planning.sat.Property;
import valleza.planning.sat.RegressionTable;
import valleza.planning.sat.circuit.CNFBlock;
import valleza.planning.sat.circuit.Circuit;
import valleza.planning.sat.circuit.CircuitBuilder;
import valleza.planning.sat.circuit.CircuitNode;
import valleza.sat4j.SAT4J;

import org.welvito.code.misc.MeasuringTimer;
import org.sat4j.core.VecInt;
import org.sat4j.specs.TimeoutException;

public class NetworkProblem {
	/**
	 * Source network; its extension supplies the nodes that become operators and the node count
	 * that sizes the Pos and Visited propositions.
	 */
	Network net;
	/**
	 * Planning problem that holds the alphabet, the operators and the initial and goal states;
	 * getAlphabet reads through it, so it must exist before any operator is built.
	 */
	Problem problem;
	/**
	 * When true, each node yields a single operator with conditional effects instead of one
	 * operator per rule.
	 */
	boolean compact;
	/**
	 * When true, the alphabet gains Visited_i propositions and every node operator also sets the
	 * Visited flag of the node it leaves.
	 */
	boolean VALID_enabled;
	/**
	 * When true, the alphabet gains configurationFinished, header-bit setting operators and a
	 * ConfigOver operator are added, and every node operator requires configurationFinished.
	 */
	boolean TAU_enabled;
	Problem_Type type;
	/**
	 * Condition under which ConfigOver may fire; solveWithPrecomputedRT also conjoins it into the
	 * goal circuit for P5 and P5SAT.
	 */
	Formula tau;
	
	/**
	 * Defaults to P5 with the trivial tau built from the nop proposition.
	 */
	public NetworkProblem(Network net) throws Exception {
		this(net, Problem_Type.P5);
	}
	
	public NetworkProblem(Network net,Formula tau) throws Exception {
		this(net, Problem_Type.P5,tau);
	}
	
	/**
	 * Uses ConjunctiveFormula.top over nop as tau, so ConfigOver is gated only by whatever that
	 * formula requires.
	 */
	public NetworkProblem(Network net, Problem_Type type) throws Exception {
		this(net,type,ConjunctiveFormula.top(new Proposition("nop")));
	}
	
	/**
	 * Order matters here: setFlags runs before buildAlphabet because the alphabet's optional
	 * propositions depend on the flags, net is assigned before buildAlphabet because it counts
	 * components, and problem is created before any operator builder runs because they all resolve
	 * propositions through getAlphabet.
	 */
	public NetworkProblem(Network net, Problem_Type type,Formula tau) throws Exception {
		this.type = type;
		setFlags(type);
		this.net = net;
		ExtNetwork ext = net.getExtension();
		Alphabet a = buildAlphabet();
		this.problem = new Problem(a);
		this.tau = tau;
		if(compact) {
			problem.setConditionalEffects(true);
			problem.setDisjunctivePreconditions(true);
		}
		// Operators are added per component; an exception from any node aborts construction.
		for(NetworkNode n : ext.getComponents()) {
			try {
			if(compact) {
				problem.addOperator(this.nodeToOperator_compact(n));
			} else {
				for(Operator o : this.nodeToOperator_verbose(n)) {
					problem.addOperator(o);
				}
			}
			} catch (Exception e) {
				// Prints the node that failed before rethrowing, so the stack trace can be tied to
				// a component.
				System.err.println(n);
				throw e;
			}
		}
		// With TAU enabled the packet header is first configured: bit-setting operators may run
		// only while configurationFinished is false, ConfigOver sets it once tau holds, and only
		// then can node operators move the packet.
		if(this.TAU_enabled) {
			for(Operator o:this.pktConfOperators()) {
				problem.addOperator(o);
			}
			problem.addOperator(new Operator("ConfigOver",new Condition(this.tau),new PositiveAtomicEffect(this.getAlphabet().get("configurationFinished")),a));
		}
		
	}

	
	
	/**
	 * Collects the 96 header-bit propositions (32 SrcIP, 32 DstIP, 16 SrcPort, 16 DstPort) and
	 * builds one bit-setting operator for each, giving 96 operators.
	 */
	private Set<Operator> pktConfOperators() throws Exception {
		Set<Proposition> s = new HashSet<Proposition>();
		s.addAll(this.buildPropositions("SrcIP", 32));
		s.addAll(this.buildPropositions("DstIP", 32));
		s.addAll(this.buildPropositions("SrcPort", 16));
		s.addAll(this.buildPropositions("DstPort", 16));
		Set<Operator> os = new HashSet<Operator>();
		for(Proposition l:s ) {
			// bitSwitcherOperator returns a one-element set, so each proposition adds exactly one
			// operator.
			os.addAll(this.bitSwitcherOperator(l));
		}
		return os;
	}
 
	private Set<Operator> bitSwitcherOperator(Proposition l) throws Exception {
		Set<Operator> os = new HashSet<Operator>();
		// The operator applies only while configuration is unfinished and the bit is still false,
		// so bits can be turned on but never cleared by these operators.
		Condition c = new Condition(new ConjunctiveFormula(this.getAlphabet().get("configurationFinished").getNegated(),l.getNegated()));
		Effect e = new PositiveAtomicEffect(l);
		os.add(new Operator("Set_"+l+"_p",c,e,this.getAlphabet()));
		return os;
	}

	/**
	 * basic and compact leave every flag off; P2 and P5SAT enable Visited tracking; P5 enables
	 * Visited tracking and the tau configuration phase; any other type also leaves every flag off.
	 */
	private void setFlags(Problem_Type p) {
		this.compact = false;
		this.VALID_enabled = false;
		this.TAU_enabled = false;
		if(p == Problem_Type.basic) {
			this.compact = false;
		}else if(p == Problem_Type.compact) {
			this.compact = false; 
		} else if(p == Problem_Type.P2 || p == Problem_Type.P5SAT) {
			this.compact = false;
			this.VALID_enabled = true;
		} else if(p == Problem_Type.P5) {
			this.compact = false;
			this.VALID_enabled = true;
			this.TAU_enabled = true;
		}
	}

	/**
	 * Reads VALID_enabled and TAU_enabled, so it must run after setFlags.
	 */
	private Alphabet buildAlphabet() {
		Alphabet a = new Alphabet();
		a.add(new Proposition("nop"));
		a.addAll(this.buildPropositions("SrcIP", 32));
		a.addAll(this.buildPropositions("DstIP", 32));
		a.addAll(this.buildPropositions("SrcPort", 16));
		a.addAll(this.buildPropositions("DstPort", 16));
		// Position propositions are Pos_0 to Pos_(n-1) for n components, so lookups by Pos_<ID> in
		// nodeIDProposition only match node IDs in that range.
		a.addAll(this.buildPropositions("Pos", net.getExtension().getComponents().size()));
		if(VALID_enabled) {
			a.addAll(this.buildPropositions("Visited", net.getExtension().getComponents().size()));
		}
		if(this.TAU_enabled) {
			a.add(new Proposition("configurationFinished"));
		}
		// One CS_i proposition per configuration, indexed by list position, so CS_c corresponds to
		// getConfigurationSet().get(c) in solvePolicy.
		if(net.getConfigurationSet() != null) {
			a.addAll(this.buildPropositions("CS", net.getConfigurationSet().size()));
		}
		return a;
	}
	
	public Alphabet getAlphabet() {
		return this.problem.getAlphabet();
	}
	
	public Problem getProblem() {
		return problem;
	}
	
	/**
	 * Builds prefix_0 to prefix_(q-1); q of 0 gives an empty set, and "SrcIP" with 32 gives
	 * SrcIP_0 to SrcIP_31.
	 */
	private Set<Proposition> buildPropositions(String prefix, int q) {
		Set<Proposition> set = new TreeSet<Proposition>();
		for(int i=0;i<q;i++) {
			set.add(new Proposition(prefix+"_"+i));
		}
		return set;
	}

	/**
	 * Converts the equality constraints into a conjunction of literals and turns each positive
	 * proposition into a positive effect and each negated proposition into a negative effect;
	 * subformulae of any other shape are skipped.
	 */
	public void setInitialState(List<EqualityConstraint> constraints) throws Exception {
		Set<AtomicEffect> init = new HashSet<AtomicEffect>();
		ConjunctiveFormula cf = EqualityConstraint.ToFormula(constraints,this.getAlphabet());
		// Types other than P5 and P5SAT must fix all five fields that buildInit produces; P5 and
		// P5SAT may leave header bits open for the configuration phase or sigma to decide.
		if(constraints.size() != 5 && (type != Problem_Type.P5 && type != Problem_Type.P5SAT)) 
				throw new Exception("The initial state should specify all 5 values.");
		for(Formula t:cf.getSubFormulae()) {
			if(t instanceof Proposition)
				init.add(new PositiveAtomicEffect((Proposition) t));
			else if (t instanceof NegatedFormula) 
				init.add(new NegativeAtomicEffect((Proposition) t.getSubFormulae().get(0)));
		}
		this.problem.setInitialState(init);
	}
	
	public void setGoalState(List<EqualityConstraint> constraints) throws Exception {
		this.problem.setGoalState(new Condition(EqualityConstraint.ToFormula(constraints, this.getAlphabet())));
	}

	/**
	 * Goal is that no Pos proposition holds, which is reached only after an operator clears the
	 * current position without setting a new one, such as a firewall deny, a subnet noSuchHost, a
	 * host notForwarding or MissingDefaultRouter operator.
	 */
	public Formula setLimboGoalState() throws Exception {
		ConjunctiveFormula f = new ConjunctiveFormula();
		for(NetworkNode n : net.getExtension().getComponents()) {
			f.addConjunct(nodeIDProposition(n).getNegated());
		}
		this.problem.setGoalState(new Condition(f));
		return f;
	}
	
	/**
	 * Dispatches by node subtype; any other subtype raises an exception naming its class.
	 */
	private Set<Operator> nodeToOperator_verbose(NetworkNode n) throws Exception {
		if(n instanceof HostNode) {
			return this.hostOperators((HostNode)n);
		} else if (n instanceof SubnetNode) {
			return this.subnetOperators((SubnetNode)n);
		} else if (n instanceof FirewallNode) {
			return this.firewallOperators((FirewallNode)n);
		} else if (n instanceof NATNode) {
			return this.natOperators((NATNode)n);
		}
		throw new Exception("Unimplemented:"+n.getClass());
	}
	

	/**
	 * Builds one operator per NAT rule of the node's chain with first-match semantics: after each
	 * rule its negated condition joins prec, so with rules r0 and r1 the operators require
	 * prec∧c0, then prec∧¬c0∧c1, and the unchanged operator requires prec∧¬c0∧¬c1.
	 */
	private Set<Operator> natOperators(NATNode n) throws Exception {
		Set<Operator> os = new HashSet<Operator>();
		ConjunctiveFormula prec = new ConjunctiveFormula();
		int i = 0;
		String name = n.getRefersTo().getName()+"_"+n.getID()+"_";
		prec.addConjunct(this.nodeIDProposition(n));
		if(this.TAU_enabled)
			prec.addConjunct(this.getAlphabet().get("configurationFinished"));
		// Shared effect for every operator of this node: clear the current position, set the next
		// node's position, and with VALID enabled mark this node visited.
		ConjunctiveEffect e_next = new ConjunctiveEffect(new NegativeAtomicEffect(this.nodeIDProposition(n)),new PositiveAtomicEffect(this.nodeIDProposition(n.getNext())));
		if(this.VALID_enabled) {
			e_next.addConjunct(new PositiveAtomicEffect(this.visitedNodeProposition(n)));
		}
		// The node's reference is cast to Host, so a NAT node must refer to a Host or a
		// ClassCastException is thrown.
		for(NATRule r : ((Host)n.getRefersTo()).getNATRules()) {
			// && binds tighter than ||, so a rule applies when it is PREROUTING on a prerouting
			// node or POSTROUTING on any other node.
			if(r.getType() == NAT_TYPE.PREROUTING && n.isPrerouting() || r.getType() == NAT_TYPE.POSTROUTING && ! n.isPrerouting()) {
				Formula c = NATRuleCondition(r);
				ConjunctiveEffect e = NATRuleAction(r);
				// A rule limited to some configurations also requires one of their CS
				// propositions; because c is reassigned, that gate is also part of the negation
				// added to prec.
				if( ! r.belongsToAll()) {
					DisjunctiveFormula dConf = new DisjunctiveFormula();
					for(Configuration conf:r.getConfigurationSet()) {
						dConf.add(this.configurationSetProposition(conf.getID()));
					}
					c = new ConjunctiveFormula(c, dConf);
				}
				// The operator both moves the packet on and applies the rule's header rewrite.
				Operator o = new Operator(name+i++,new Condition(new ConjunctiveFormula(prec,c)),new ConjunctiveEffect(e_next,e),this.getAlphabet());
				prec.addConjunct(c.getNegated());
				o.setComment(r.toString());
				os.add(o);
			}
		}
		// Fallback for packets no rule matched: the packet moves on unchanged.
		os.add(new Operator(name+"unchanged",new Condition(prec),e_next,this.getAlphabet()));
		return os;
	}


	/**
	 * Each firewall rule becomes an accept or deny operator in first-match order; accept moves the
	 * packet to the next node, while deny only clears the position, dropping the packet. With no
	 * rules the node yields no operators.
	 */
	private Set<Operator> firewallOperators(FirewallNode n) throws Exception {
		Set<Operator> os = new HashSet<Operator>();
		ConjunctiveFormula prec = new ConjunctiveFormula();
		int i = 0;
		String name = n.getRefersTo().getName()+"_"+n.getID()+"_";
		prec.addConjunct(this.nodeIDProposition(n));
		if(this.TAU_enabled)
			prec.addConjunct(this.getAlphabet().get("configurationFinished"));
		ConjunctiveEffect e_accept = new ConjunctiveEffect(new NegativeAtomicEffect(this.nodeIDProposition(n)),new PositiveAtomicEffect(this.nodeIDProposition(n.getNext())));
		// Deny sets no new position, so after it the packet is at no node, which is the state
		// setLimboGoalState targets.
		ConjunctiveEffect e_deny = new ConjunctiveEffect(new NegativeAtomicEffect(this.nodeIDProposition(n)));
		if(this.VALID_enabled) {
				e_accept.addConjunct(new PositiveAtomicEffect(this.visitedNodeProposition(n)));
				e_deny.addConjunct(new PositiveAtomicEffect(this.visitedNodeProposition(n)));
		}
		for(FirewallRule r : ((Host)n.getRefersTo()).getFirewallRules()) {
			Operator o;
			ConjunctiveFormula f = new ConjunctiveFormula();
			f.addConjunct(prec);
			Formula c = firewallRuleCondition(r);
			if( ! r.belongsToAll()) {
				DisjunctiveFormula dConf = new DisjunctiveFormula();
				for(Configuration conf:r.getConfigurationSet()) {
					dConf.add(this.configurationSetProposition(conf.getID()));
				}
				c = new ConjunctiveFormula(c, dConf);
			}
			String postfix = "";
			// A rule without conditions is a default rule: its precondition is prec alone, so it
			// fires exactly when no earlier conditional rule matched.
			if(r.getConditions().size() != 0 )
				f.addConjunct(c);
			else {
				postfix = "_defaultRule";
			}

			if (r.getAction() == FIREWALL_ACTION.ACCEPT) {
				o = new Operator(name+(i++)+postfix,new Condition(f),e_accept,this.getAlphabet());
			} else {
				o = new Operator(name+(i++)+postfix,new Condition(f),e_deny,this.getAlphabet());
			}
			// Only conditional rules add their negation to prec; a default rule adds nothing, so
			// rules after it are not excluded by it.
			if(r.getConditions().size() != 0 ) {
				prec.addConjunct(c.getNegated());
				o.setComment(r.toString());
			} else {
				o.setComment("default rule");
			}
			os.add(o);
		}
		
		return os;
	}
	/**
	 * For each neighbouring Host and each of its interfaces whose network equals this subnet, adds
	 * an operator that requires DstIP to equal that interface address exactly and moves the packet
	 * to the host; neighbours that do not refer to a Host produce no operator.
	 */
	private Set<Operator> subnetOperators(SubnetNode n) throws Exception {
		Set<Operator> os = new HashSet<Operator>();
		int i = 0;
		String name = "s"+n.getRefersTo().getName()+"_"+n.getID()+"_";
		// Precondition of the drop operator; it starts as Pos of this node and gains the negation
		// of every interface match found below.
		ConjunctiveFormula catchAll = new ConjunctiveFormula();
		catchAll.addConjunct(this.nodeIDProposition(n));
		ConjunctiveEffect baseEffect = new ConjunctiveEffect();
		baseEffect.addConjunct(new NegativeAtomicEffect(this.nodeIDProposition(n)));
		if(this.VALID_enabled) {
			baseEffect.addConjunct(new PositiveAtomicEffect(this.visitedNodeProposition(n)));
		}
		ConjunctiveFormula prec = new ConjunctiveFormula();
		prec.addConjunct(this.nodeIDProposition(n));
		if(this.TAU_enabled) {
			prec.addConjunct(this.getAlphabet().get("configurationFinished"));
			catchAll.addConjunct(this.getAlphabet().get("configurationFinished"));
		}
		for(NetworkNode next:n.getNexts()) {
			if(next.getRefersTo() instanceof Host) {
				Host h = (Host) next.getRefersTo();
				IPv4Network subnet = ((Subnet)n.getRefersTo()).getSubnet();
				// Local variable net shadows the field net inside this loop.
				for(IPv4Network net : h.getNetworks()) {
					if(net.getSubnet().equals(subnet)) {
						Formula ecf = EqualityConstraint.ToFormula(new EqualityConstraint(PKT_FIELD.DestinationIP,net.getAddress().toBinaryValue()),this.getAlphabet());
						Operator o = new Operator(name+(i++), 
										new Condition(new ConjunctiveFormula(prec,ecf)), 
										new ConjunctiveEffect(baseEffect,new PositiveAtomicEffect(this.nodeIDProposition(next))),
										this.getAlphabet());
						o.setComment(h.getName() + " - " + subnet);
						// Each matched interface is excluded from the catch-all, so with two
						// matching interfaces A and B it requires Pos∧¬(DstIP=A)∧¬(DstIP=B).
						catchAll.addConjunct(ecf.getNegated());
						os.add(o);
					}
				}
			}
		}
		//Catch-all for destination addresses that match no host on this subnet
        Operator o = new Operator(name+"noSuchHost",
        							new Condition(catchAll),
        							baseEffect,
        							this.getAlphabet());
        o.setComment("The address doesn't belong to an host on this subnet");
        os.add(o);
		return os;
	}

	
	/**
	 * Builds host operators in a fixed order: exclude packets addressed to the host, then handle
	 * non-forwarding hosts, then routing rules in first-match order, then a drop for packets no
	 * route matches if no default router exists.
	 */
	private Set<Operator> hostOperators(HostNode n) throws Exception {
		Set<Operator> os = new HashSet<Operator>();
		ConjunctiveEffect baseEffect = new ConjunctiveEffect();
		ConjunctiveFormula prec = new ConjunctiveFormula();
		int i = 0;
		String name = n.getRefersTo().getName()+"_"+n.getID()+"_";
 		prec.addConjunct(this.nodeIDProposition(n));
 		if(this.TAU_enabled) {
 			prec.addConjunct(this.getAlphabet().get("configurationFinished"));
 		}
		baseEffect.addConjunct(new NegativeAtomicEffect(this.nodeIDProposition(n)));
		if(this.VALID_enabled)
			baseEffect.addConjunct(new PositiveAtomicEffect(this.visitedNodeProposition(n)));
		// mu holds when DstIP equals one of the host's own addresses.
		Formula mu = buildMu(n);
		// No host operator applies to a packet addressed to this host, so it stays at Pos of this
		// node.
		prec.addConjunct(mu.getNegated());
		// A non-forwarding host drops packets whose source is not one of its addresses and routes
		// only packets it sent itself.
		if( ! ((Host)n.getRefersTo()).getForwarding()) {
			Formula nu = buildNu(n);
			Operator o = new Operator(name+"_notForwarding", new Condition(new ConjunctiveFormula(prec,nu.getNegated())),baseEffect,this.getAlphabet());
			o.setComment("I cannot forward packets and I'm not the sender");
			os.add(o);
			// After the drop operator, nu joins prec so every routing operator applies only to
			// packets whose source is this host.
			prec.addConjunct(nu);
		}
 		boolean hasDefaultRouter = false;
		// Precedence follows the iteration order of getRouteToNode().keySet(); each rule's negated
		// condition is added to prec after its operator is built.
		for(RoutingRule r : n.getRouteToNode().keySet()) {
			Formula c = routingRuleCondition(r);
			if( ! r.belongsToAll()) {
				DisjunctiveFormula dConf = new DisjunctiveFormula();
				for(Configuration conf:r.getConfigurationSet()) {
					dConf.add(this.configurationSetProposition(conf.getID()));
				}
				c = new ConjunctiveFormula(c, dConf);
			}
			// Moves the packet to the node mapped to this rule and applies baseEffect.
			ConjunctiveEffect e = new ConjunctiveEffect(baseEffect,new PositiveAtomicEffect(this.nodeIDProposition(n.getRouteToNode().get(r))));
			Operator o = new Operator(name+(i++),new Condition(new ConjunctiveFormula(prec,c)),e, this.getAlphabet());
			o.setComment(r.toString());
			os.add(o);
			prec.addConjunct(c.getNegated());
			if(r instanceof DefaultRouter) hasDefaultRouter = true;
		}
		// Without a DefaultRouter, packets matching no route and passing the earlier checks are
		// dropped by this operator.
		if( ! hasDefaultRouter) {
			Operator o = new Operator(name+"MissingDefaultRouter", new Condition(prec),baseEffect,this.getAlphabet());
			o.setComment("No default router was set for the component");
			os.add(o);
		}
		return os;
	}

	/**
	 * Disjunction over the host's interfaces of SrcIP equal to that address as a /32; a host with
	 * no networks gives an empty disjunction.
	 */
	private Formula buildNu(HostNode n) throws Exception {
		DisjunctiveFormula df = new DisjunctiveFormula();
		Host h = (Host)n.getRefersTo();
		for(IPv4Network net: h.getNetworks()) {
			df.addDisjunct(EqualityConstraint.ToFormula(new EqualityConstraint(PKT_FIELD.SourceIP,net.getAddress()+"/32"),this.getAlphabet()));
		}
		return df;
	}

	//Does not account for broadcast addresses
	private Formula buildMu(HostNode n) throws Exception {
		// Same shape as buildNu but on DestinationIP, so it holds for packets addressed to any of
		// the host's interface addresses.
		DisjunctiveFormula df = new DisjunctiveFormula();
		Host h = (Host)n.getRefersTo();
		for(IPv4Network net: h.getNetworks()) {
			df.addDisjunct(EqualityConstraint.ToFormula(new EqualityConstraint(PKT_FIELD.DestinationIP,net.getAddress()+"/32"),this.getAlphabet()));
		}
		return df;
	}

	/**
	 * Builds a single operator with precondition Pos of the node and an effect made of conditional
	 * effects, one per rule; unlike the verbose builders it adds no TAU, VALID or configuration
	 * gates.
	 */
	@Deprecated
	public Operator nodeToOperator_compact(NetworkNode n) throws Exception {
		Effect e = null;
		if(n instanceof HostNode) {
			e = hostEffect((HostNode)n);
		} else if (n instanceof SubnetNode) {
			e = subnetEffect((SubnetNode)n);
		} else if (n instanceof FirewallNode) {
			e = firewallEffect((FirewallNode)n);
		} else if (n instanceof NATNode) {
			e = natEffect((NATNode)n);
		} else
			throw new Exception("Unimplemented:"+n.getClass());
		Condition c = new Condition(this.nodeIDProposition(n));
		// Prints this notice on every call, once per node when used from the constructor.
		System.err.println("This method is deprecated, use instead _verbose");
		return new Operator(c,e,this.getAlphabet());
	}

	/**
	 * Resolves propositions by name, so the name format must match the one buildPropositions used
	 * in buildAlphabet.
	 */
	private Proposition nodeIDProposition(NetworkNode n) {
		return getAlphabet().get("Pos_"+n.getID());
	}
	private Proposition visitedNodeProposition(NetworkNode n) {
		return getAlphabet().get("Visited_"+n.getID());
	}
	private Proposition configurationSetProposition(int i) {
		return getAlphabet().get("CS_"+i);
	}


	/**
	 * Clears the position, then adds one conditional effect per routing rule that sets the routed
	 * node's position when the rule's condition holds and no earlier rule's did.
	 */
	private Effect hostEffect(HostNode n) throws Exception {
		ConjunctiveEffect effect = new ConjunctiveEffect();
		//Transform this subnode into a dead state
		ConjunctiveFormula prec = new ConjunctiveFormula();
		effect.addConjunct(new NegativeAtomicEffect(this.nodeIDProposition(n)));
		for(RoutingRule r : n.getRouteToNode().keySet()) {
			Formula c = routingRuleCondition(r);
			
			ConditionalEffect ce = new ConditionalEffect(new Condition(
					new ConjunctiveFormula(prec,c)),
					new PositiveAtomicEffect(this.nodeIDProposition(n.getRouteToNode().get(r))
					));
			effect.addConjunct(ce);
			// Accumulating negations gives first-match order, as in hostOperators.
			prec.addConjunct(c.getNegated());
		}
		return effect;
	}
	
	/**
	 * Matches the packet's DestinationIP against the string form of the rule's destination.
	 */
	private Formula routingRuleCondition(RoutingRule r) throws Exception {
		return EqualityConstraint.ToFormula(
				new EqualityConstraint(
						PKT_FIELD.DestinationIP,
						r.getDestination().toString()
				), this.getAlphabet());
	}

	/**
	 * The packet moves to the next node only if some ACCEPT rule is the first rule to match; the
	 * conditional effect is the disjunction of each accept rule's condition conjoined with the
	 * negations of all earlier rules.
	 */
	private Effect firewallEffect(FirewallNode n) throws Exception {
		ConjunctiveFormula prec = new ConjunctiveFormula();
		DisjunctiveFormula df = new DisjunctiveFormula();
		ConjunctiveEffect effect = new ConjunctiveEffect(new NegativeAtomicEffect(this.nodeIDProposition(n)));
		for(FirewallRule r : ((Host)(n.getRefersTo())).getFirewallRules()) {
			Formula c = this.firewallRuleCondition(r);
			if (r.getAction() == FIREWALL_ACTION.ACCEPT) {
				df.addDisjunct(new ConjunctiveFormula(prec,c));
			} 
			// Both accept and deny rules add their negation, so an earlier deny blocks a later
			// accept for the same packet.
			prec.addConjunct(c.getNegated());
		}
		ConditionalEffect ce = new ConditionalEffect(new Condition(df),new PositiveAtomicEffect(this.nodeIDProposition(n.getNext())));
		effect.addConjunct(ce);
		return effect;
	}
	
	private Formula firewallRuleCondition(FirewallRule r) {
		return EqualityConstraint.ToFormula(r.getConditions(),this.getAlphabet());
	}

	/**
	 * Always moves the packet to the next node, and applies the header rewrite of the first NAT
	 * rule of this node's chain whose condition holds.
	 */
	private Effect natEffect(NATNode n) throws Exception {
		ConjunctiveEffect effect = new ConjunctiveEffect();
		ConjunctiveFormula prec = new ConjunctiveFormula();
		effect.addConjunct(new NegativeAtomicEffect(this.nodeIDProposition(n)));
		effect.addConjunct(new PositiveAtomicEffect(this.nodeIDProposition(n.getNext())));		
		for(NATRule r : ((Host)(n.getRefersTo())).getNATRules()) {
			if(r.getType() == NAT_TYPE.PREROUTING && n.isPrerouting()
					||
			   r.getType() == NAT_TYPE.POSTROUTING && ! n.isPrerouting()) {
					Formula c = this.NATRuleCondition(r);
					ConjunctiveEffect e = this.NATRuleAction(r);
					ConditionalEffect ce = new ConditionalEffect(new Condition(new ConjunctiveFormula(prec,c)),e);
					effect.addConjunct(ce);
					prec.addConjunct(c.getNegated());
			}
		}
		return effect;
	}
	
	/**
	 * A rule with no action yields an effect that sets only nop, leaving header bits unchanged.
	 */
	private ConjunctiveEffect NATRuleAction(NATRule r) {
		if(r.getAction().size()==0) {
			return new ConjunctiveEffect(new PositiveAtomicEffect(this.getAlphabet().get("nop")));
		}
		ConjunctiveFormula f = EqualityConstraint.ToFormula(r.getAction(),this.getAlphabet());
		ConjunctiveEffect e = new ConjunctiveEffect();
		// Positive literals become positive effects and negated ones negative effects; other
		// subformula shapes are skipped.
		for(Formula t:f.getSubFormulae()) {
			if(t instanceof Proposition)
				e.addConjunct(new PositiveAtomicEffect((Proposition) t));
			else if (t instanceof NegatedFormula)
				e.addConjunct(new NegativeAtomicEffect((Proposition) t.getSubFormulae().get(0)));
		}
		return e;
	}

	private Formula NATRuleCondition(NATRule r) {
		return EqualityConstraint.ToFormula(r.getConditions(),this.getAlphabet());
	}


	/**
	 * Clears the position and adds one conditional effect per neighbour that sets its position
	 * when subnetCondition holds.
	 */
	private Effect subnetEffect(SubnetNode n) throws Exception {
		ConjunctiveEffect effect = new ConjunctiveEffect();
		effect.addConjunct(new NegativeAtomicEffect(this.nodeIDProposition(n)));
		for(NetworkNode next:n.getNexts()) {
			ConditionalEffect ce = new ConditionalEffect(this.subnetCondition(n,next),
					new PositiveAtomicEffect(this.nodeIDProposition(next))
					);
			effect.addConjunct(ce);
		}
		return effect;
	}

	/**
	 * Disjunction of DstIP equal to each of the host's interface addresses on this subnet; returns
	 * null when the next node does not refer to a Host.
	 */
	private Condition subnetCondition(SubnetNode n, NetworkNode next) throws Exception {
		if(next.getRefersTo() instanceof Host) {
			Host h = (Host) next.getRefersTo();
			DisjunctiveFormula df = new DisjunctiveFormula();
			EqualityConstraint eq = null;
			IPv4Network subnet = ((Subnet)n.getRefersTo()).getSubnet();
			for(IPv4Network net : h.getNetworks()) {
				if(net.getSubnet().equals(subnet)) {
					eq = new EqualityConstraint(PKT_FIELD.DestinationIP,net.getAddress().toBinaryValue());
					df.addDisjunct(EqualityConstraint.ToFormula(eq, this.getAlphabet()));
				}
			}
			return new Condition(df);
		}
		return null;
	}

	
	/**
	 * Produces the five constraints in the order DestinationIP, SourceIP, DestinationPort,
	 * SourcePort, Position, which satisfies the five-value check in setInitialState.
	 */
	public List<EqualityConstraint> buildInit(IPv4Address source, IPv4Address dest, int srcport, int destport, int pos) {
		List<EqualityConstraint> ec = new ArrayList<EqualityConstraint>();
		ec.add(new EqualityConstraint(PKT_FIELD.DestinationIP,dest.toBinaryValue()));
		ec.add(new EqualityConstraint(PKT_FIELD.SourceIP,source.toBinaryValue()));
		ec.add(new EqualityConstraint(PKT_FIELD.DestinationPort,destport));
		ec.add(new EqualityConstraint(PKT_FIELD.SourcePort,srcport));
		ec.add(new EqualityConstraint(PKT_FIELD.Position,pos));
		return ec;
	}
	
	/**
	 * Places the packet at the host node that findHostNode returns for the source address.
	 */
	public List<EqualityConstraint> buildInit(IPv4Address source, IPv4Address dest, int srcport, int destport) {
		return this.buildInit(source, dest, srcport, destport, this.getPosForIP(source));
	}
	

	private int getPosForIP(IPv4Address ip) {
		return this.net.getExtension().findHostNode(ip).getID();
	}
	
	/**
	 * Chains copies of a one-step regression block. For steps up to 10 it makes steps copies, with
	 * 0 or 1 giving one. Above 10 it first builds a 10-copy block and appends 10-copy blocks,
	 * giving 10*(steps/10) copies: 25 steps give 20, 11 give 10.
	 */
	public CNFBlock precomputeRT(int steps) {
		RegressionTable rt = new RegressionTable(problem.getOperators(),problem.getAlphabet());
		System.out.println(rt.getDetails());
		CNFBlock rtBlock = new CNFBlock(rt);
		CNFBlock rtBlock1 = new CNFBlock(rt);
		if(steps > 10) {
			// Eight concatenations take rtBlock from one copy to nine.
			for(int i=1; i<9; i++) {
				rtBlock = CNFBlock.concat(rtBlock, rtBlock1);
			}
			// Both rtBlock10 and the new rtBlock are built from the nine-copy block, so each holds
			// ten copies.
			CNFBlock rtBlock10 = CNFBlock.concat(rtBlock, rtBlock1);
			rtBlock = CNFBlock.concat(rtBlock, rtBlock1);
			// Runs steps/10 - 1 times, adding ten copies each time.
			for(int i=1; i<steps/10; i++) {
				rtBlock = CNFBlock.concat(rtBlock, rtBlock10);
			}
		} else {
			for(int i=1; i<steps; i++) {
				rtBlock = CNFBlock.concat(rtBlock, rtBlock1);
			}
		}
		return rtBlock;
	}


	/**
	 * For every host node, Position equal to the node ID holds iff SrcIP is one of the host's
	 * addresses, and at least one host position holds, so the packet starts at a host that owns
	 * its source address.
	 */
	public Formula getSigma() {
		ConjunctiveFormula cf = new ConjunctiveFormula();
		DisjunctiveFormula atLeastOne = new DisjunctiveFormula();
		try {
			for(NetworkNode n: this.net.getExtension().getComponents()) {
				if(n instanceof HostNode) {
					Host nHost = (Host)n.getRefersTo();
					DisjunctiveFormula df = new DisjunctiveFormula();
					for(IPv4Network net:nHost.getNetworks()) {
						IPv4Address ip = net.getAddress();
						df.add(EqualityConstraint.ToFormula(new EqualityConstraint(PKT_FIELD.SourceIP,ip.toBinaryValue()),this.getAlphabet()));
					}
					// A host with no networks makes df an empty disjunction on the right side of
					// the biconditional.
					BimplicationFormula bi = new BimplicationFormula(
							EqualityConstraint.ToFormula(
									new EqualityConstraint(PKT_FIELD.Position,n.getID()), this.getAlphabet()),
							df
							);
					cf.add(bi);
					atLeastOne.add(EqualityConstraint.ToFormula(
							new EqualityConstraint(PKT_FIELD.Position,n.getID()), 
							this.getAlphabet()));
				}
			}
		} catch(Exception ex) { ex.printStackTrace(); }
		// Exceptions inside the loop are printed and swallowed, so the returned formula may omit
		// hosts processed after the failure.
		cf.add(atLeastOne);
		return cf;
	}

	/**
	 * Writes a QBF in QDIMACS form rather than solving it, and always returns false.
	 */
	public boolean generateQBF(List<Property> policy) {
		long startTime = System.currentTimeMillis();
		HashSet<Proposition> pos_set = new HashSet<Proposition>();
		// Every alphabet name built here is at least three characters long, so substring(0,3) does
		// not throw.
		for(Proposition p:this.getProblem().getAlphabet()) {
			if(p.toString().substring(0,3).equals("Pos")) pos_set.add(p);		
		}
		Circuit cs = new Circuit();
		cs.setRoot(CircuitBuilder.getMutex(cs, pos_set));
		cs.setRoot(cs.getConjunction(cs.getRoot(), CircuitBuilder.FormulaToNode(getSigma(), cs)));
		// cs is negated, so its output is true when the Pos mutex or sigma is violated.
		cs.setRoot(cs.getNegation(cs.getRoot()));

		// The unrolling depth is fixed at 10 steps here, unlike solvePolicy which reads it from
		// the network.
		CNFBlock rtBlock = this.precomputeRT(10);
		CNFBlock csBlock = new CNFBlock(cs);
		int count = 0;
		List<Integer[]> cnfReg = new ArrayList<Integer[]>();
		// Definition variables are numbered first; each block is then shifted past everything
		// already used, with count tracking the highest variable number so far.
		Map<String,Integer> defIN = new HashMap<String,Integer>(rtBlock.getIn());
		count += defIN.size();
		rtBlock.setOffset(count);		
		cnfReg.addAll(rtBlock.getCNF());
		// Ties the regression block's inputs to the shared definition variables.
		cnfReg.addAll(CNFBlock.connect(defIN, rtBlock.getIn(), defIN));
		count += rtBlock.getSize();
		csBlock.setOffset(count);
		cnfReg.addAll(csBlock.getCNF());
		cnfReg.addAll(CNFBlock.connect(defIN, csBlock.getIn(), defIN));
		count += csBlock.getSize();
		for(Property p:policy) {
			Circuit goal = CircuitBuilder.FormulaToCircuit(p.getGoal());
			Circuit init = CircuitBuilder.FormulaToCircuit(p.getInit());
			// For non-reachability properties the regressed goal is negated.
			if(!p.isReachabilityProperty()) {
			goal.setRoot(goal.getNegation(goal.getRoot()));
			}
			CNFBlock gBlock = new CNFBlock(goal);
			// The initial condition is negated, so the clause below states that each property
			// holds unless cs is violated or its init is false.
			init.setRoot(init.getNegation(init.getRoot()));
			CNFBlock iBlock = new CNFBlock(init);
			gBlock.setOffset(count);
			cnfReg.addAll(gBlock.getCNF());
			// The goal block reads the regression block's outputs, so the goal is evaluated after
			// the unrolled steps.
			cnfReg.addAll(CNFBlock.connect(rtBlock.getOut(), gBlock.getIn(), defIN));
			count += gBlock.getSize();
			iBlock.setOffset(count);
			cnfReg.addAll(iBlock.getCNF());
			cnfReg.addAll(CNFBlock.connect(defIN, iBlock.getIn(), defIN));
			count += iBlock.getSize();
			// One clause per property: cs output, negated init or goal must hold.
			Integer[] clause = new Integer[3];
			clause[0] = csBlock.getOut().get("out");
			clause[1] = iBlock.getOut().get("out");
			clause[2] = gBlock.getOut().get("out");
			cnfReg.add(clause);
		}
		List<QuantifierSet> quantifiers = new ArrayList<QuantifierSet>(2); 
		// Definition inputs are universally quantified; every other variable up to count is
		// existential.
		List<Integer> forall = new ArrayList<Integer>((defIN.values()));
		Collections.sort(forall);
		List<Integer> exist = new ArrayList<Integer>();
		int j = 0;
		System.out.println("count "+count);
		// Walks 1 to count with j pointing at the next universal variable; for variables 1 to 5
		// with universals {1,2} this gives exist {3,4,5}. An empty defIN would make forall.get(0)
		// throw.
		for(int i=1; i<=count; i++) {
			if(forall.get(j) != i) {
				exist.add(i);
			} else {
				j++;
				// After the last universal j wraps to 0, so remaining variables are compared with
				// the smallest universal and all go to exist.
				if (j==forall.size()) { j = 0; }
			}
		}
		quantifiers.add(QuantifierSet.getUniversalSet(forall));
		quantifiers.add(QuantifierSet.getExistentialSet(exist));
		Circuit.buildQDIMACSFile("/ram/qbf", cnfReg, quantifiers, count);
		return false;
	}


	
	/**
	 * Searches for a counterexample: a start state meeting the constraints where some property's
	 * init holds and its goal condition, after regression, is as encoded below; UNSAT means no
	 * counterexample and the policy holds.
	 */
	public boolean solvePolicy(List<Property> policy) {
		long startTime = System.currentTimeMillis();
		HashSet<Proposition> pos_set = new HashSet<Proposition>();
		HashSet<Proposition> conf_set = new HashSet<Proposition>();
		// Every alphabet name is at least three characters long, so both substring calls are
		// within range.
		for(Proposition p:this.getProblem().getAlphabet()) {
			if(p.toString().substring(0,3).equals("Pos")) {
				pos_set.add(p);				
			} else if (p.toString().substring(0,2).equals("CS")) {
				conf_set.add(p);
			}
		}
		// cs requires a single Pos, the sigma start constraints, and when configurations exist a
		// single CS proposition.
		Circuit cs = new Circuit();
		cs.setRoot(CircuitBuilder.getMutex(cs, pos_set));
		cs.setRoot(cs.getConjunction(cs.getRoot(), CircuitBuilder.FormulaToNode(getSigma(), cs)));
		if(conf_set.size() != 0) {
			// Exactly one configuration must be selected:
			// at least one CS_c holds and the CS_c are mutually exclusive.
			cs.setRoot(cs.getConjunction(cs.getRoot(),
										 CircuitBuilder.getMutexAtLeastOne(cs,conf_set),
										 CircuitBuilder.getMutex(cs, conf_set) )
					   );
		}
		MeasuringTimer.start();
		// Unrolls the regression getMP() steps, so the check is bounded by that depth.
		CNFBlock rtBlock = this.precomputeRT(this.net.getMP());
		MeasuringTimer.stop("Regression: ");
		CNFBlock csBlock = new CNFBlock(cs);
		MeasuringTimer.start();
		int count = 0;
		List<Integer[]> cnfReg = new ArrayList<Integer[]>();
		// Definition variables come first, followed by the regression block, cs, and per property
		// a goal block, an init block and one query variable.
		Map<String,Integer> defIN = new HashMap<String,Integer>(rtBlock.getIn());
		count += defIN.size();
		rtBlock.setOffset(count);		
		cnfReg.addAll(rtBlock.getCNF());
		cnfReg.addAll(CNFBlock.connect(defIN, rtBlock.getIn(), defIN));
		count += rtBlock.getSize();
		csBlock.setOffset(count);
		cnfReg.addAll(csBlock.getCNF());
		cnfReg.addAll(CNFBlock.connect(defIN, csBlock.getIn(), defIN));
		// Unit clause forcing the cs output true, so every model satisfies the mutex, sigma and
		// configuration constraints.
		cnfReg.add(new Integer[]{csBlock.getOut().get("out")});
		count += csBlock.getSize();
		Integer[] disjProperties = new Integer[policy.size()];
		int disj_cnt = 0;
		for(Property p:policy) {
			
			Circuit goal = CircuitBuilder.FormulaToCircuit(p.getGoal());
			Circuit init = CircuitBuilder.FormulaToCircuit(p.getInit());
			// For reachability properties the regressed goal is negated, so a query can hold only
			// where the goal is not reached from a state meeting init.
			if(p.isReachabilityProperty()) {
			goal.setRoot(goal.getNegation(goal.getRoot()));
			}
			CNFBlock gBlock = new CNFBlock(goal);
			CNFBlock iBlock = new CNFBlock(init);
			gBlock.setOffset(count);
			cnfReg.addAll(gBlock.getCNF());
			cnfReg.addAll(CNFBlock.connect(rtBlock.getOut(), gBlock.getIn(), defIN));
			count += gBlock.getSize();
			iBlock.setOffset(count);
			cnfReg.addAll(iBlock.getCNF());
			cnfReg.addAll(CNFBlock.connect(defIN, iBlock.getIn(), defIN));
			count += iBlock.getSize();
			// Reserves a fresh variable after all block variables for this property's query.
			count++;
			int queryID = count;
			int initID = iBlock.getOut().get("out");
			int goalID = gBlock.getOut().get("out");
			// These three clauses encode queryID ⇔ (initID ∧ goalID): the first two force init and
			// goal when the query holds, the third forces the query when both hold.
			Integer[] clause = new Integer[2];
			clause[0] = -queryID;
			clause[1] = initID;
			cnfReg.add(clause);
			clause = new Integer[2];
			clause[0] = -queryID;
			clause[1] = goalID;
			cnfReg.add(clause);
			clause = new Integer[3];
			clause[0] = queryID;
			clause[1] = -initID;
			clause[2] = -goalID;
			cnfReg.add(clause);
			disjProperties[disj_cnt++] = queryID;
		}
		// At least one property query must hold, so any model is a counterexample to some
		// property.
		cnfReg.add(disjProperties);
		MeasuringTimer.stop("Problem Building");
		SAT4J solver = new SAT4J();
		// Without configurations one solve decides the policy; a model lists which queries are
		// true and is printed as a counterexample.
		if(conf_set.size() == 0) {
			// Unsatisfiable means no counterexample exists, so the policy holds.
			if(SAT4J.solve(cnfReg,count,solver.getSolver()) == Minisat.UNSAT) {
				System.out.println("Policy SATISFIED");
				System.out.println("Elapsed:"+(System.currentTimeMillis()-startTime));
				return true;
			} else {
				System.out.println("Policy UNSATISFIED (verify upperbound)");
				int i = 0;
				for(Integer pID : disjProperties) {
					if(solver.getSolver().model(pID)) 
						System.out.println("Property "+i+" is false");
					i++;
				}
				this.showModel(solver.getSolver().model(),defIN);
				return false;
			}
		}
		MeasuringTimer.start();
		// A first solve without assumptions; UNSAT here means no configuration admits a
		// counterexample.
		if(SAT4J.solve(cnfReg,count,solver.getSolver()) == Minisat.UNSAT) {
			System.out.println("Any configuration will do!");
			return true;
		}
		MeasuringTimer.stop("Initial SAT");
		// Tries each configuration by assuming CS_c; the first one whose assumption makes the
		// clauses UNSAT satisfies the policy and the method returns true.
		for(int c=0;c<conf_set.size();c++) {
			int id[] = new int[1];
			// Index c matches CS_c and getConfigurationSet().get(c), because buildAlphabet created
			// CS_0 to CS_(n-1) from that list.
			id[0] = defIN.get("CS_"+c);
			try{
				System.out.println("Trying configuration: "+net.getConfigurationSet().get(c));
				MeasuringTimer.start();
				if(!solver.getSolver().isSatisfiable(new VecInt(id))) {
					System.out.println("OK");
					MeasuringTimer.stop("Solution sat");
					return true;
				}
				MeasuringTimer.stop("Solution unsat");
				int k = 0;
				// After a SAT answer the solver holds a model for this configuration, which is
				// reported before the next one is tried; a timeout is printed and the loop
				// continues.
				for(Integer pID : disjProperties) {
					if(solver.getSolver().model(pID)) 
						System.out.println("Property "+k+" is false");
					k++;
				}
				this.showModel(solver.getSolver().model(),defIN);
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Maps each model literal back to a definition name: a positive literal gives the proposition,
	 * a negative one its negation; literals with no definition name are ignored. Work grows with
	 * model length times defIN size.
	 */
	private void showModel(int[] model, Map<String, Integer> defIN) {
		List<Formula> literals = new ArrayList<Formula>(model.length);
		for(int i:model) {
			for(Map.Entry<String, Integer> e : defIN.entrySet()) { 
				if(i == e.getValue())
					literals.add(new Proposition(e.getKey()));
				else if (-i == e.getValue())
					literals.add(new Proposition(e.getKey()).getNegated());
			}
		}
		System.out.println("Counter Example Model:");
		for(EqualityConstraint e : EqualityConstraint.fromLiterals(literals)) {
			// Position values are printed as the host found by that node ID instead of the raw
			// number.
			if(e.getField() == PKT_FIELD.Position) {
				System.out.println("Pos == "+this.net.getExtension().findHostByID(((Integer)(e.getValue()))));
			} else {
				System.out.println(e);
			}
		}
		System.out.println("");
	}

	/**
	 * Checks whether some state satisfying init (plus mutex, and tau and sigma for P5 and P5SAT)
	 * fails the goal after regression through the supplied block; UNSAT is reported as solved.
	 */
	public boolean solveWithPrecomputedRT(CNFBlock rtBlock) {
		long startTime = System.currentTimeMillis();
		// Reads problem.init, so setInitialState must have been called first.
		Circuit init = CircuitBuilder.getCircuitFromAtomicEffects(problem.init);
		Circuit goalT = CircuitBuilder.FormulaToCircuit(this.getProblem().getGoalCondition().getRefersTo());
		System.out.println(goalT);
		HashSet<Proposition> pos_set = new HashSet<Proposition>();
		for(Proposition p:this.getProblem().getAlphabet()) {
			if(p.toString().substring(0,3).equals("Pos")) {
				pos_set.add(p);				
			}
		}
		// Invert the goal
		goalT.setRoot(goalT.getNegation(goalT.getRoot()));
		// The goal circuit here starts as a copy of init; goalT is the separate circuit that holds
		// the negated goal.
		Circuit goal = CircuitBuilder.copyCircuit(init);
		CircuitNode mux = CircuitBuilder.getMutex(goal, pos_set);
		goal.setRoot(goal.getConjunction(mux, goal.getRoot()));
		// For P5 and P5SAT the configured header must also satisfy tau and the start constraints
		// of getSigma.
		if(type == Problem_Type.P5 || type == Problem_Type.P5SAT)
			goal.setRoot(goal.getConjunction(
					goal.getRoot(),
					CircuitBuilder.FormulaToNode(this.tau, goal),
					CircuitBuilder.FormulaToNode(getSigma(), goal)
					));
		List<Integer[]> cnfReg = new ArrayList<Integer[]>();
		CNFBlock gRBlock = new CNFBlock(goalT);
		CNFBlock gBlock = new CNFBlock(goal);
		int count = 0;
		// Variable layout: definition inputs, then the negated goal block, then the regression
		// block, then the init circuit block.
		Map<String, Integer> defIN = new HashMap<String, Integer>(rtBlock.getIn());
		count += defIN.size();
		gRBlock.setOffset(count);
		cnfReg.addAll(gRBlock.getCNF());
		// Including RT
		count += gRBlock.getSize();
		rtBlock.setOffset(count);
		// The offset given to the caller's rtBlock is remembered so it can be shifted back after
		// its clauses are copied, letting the same precomputed block be reused.
		int rtBlockOffset = count;
		cnfReg.addAll(rtBlock.getCNF());
		// Linking RT to goal;
		cnfReg.addAll(CNFBlock.connect(rtBlock.getOut(), gRBlock.getIn(), defIN));
		// Linking RT input to define bank.
		cnfReg.addAll(CNFBlock.connect(defIN, rtBlock.getIn(), defIN));
		count += rtBlock.getSize();
		// Including CircuitBlock;
		gBlock.setOffset(count);
		cnfReg.addAll(gBlock.getCNF());
		// Linking define bank to the initial goal.
		cnfReg.addAll(CNFBlock.connect(defIN, gBlock.getIn(), defIN));
		// ANDing between the initial goal and the regressed goal
		cnfReg.addAll(CNFBlock.getAND(gBlock, gRBlock));
		// Shift the RT block offset back
		rtBlock.setOffset(-rtBlockOffset);
		// The clauses are also written to /ram/q before being streamed to Minisat's input.
		Minisat m = new Minisat();
		m.getInputWriter();
		try {
			Circuit.buildDIMACSFile("/ram/q", cnfReg, 0);
			Circuit.buildDIMACSFile(m.getInputWriter() ,cnfReg, 0);
			// Any exception while writing or solving is printed and treated as unsolved.
			if(m.solve()==Minisat.UNSAT) {
				System.out.println("SOLVED");
				System.out.println("Elapsed:"+(System.currentTimeMillis()-startTime));
				return true;
			} else {
				System.out.println("UNSOLVED");
				return false;
			}
		} catch (IOException e) {		
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Tries increasing regression depths 0, 5, 10 and so on below max_reg; a max_reg of 12 tries
	 * 0, 5 and 10, and a max_reg of 0 or less tries none and returns false.
	 */
	public boolean solveWithRegression(int max_reg) {
		MeasuringTimer.start();
		RegressionTable rt = new RegressionTable(problem.getOperators(),problem.getAlphabet());
		System.out.println(rt.getDetails());
		MeasuringTimer.start();
		HashSet<Proposition> pos_set = new HashSet<Proposition>();
		for(Proposition p:this.getProblem().getAlphabet()) {
			if(p.toString().substring(0,3).equals("Pos")) {
				pos_set.add(p);				
			}
		}
		long startTime = System.currentTimeMillis();
		Circuit init = CircuitBuilder.getCircuitFromAtomicEffects(problem.init);
		Circuit goalT = CircuitBuilder.FormulaToCircuit(this.getProblem().getGoalCondition().getRefersTo());
		// Each depth starts from a fresh copy of the goal circuit, so regressions do not
		// accumulate across iterations.
		for(int i=0;i<max_reg; i+=5){
			Circuit goal = CircuitBuilder.copyCircuit(goalT);
			// Rewrites the goal into the condition it must meet i steps earlier, using the
			// regression table's equalities.
			goal.buildRegression(rt.getEqualities(), i);
			// Invert goal
			goal.setRoot(goal.getConjunction(goal.getNegation(goal.getRoot()),goal.getConjunction(init)));
			// Position mutual exclusion
			CircuitNode mux = CircuitBuilder.getMutex(goal, pos_set);
			goal.setRoot(goal.getConjunction(mux, goal.getRoot()));
			// P5 and P5SAT also constrain the start state with getSigma; tau is not added here,
			// unlike solveWithPrecomputedRT.
			if(type == Problem_Type.P5 || type == Problem_Type.P5SAT)
				goal.setRoot(goal.getConjunction(
						goal.getRoot(), 
						CircuitBuilder.FormulaToNode(getSigma(), goal)));
			MeasuringTimer.start();
			// Each depth is written to its own CNF file and solved with Minisat; the first UNSAT
			// answer stops the search with true.
			goal.buildDIMACSFile("/ram/query"+i+".cnf");
			if(Minisat.solveFile("/ram/query"+i+".cnf")==Minisat.UNSAT) {			
				System.out.println("SOLVED at step "+i);
				System.out.println("Elapsed:"+(System.currentTimeMillis()-startTime));
				return true;
			} else {
				System.out.println("UNSOLVED");
			}
		}
		return false;
	}
}
