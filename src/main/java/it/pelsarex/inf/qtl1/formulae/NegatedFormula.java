package it.pelsarex.inf.qtl1.formulae;

/**
 * The negation of its only subformula.
 */
public class NegatedFormula extends Formula {

	private static final long serialVersionUID = 1L;

	public NegatedFormula(Formula f) {
		subFormulae.add(f);
	}
}
