package it.pelsarex.inf.qtl1.formulae;

/**
 * lhs <-> rhs; the subformulae are [lhs, rhs].
 */
public class BimplicationFormula extends Formula {

	private static final long serialVersionUID = 1L;

	public BimplicationFormula(Formula lhs, Formula rhs) {
		subFormulae.add(lhs);
		subFormulae.add(rhs);
	}
}
