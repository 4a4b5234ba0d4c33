package valleza.planning.sat.circuit;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.BimplicationFormula;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;
import it.pelsarex.inf.qtl1.formulae.ImplicationFormula;
import it.pelsarex.inf.qtl1.formulae.NegatedFormula;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import valleza.minisat.Minisat;
import valleza.planning.operator.AtomicEffect;
import valleza.planning.operator.PositiveAtomicEffect;
import valleza.planning.sat.RegressionTable;
import valleza.sat4j.SAT4J;

public class CircuitBuilder {
	/** Recursively creates a new Circuit from a qtl1 Formula.
	 * @param f qtl1 Formula to be compiled to circuit
	 * @return the circuit, its root is null in case of error
	 */
	public static Circuit FormulaToCircuit(Formula f){
		Circuit c = new Circuit();
		// FormulaToNode yields null for an unsupported formula, and that null is stored as the
		// root unchecked.
		c.setRoot(FormulaToNode(f,c));
		return c;	
	}
	
	/**
	 * buildCNFRegression
	 * Create regression of empty final state against initial state and a circuit of the final state by just adding up clauses.
	 * (goalToRegress reg steps)(goal)
	 * @param goalToRegress
	 * @param goal
	 * @param rt
	 * @param steps
	 * @return the DIMACS clauses
	 */
	public static List<Integer[]> buildCNFRegression(Circuit goalToRegress, Circuit goal, RegressionTable rt, int steps){
		// This list is the one returned, and every later clause is appended to it.
		List<Integer[]> clauses = goalToRegress.getDIMACSClauses();
		List<Integer[]> finalclauses = goal.getDIMACSClauses();

		Map<Proposition,Gate> rtTseitin= rt.toTseitin();

		// Variables of goalToRegress lie below this offset, and the regression copies start above
		// it.
		int goalVars = 500; //CAUTION hack
		List<LeafToGate> final2circ = new ArrayList<LeafToGate>(goalVars);
		List<LeafToGate> goal2circ  = new ArrayList<LeafToGate>(goalVars);
		List<LeafToGate> leaf2gate  = new ArrayList<LeafToGate>(rt.getEqualities().size()+2);


		final List<Integer[]> rtCircuit = new ArrayList<Integer[]>();
		// Each regression copy takes a block of this size, so copy i is shifted by rtVars * i;
		// with steps = 3 the copies start at shifts 0, 1000 and 2000.
		final int rtVars = 1000;

		//add tseitin clauses
		for (Entry<Proposition,Gate> e: rtTseitin.entrySet()) {
			//will unwrap Prop in Gate by goalVars and Gate in Prop by goalVars + rtVars
			rtCircuit.addAll(Circuit.equalityToDIMACS(e.getKey(), e.getValue(),goalVars));
		}
		// Each equality key adds three links: goal leaf to the first copy, each copy to the next
		// one, and the last copy to the top-level goal.
		for (Entry<String,CircuitNode> e: rt.getEqualities().entrySet()) {
			// A gate's value is the EQ_ variable of its Tseitin clauses; a leaf is its own variable.
			int eqID = e.getValue() instanceof Gate ? rt.getLeaf("EQ_" + e.getValue().getID()).getID() : e.getValue().getID();
			//goal2circ connects current goal with current regression step
			goal2circ.add(new LeafToGate(goalToRegress.getLeaf(e.getKey()).getID(),			//from top level final goal circuit
										 eqID + goalVars));					//with equivalence to current regression step
			//id output printing
			System.out.println("Leaf id:"+goalToRegress.getLeaf(e.getKey()).getID()+" "+e.getKey());
			//leaf2gate connects next regression step  (tail) to this step (head)
			leaf2gate.add(new LeafToGate(rt.getLeaf(e.getKey()).getID() + goalVars,		//from next regression step
										 eqID + goalVars + rtVars));	//with equivalence to current regression step
			//final2circ connects current top-level goal with current regression step
			final2circ.add(new LeafToGate(rt.getLeaf(e.getKey()).getID() + goalVars + rtVars*(steps-1),//from last copy of regression
										 goal.getLeaf(e.getKey()).getID() + goalVars + rtVars*steps));//with equiv top-level goal circuit 
		}

		//varIDs
		// goalToRegress : [1-goalVars                                         ( 1 - 499)]
		//regression table: [goalVars+1 ->                                     (500 - 1499)

		for (int i = 0; i < steps; i++){
			//add regression
			for (Integer[] c: rtCircuit){
				// The return value of addDIMACSOffset is ignored, so the shift is applied to nc
				// itself; cloning keeps the template in rtCircuit unshifted for the next step.
				Integer[] nc = c.clone();
				Circuit.addDIMACSOffset(nc, rtVars * i);
				clauses.add(nc);	
			}
			// add equivalence regression goal to current regina instance
			if (i==0){ // on first instance of regina, connect goal to gates
				// Only the first copy is tied to the goalToRegress leaves; these ids already hold
				// their offsets, so the shift is 0.
				for (LeafToGate g2c : goal2circ) {
					clauses.add(g2c.getLHSClause(0));
					clauses.add(g2c.getRHSClause(0));
				}
			}else{//on subsequent instances of reg, add duplicate gates instances (regression of initState is empty)
				for (LeafToGate c2c: leaf2gate){
					//connect eq. class to leaf in regression (omit connecting eq class to gate)
					clauses.add(c2c.getLHSClause(rtVars * (i-1)));
					clauses.add(c2c.getRHSClause(rtVars * (i-1)));
				}
			}
		}
		//add top level goal circuit for rf
		for (Integer[] c: finalclauses){
			Integer[] nc = c.clone();
			// The top-level goal clauses are placed after all steps copies, as final2circ expects.
			Circuit.addDIMACSOffset(nc, goalVars + rtVars * steps);
			clauses.add(nc);	
		}
		for (LeafToGate c2c: final2circ) { // connects last regressed goal to top-level circuit
			// The final2circ ids are computed with the steps shift already included, so no further
			// offset is added.
			clauses.add(c2c.getLHSClause(0));
			clauses.add(c2c.getRHSClause(0));
		}
		return clauses;
	}
	
	/** Recursively creates a Node from f and all its subnodes.
	 * The Formula flags are restored afterwards.
	 * @param f qtl1 formula to be compiled.
	 * @param c, circuit to create nodes in.
	 * @return the created node, null in case of error
	 */
	public static CircuitNode FormulaToNode(Formula f, Circuit c){
		// The global Formula flags are saved here and restored once the recursion returns, so
		// returnRealSubformulae stays changed only for this conversion.
		Map<String,Boolean> flags = Formula.getFlags();
		Formula.returnRealSubformulae=true;
		CircuitNode node = _FormulaToNode(f,c);
		Formula.setFlags(flags);
		return node;
	}
	
	/**
	 * Recursively creates a Node from f and all its subnodes.
	 * @param f qtl1 formula to be compiled.
	 * @param c, circuit to create nodes in.
	 * @return the created node, null for unsupported formula types
	 */
	private static CircuitNode _FormulaToNode(Formula f, Circuit c){
		CircuitNode n = null;
		if (f instanceof Proposition){
			// Leaves are looked up by name, so every occurrence of a proposition shares one leaf.
			n = c.getLeaf(f.toString());	//may return already instantiated leaf
		}
		else if (f instanceof NegatedFormula){
			n = c.getNegation(_FormulaToNode(f.getSubFormulae().get(0),c));
		}
		else if (f instanceof ConjunctiveFormula){
			List<Formula> subF = f.getSubFormulae();
			CircuitNode[] children = new CircuitNode[subF.size()];
			int i = 0;
			for (Formula s: subF)
				children[i++] = _FormulaToNode(s, c);
			n = c.getConjunction(children);
		}
		else if (f instanceof DisjunctiveFormula){
			List<Formula> subF = f.getSubFormulae();
			CircuitNode[] children = new CircuitNode[subF.size()];
			int i = 0;
			for (Formula s: subF)
				children[i++] = _FormulaToNode(s, c);
			n = c.getDisjunction(children);
		}
		else if (f instanceof ImplicationFormula){
			List<Formula> subF = f.getSubFormulae();
			CircuitNode lhs = _FormulaToNode(subF.get(0),c);
			CircuitNode rhs = _FormulaToNode(subF.get(1),c);
			// a -> b is built as (not a) or b.
			n = c.getDisjunction(c.getNegation(lhs),rhs);
		}
		else if (f instanceof BimplicationFormula){
			List<Formula> subF = f.getSubFormulae();
			CircuitNode lhs = _FormulaToNode(subF.get(0),c);
			CircuitNode rhs = _FormulaToNode(subF.get(1),c);
			// a <-> b is built as ((not a) or b) and (a or (not b)).
			n = c.getConjunction( c.getDisjunction(c.getNegation(lhs),rhs) ,c.getDisjunction(lhs,c.getNegation(rhs)));
		}
		else {
			System.err.println("FormulaToNode unimplemented for:"+f.getClass().toString());
			// A null result from a child is passed into the parent gate call unchecked.
			return null;
		}
		return n;
	}
	
	/** Creates a Circuit with same structure of leaf and gate organization in each level.
	 * @param c, circuit to copy
	 * @return copy of circuit, connected from root node to its leafs.
	 */
	public static Circuit copyCircuit(Circuit c){
		// create new empty circuit
		Circuit newC = new Circuit();
		// Leaves are matched by name in the new circuit, so a shared leaf stays shared in the
		// copy.
		newC.setRoot(getNewNodeFromNode(c.getRoot(),newC));
		return newC;
	}

	/** Like copy circuit but will add or replace leafs with equality leafs' subnodes leafs from Circuit eq.
	 * Equalities are out of spec as they might not exist in the original Circuit c!
	 * @param c
	 * @param eq
	 * @return the new circuit
	 */
	public static Circuit getNewCircuitByReplaceLeaf(Circuit c, Map<String,CircuitNode> eq){
		Circuit nc = new Circuit();
		nc.setRoot(getNewNodeFromNodeReplace(c.root,nc,eq));
		return nc;
	}

	/** Recursively copies a Leaf or gate connected to its leafs.
	 * @param node top node of circuit to copy or leaf
	 * @param c, circuit to copy to
	 * @return the copied node in c, null for unsupported nodes
	 */
	public static CircuitNode getNewNodeFromNode(CircuitNode node, Circuit c){
		CircuitNode n = null;
		if (node instanceof Leaf){
			n = c.getLeaf(node.toString());	//may return already instantiated leaf
		}
		else if (node instanceof Gate){
			Gate g= ((Gate) node);
			if (g.type == GateType.NOT){
				n = c.getNegation(getNewNodeFromNode(g.getFirstChild(),c));
			}else if (g.type == GateType.AND){
				CircuitNode[] children = new CircuitNode[g.childs.size()];
				int i = 0;
				for (CircuitNode s: g.childs){
					children[i++] = getNewNodeFromNode(s, c);
				}
				//AND,OR = true, does not simplify inverted eqs true/false
				n = c.getConjunction(true, children);
			}else if (g.type == GateType.OR){
				CircuitNode[] children = new CircuitNode[g.childs.size()];
				int i = 0;
				for (CircuitNode s: g.childs){
					children[i++] = getNewNodeFromNode(s, c);
				}
				//AND,OR = true, does not simplify inverted eqs true/false
				n = c.getDisjunction(true,children);
			}
		}
		else {
			System.err.println("getNewNodeFromNode unimplemented for:"+node.getClass().toString());
			return null;
		}
		return n;
	}

	/** Recursively creates new connected gates copy of circuit node.
	 * @param node top node of circuit to copy or leaf
	 * @param c, circuit to copy to
	 * @param eq, all leafs with defined string are replaced in the structure
	 * with the given equalityCircuit(linked/equal if both are copied from original circuit, not from EqClass)
	 */
	@Deprecated
	public static CircuitNode getNewNodeFromNodeReplace(CircuitNode node, Circuit c, Map<String,CircuitNode> eq){
		CircuitNode n = null;
		if (node instanceof Leaf){
			// A null eq map means no leaf is replaced.
			CircuitNode template = eq == null ? null : eq.get(node.toString());
			if (template == null)
				n = c.getLeaf(node.toString());	//may return already instantiated leaf
			else n = getNewNodeFromNodeReplace(eq.get(node.toString()),c,null);
		}
		else if (node instanceof Gate){
			Gate g= ((Gate) node);
			if (g.type == GateType.NOT){
				n = c.getNegation(getNewNodeFromNodeReplace(g.getFirstChild(),c,eq));
			}else if (g.type == GateType.AND){
				CircuitNode[] children = new CircuitNode[g.childs.size()];
				int i = 0;
				for (CircuitNode s: g.childs){
					children[i++] = getNewNodeFromNodeReplace(s, c, eq);
				}
				n = c.getConjunction(children);
			}else if (g.type == GateType.OR){
				CircuitNode[] children = new CircuitNode[g.childs.size()];
				int i = 0;
				for (CircuitNode s: g.childs){
					children[i++] = getNewNodeFromNodeReplace(s, c, eq);
				}
				n = c.getDisjunction(children);
			}
		}
		else {
			System.err.println("getNewNodeFromNodeReplace unimplemented for:"+node.getClass().toString());
			return null;
		}
		return n;
	}

	public static Circuit equalityTestCircuit(Circuit a, Circuit b){
		Circuit eq = new Circuit();
		// Both roots are copied into one circuit, so leaves with the same name in a and b become
		// one variable.
		CircuitNode rootA = CircuitBuilder.getNewNodeFromNode(a.root, eq);
		CircuitNode rootB = CircuitBuilder.getNewNodeFromNode(b.root, eq);
		// This is the exclusive or of the two roots; it is satisfiable only if some assignment
		// makes them differ.
		eq.setRoot(eq.getDisjunction(
    		eq.getConjunction(rootA, eq.getNegation(rootB)),
    		eq.getConjunction(rootB, eq.getNegation(rootA))));	    
		return eq;
	}

	public static boolean areEquivalent(Circuit a, Circuit b){
		// The circuits are equivalent exactly when the difference circuit is unsatisfiable.
		Circuit eqTest = equalityTestCircuit(a,b);
		if (SAT4J.solve(eqTest) == Minisat.UNSAT) return true; 
		else return false;
	}
	
	public static CircuitNode getMutexAtLeastOne(Circuit c, Set<Proposition> set){
		// The array follows the iteration order of the set.
		Proposition[] mux = new Proposition[set.size()];
		int i = 0;
		for (Proposition p: set)
			mux[i++] = p;
		return getMutexAtLeastOne(c, mux);
	}
	
	/**
	 * Creates a subcircuit in c which is SAT iff exactly one and only one of the given set of propositions is satisfied.
	 * @param c
	 * @param props
	 * @return the created subcircuit
	 */
	public static CircuitNode getMutexAtLeastOne(Circuit c, Proposition... props){
		// Exactly one of the props: no two are true together, and at least one is true.
		CircuitNode conj = getMutex(c, props);
		Leaf[] leaves = new Leaf[props.length];
		for (int i = 0; i< props.length;i++){
			leaves[i] = c.getLeaf(props[i].toString());
		}
		return c.getConjunction(
			conj,
			c.getDisjunction(leaves)); //at least one
		}
	
	/**
	 * Creates a subcircuit in c which is SAT iff not two of the set of propositions are satisfied.
	 * @param c
	 * @param props
	 * @return the created subcircuit, null for fewer than two propositions
	 */
	public static CircuitNode getMutex(Circuit c, Proposition... props){
		CircuitNode conj = null;
		// Every unordered pair gets one clause, so n props give n(n-1)/2 clauses; 4 props give 6.
		for (int i = 0; i< props.length-1;i++){
			for (int j = i+1; j<props.length;j++){
				CircuitNode d = c.getDisjunction( //at most one
					c.getNegation(c.getLeaf(props[i].toString())),
					c.getNegation(c.getLeaf(props[j].toString())));
				// The first pair starts the chain, and each later pair is ANDed onto it, so fewer
				// than two props return null.
				if (conj == null) conj = d;
				else{
					conj = c.getConjunction(conj,d);
				}	
			}			
		}
		return conj;
	}
	
	/**
	 * Creates a subcircuit in c which is SAT iff not two of the set of propositions are satisfied.
	 * @param c
	 * @param set
	 * @return the created subcircuit
	 */
	public static CircuitNode getMutex(Circuit c, Set<Proposition> set){
		Proposition[] mux = new Proposition[set.size()];
		int i = 0;
		for (Proposition p: set)
			mux[i++] = p;
		return getMutex(c, mux);
	}
		
	public static Circuit getCircuitFromAtomicEffects(Set<AtomicEffect> effects) {
		Circuit init = new Circuit();
		CircuitNode[] initc = new CircuitNode[effects.size()];
		int i=0;
		for (AtomicEffect e: effects){
			// Positive effects become plain leaves, and every other effect becomes a negated leaf.
			if (e instanceof PositiveAtomicEffect)
				initc[i++] = init.getLeaf(e.getProposition().toString());
			else
				initc[i++] = init.getNegation(init.getLeaf(e.getProposition().toString()));
		}
		init.setRoot(init.getConjunction(initc));		
		return init;
	}

	/**
	 * Saves a circuit object to the specified filename.
	 * @param filename
	 * @param c, the circuit to save
	 */
	public static void saveCircuit(String filename, Circuit c){
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try{
			// IO errors are printed and not rethrown; the caller gets no signal that the write
			// failed.
			fos = new FileOutputStream(filename);
			out = new ObjectOutputStream(fos);
			out.writeObject(c);
			out.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}finally{
			// On an error the file is closed here; after out.close() this does nothing.
			if(fos != null) try{ fos.close(); }catch(IOException ex){ ex.printStackTrace(); }
		}
	}

	/**
	 * Loads a circuit object from the specified filename.
	 * @param filename
	 * @return c, the circuit object
	 */
	public static Circuit loadCircuit(String filename){
		Circuit c = null;
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try{
			fis = new FileInputStream(filename);
			in = new ObjectInputStream(fis);
			// Only IO and class lookup errors are caught; a file holding some other type throws
			// ClassCastException.
			c = (Circuit)in.readObject();
			in.close();
		}catch(IOException ex){
			ex.printStackTrace();
			}
		 catch(ClassNotFoundException ex){
			ex.printStackTrace();
			}
		finally{
			if(fis != null) try{ fis.close(); }catch(IOException ex){ ex.printStackTrace(); }
		}
		// The result is null if the read failed.
		return c;
	}
	
}
