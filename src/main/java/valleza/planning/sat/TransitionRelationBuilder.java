/*
 * Builds the sequential tau formula of every operator of a problem over one shared primed alphabet
 * and collects these formulas in a disjunction while timing the work. It then converts the first
 * operator's tau to CNF to print its statistics and text.
 */
package valleza.planning.sat;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.CNFFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;

import java.util.Map;

import valleza.planning.Problem;
import valleza.planning.operator.Operator;

/**
 * This class builds the tau Formula for an Operatorset in a problem
 * 
 * 
 */
public class TransitionRelationBuilder {


	public static Formula getTransitionRelation(Problem problem) {
		return getTransitionRelation(problem, 1300);
	}

	public static Formula getTransitionRelation(Problem problem, int upperbound) {
		DisjunctiveFormula df = new DisjunctiveFormula();
		// These static Formula switches are global settings, so they also affect formulas built
		// elsewhere after this call.
		Formula.returnRealSubformulae = true;
		Formula.cloneAtoms = false;
		Formula.removeDuplicates = false;

		CNFFormula cnf;
		// aStar maps each atom to the atom for its next-state value, which OperatorTau links by a
		// biimplication.
		Map<Proposition, Proposition> aStar = problem.getAlphabet().buildAStar();
		double start = System.currentTimeMillis();
		for (Operator o : problem.getOperators()) {
			df.addDisjunct(OperatorTau.getSequentialTau(o, aStar));
		}
		System.out.println("Execution time:" + (System.currentTimeMillis() - start));
		System.out.println("Alphabet:" + problem.getAlphabet().size());

		cnf = null;
		// only the first operator is converted to CNF
		for (Operator o : problem.getOperators()) {
			cnf = new CNFFormula(OperatorTau.getSequentialTau(o, aStar));
			break;
		}
		System.out.println(cnf.getStats());
		System.out.println(cnf);

		return null;
	}

}
