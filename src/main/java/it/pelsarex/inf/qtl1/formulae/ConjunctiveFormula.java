package it.pelsarex.inf.qtl1.formulae;

import it.pelsarex.inf.qtl1.atoms.Proposition;

/**
 * The conjunction of its subformulae; an empty conjunction holds.
 */
public class ConjunctiveFormula extends Formula {

	private static final long serialVersionUID = 1L;

	public ConjunctiveFormula() {
	}

	public ConjunctiveFormula(Formula f1, Formula f2) {
		addConjunct(f1);
		addConjunct(f2);
	}

	/**
	 * A formula that always holds and names p: (p | !p).
	 */
	public static ConjunctiveFormula top(Proposition p) {
		ConjunctiveFormula f = new ConjunctiveFormula();
		f.addConjunct(new DisjunctiveFormula(p, p.getNegated()));
		return f;
	}

	public void addConjunct(Formula f) {
		addSubFormula(f);
	}

	public void add(Formula f) {
		addSubFormula(f);
	}
}
