/*
 * Computes, for a literal and an effect, the formula under which the effect makes that literal
 * true (positive) or false (negative). getEPC recurses over the effect tree: a conditional effect
 * conjoins its condition with the result for its first sub-effect, a conjunctive effect takes the
 * disjunction of its sub-effects' results, and an atomic effect yields Top or Bot. The two
 * wrappers only fix the polarity flag.
 */
package valleza.planning.sat;

import it.pelsarex.inf.qtl1.atoms.Bot;
import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.atoms.Top;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;

import valleza.planning.operator.AtomicEffect;
import valleza.planning.operator.ConditionalEffect;
import valleza.planning.operator.ConjunctiveEffect;
import valleza.planning.operator.Effect;
import valleza.planning.operator.NegativeAtomicEffect;
import valleza.planning.operator.PositiveAtomicEffect;

/**
 * This class simulates the behavior of the effect propositional contexts
 * 
 * 
 */
public class EPC {

	public static Formula getEPCPositive(Proposition literal, Effect e) {
		return getEPC(literal, e, true);
	}

	public static Formula getEPCNegative(Proposition literal, Effect e) {
		return getEPC(literal, e, false);
	}

	public static Formula getEPC(Proposition literal, Effect e, boolean positive) {
		if (e instanceof ConditionalEffect) {
			ConditionalEffect ce = (ConditionalEffect) e;
			return new ConjunctiveFormula(ce.getCondition().getRefersTo(),
					getEPC(literal, ce.getSubEffects().get(0), positive));
		}
		if (e instanceof ConjunctiveEffect) {
			// Once a sub-effect yields Top, f stops being a DisjunctiveFormula, so later disjuncts
			// are skipped and Top is kept. For example, a ∧ (c ▷ a) with literal a gives Top.
			Formula f = new DisjunctiveFormula();
			for (Effect ne : e.getSubEffects()) {
				Formula epc = getEPC(literal, ne, positive);
				if (epc.isTop()) {
					f = epc;
					continue;
				}
				if (epc.isBot())
					continue;
				if (f instanceof DisjunctiveFormula) {
					((DisjunctiveFormula) f).addDisjunct(epc);
				}
			}
			// A conjunction whose sub-effects all yield Bot, or that has none, yields Bot; a Top
			// that was found is returned as it is.
			if (f instanceof DisjunctiveFormula && f.getSubFormulae().size() == 0)
				return Bot.getStatic();
			return f;
		}

		if (e instanceof AtomicEffect) {

			if (((positive && e instanceof PositiveAtomicEffect) || (!positive && e instanceof NegativeAtomicEffect))
					&& ((AtomicEffect) e).getProposition().equals(literal)) {
				return Top.getStatic();
			} else {
				return Bot.getStatic();
			}
		}

		System.err.println("EPC not implemented for " + e.getClass().toString());
		return null;
	}

}
