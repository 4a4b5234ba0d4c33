/*
 * Builds, for each atom of an alphabet, a circuit node stating when that atom holds after one
 * operator step in terms of the state before it, and composes these nodes to regress over several
 * steps. The constructor first sorts operators into setters and clearers per atom. It then builds
 * one node per atom in a single shared Circuit, keyed by the atom's string form. regress and
 * toTseitin reuse that circuit by making each stored node its root in turn.
 */
package valleza.planning.sat;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import valleza.planning.operator.ConditionalEffect;
import valleza.planning.operator.DisjunctiveEffect;
import valleza.planning.operator.Effect;
import valleza.planning.operator.NegativeAtomicEffect;
import valleza.planning.operator.Operator;
import valleza.planning.operator.PositiveAtomicEffect;
import valleza.planning.sat.circuit.Circuit;
import valleza.planning.sat.circuit.CircuitBuilder;
import valleza.planning.sat.circuit.CircuitNode;
import valleza.planning.sat.circuit.Gate;
import valleza.planning.sat.circuit.Leaf;

/**
 * Calculates regression formulae for a given set of operators.
 * 
 * The regression formulae can later be combined with Circuits for regression
 * purposes.
 * 
 */
public class RegressionTable {
	private Map<String, CircuitNode> equalities = new HashMap<String, CircuitNode>();
	private Circuit base;

	public Map<String, CircuitNode> getEqualities() {
		return equalities;
	}

	public RegressionTable(Set<Operator> operators, Alphabet a) {
		// Every atom of the alphabet gets an entry, so an atom no operator touches still gets the
		// equation p = p.
		HashMap<Proposition, AtomModifiers> modifiers = new LinkedHashMap<Proposition, AtomModifiers>();
		for (Proposition p : a) {
			modifiers.put(p, new AtomModifiers());
		}
		setModifiers(modifiers, operators);
		buildRegressions(modifiers);
	}

	/**
	 * Records for every atom the operators that can modify its truth-value:
	 * operators setting it to true as positive, operators setting it to false
	 * as negative.
	 * 
	 * @param modifiers
	 *            a map from atoms to the operators modifying them
	 * @param operators
	 *            the operators
	 */
	private void setModifiers(Map<Proposition, AtomModifiers> modifiers, Set<Operator> operators) {
		for (Operator o : operators) {
			if (o.getEffect() instanceof ConditionalEffect) {
				System.err.println("ConditionalEffect not supported by regressionTable");
			} else if (o.getEffect() instanceof DisjunctiveEffect) {
				System.err.println("DisjunctiveEffect not supported by regressionTable");
			}

			// Only the direct sub-effects of each operator's effect are recorded, and the atom
			// they set must be a key of the alphabet map for modifiers.get to find its entry.
			for (Effect e : o.getEffect().getSubEffects()) {
				if (e instanceof PositiveAtomicEffect) {
					modifiers.get(((PositiveAtomicEffect) e).getProposition()).positive.add(o);
				} else if (e instanceof NegativeAtomicEffect) {
					modifiers.get(((NegativeAtomicEffect) e).getProposition()).negative.add(o);
				} else {
					System.err.println(e.getClass() + " not supported by regressionTable");
				}
			}
		}

	}

	private void buildRegressions(Map<Proposition, AtomModifiers> modifiers) {
		base = new Circuit();
		for (Entry<Proposition, AtomModifiers> e : modifiers.entrySet()) {
			// The node for atom p is (p ∧ ¬n1 ∧ ¬n2 …) ∨ s1 ∨ s2 …, where the n are the
			// preconditions of operators clearing p and the s those of operators setting p. So p
			// holds afterwards if a setter applies, or if p held and no clearer applies. For
			// example, one setter with precondition q and no clearer gives p ∨ q.
			CircuitNode negConditions = null;
			for (Operator o : e.getValue().negative) {
				if (negConditions == null) {
					negConditions = base.getNegation(CircuitBuilder.FormulaToNode(o.getCondition().getRefersTo(), base));
				} else {
					negConditions = base.getConjunction(negConditions,
							base.getNegation(CircuitBuilder.FormulaToNode(o.getCondition().getRefersTo(), base)));
				}
			}

			CircuitNode posConditions = null;
			for (Operator o : e.getValue().positive) {
				if (posConditions == null) {
					posConditions = CircuitBuilder.FormulaToNode(o.getCondition().getRefersTo(), base);
				} else {
					posConditions = base.getDisjunction(posConditions, CircuitBuilder
							.FormulaToNode(o.getCondition().getRefersTo(), base));
				}
			}
			CircuitNode root = base.getLeaf(e.getKey().toString());

			if (negConditions != null) {
				root = base.getConjunction(root, negConditions);
			}
			if (posConditions != null) {
				root = base.getDisjunction(root, posConditions);
			}
			equalities.put(e.getKey().toString(), root);

		}
		// Simplification works on the circuit root, so each node is made root, simplified, and the
		// possibly new root is stored back. A put on an existing key only replaces the value, so
		// the iteration stays valid.
		for (Entry<String, CircuitNode> e : equalities.entrySet()) {
			base.setRoot(e.getValue());
			if (performSimplification) {
				base.trivialSimplify();
			}
			equalities.put(e.getKey(), base.getRoot());
		}
		base.setRoot(null);
	}

	/**
	 * The gate maps of all equalities are merged into one map; a key produced for several
	 * equalities keeps the value from the last one.
	 */
	public Map<Proposition, Gate> toTseitin() {
		Map<Proposition, Gate> tseitin = new LinkedHashMap<Proposition, Gate>();
		for (Entry<String, CircuitNode> e : equalities.entrySet()) {
			base.setRoot(e.getValue());
			tseitin.putAll(base.toTseitin());
		}
		return tseitin;
	}

	public Leaf getLeaf(Proposition p) {
		return base.getLeaf(p);
	}

	public Leaf getLeaf(String p) {
		return base.getLeaf(p);
	}

	public Alphabet getAlphabet() {
		return base.getAlphabet();
	}

	private class AtomModifiers {
		protected Set<Operator> positive = new LinkedHashSet<Operator>();
		protected Set<Operator> negative = new LinkedHashSet<Operator>();
	}

	public void updateToRegress(int steps) {
		this.equalities = regress(steps);
	}

	/**
	 * Each step copies every current node into a fresh circuit and replaces its leaves by the
	 * equalities from getEqualities. After k steps, an atom's node is stated over the state k
	 * steps earlier. With steps 0 the result is null, and only updateToRegress stores the result.
	 */
	public Map<String, CircuitNode> regress(int steps) {
		Map<String, CircuitNode> eqOld = getEqualities();
		Map<String, CircuitNode> retEq = null;
		for (int i = 0; i < steps; i++) {
			retEq = new HashMap<String, CircuitNode>();
			for (Entry<String, CircuitNode> e : eqOld.entrySet()) {
				Circuit base = new Circuit();
				base.setRoot(CircuitBuilder.getNewNodeFromNode(e.getValue(), base));
				base.replaceLeaves(getEqualities());
				base.trivialSimplify();
				retEq.put(e.getKey(), base.getRoot());
			}
			eqOld = retEq;
		}
		return retEq;
	}

	/**
	 * Whether trivial simplifications shall be performed for equations..
	 */
	public static boolean performSimplification = true;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Entry<String, CircuitNode> e : getEqualities().entrySet()) {
			sb.append(e.getKey() + " = " + e.getValue() + "\n");
		}
		return sb.toString();
	}

	public String getDetails() {
		String out = "";
		out += "Equalities: " + getEqualities().size();

		int maxL = 0;
		int maxG = 0;
		int minL = Integer.MAX_VALUE;
		int minG = Integer.MAX_VALUE;
		float avgL = 0;
		float avgG = 0;

		for (Entry<String, CircuitNode> e : getEqualities().entrySet()) {
			// Leaves and gates are counted over the nodes reachable from each equality. With no
			// equalities, the averages divide zero by zero and become NaN, and the minimums stay
			// at Integer.MAX_VALUE.
			Set<CircuitNode> cR = Circuit.getReachableNodes(e.getValue());
			int leafs = 0;
			int gates = 0;
			for (CircuitNode c : cR) {
				if (c instanceof Gate) {
					gates++;
				} else {
					leafs++;
				}
			}

			if (gates > maxG)
				maxG = gates;
			if (gates < minG)
				minG = gates;
			if (leafs > maxL)
				maxL = leafs;
			if (leafs < minL)
				minL = leafs;
			avgG += gates;
			avgL += leafs;

		}
		avgG = avgG / getEqualities().size();
		avgL = avgL / getEqualities().size();

		out += "\n";
		out += "Gates Min: " + minG + " Max: " + maxG + " avg: " + avgG + "\n";
		out += "Leaves Min: " + minL + " Max: " + maxL + " avg: " + avgL + "\n";

		return out;
	}

}
