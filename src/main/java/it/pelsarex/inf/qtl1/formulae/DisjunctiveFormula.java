package it.pelsarex.inf.qtl1.formulae;

/**
 * The disjunction of its subformulae; an empty disjunction does not hold.
 */
public class DisjunctiveFormula extends Formula {

	private static final long serialVersionUID = 1L;

	public DisjunctiveFormula() {
	}

	public DisjunctiveFormula(Formula f1, Formula f2) {
		addDisjunct(f1);
		addDisjunct(f2);
	}

	public void addDisjunct(Formula f) {
		addSubFormula(f);
	}

	public void add(Formula f) {
		addSubFormula(f);
	}
}
