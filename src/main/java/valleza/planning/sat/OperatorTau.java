package valleza.planning.sat;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.atoms.Top;
import it.pelsarex.inf.qtl1.formulae.BimplicationFormula;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;

import java.util.Map;
import java.util.Map.Entry;

import valleza.planning.operator.Effect;
import valleza.planning.operator.Operator;

/**
 * This class provides static methods to obtain a sequential encoding of the
 * tau-Formula for a given operator.
 * 
 * 
 */
public class OperatorTau {

	/**
	 * The operator's precondition is conjoined with the tau of its effect. AStar maps each atom to
	 * its next-state copy.
	 */
	public static Formula getSequentialTau(Operator o, Map<Proposition, Proposition> AStar) {
		return new ConjunctiveFormula(o.getCondition().getRefersTo(),
				getSequentialTau(o.getEffect(), AStar));
	}

	/**
	 * returns tau-Formula with no constraints
	 * 
	 * @param e
	 *            Effect for the operator
	 * @param A
	 *            the increased alphabet
	 * @return the changes and consistency conditions of the effect
	 */
	private static Formula getSequentialTau(Effect e, Map<Proposition, Proposition> A) {
		ConjunctiveFormula changes = new ConjunctiveFormula();

		for (Entry<Proposition, Proposition> entry : A.entrySet()) {
			Proposition aStar = entry.getValue();
			Proposition a = entry.getKey();
			// The next-state copy holds iff the effect makes a true, or a held before and the
			// effect does not make it false.
			DisjunctiveFormula lhs = new DisjunctiveFormula(EPC.getEPC(a, e, true), new ConjunctiveFormula(a, EPC.getEPC(a, e, false).getNegated()));
			BimplicationFormula b = new BimplicationFormula(lhs, aStar);
			// A key equal to Top gets no change constraint.
			if (!a.equals(new Top()))
				changes.addConjunct(b);
		}
		ConjunctiveFormula consistency = new ConjunctiveFormula();
		for (Entry<Proposition, Proposition> a : A.entrySet()) {
			// The effect must never make the same atom both true and false.
			consistency.addConjunct(new ConjunctiveFormula(EPC.getEPC(a.getKey(), e, true), EPC.getEPC(a.getKey(), e, false)).getNegated());
		}

		return new ConjunctiveFormula(changes, consistency);
	}

}
