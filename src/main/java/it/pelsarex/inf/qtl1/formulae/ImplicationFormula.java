package it.pelsarex.inf.qtl1.formulae;

/**
 * lhs -> rhs; the subformulae are [lhs, rhs].
 */
public class ImplicationFormula extends Formula {

	private static final long serialVersionUID = 1L;

	public ImplicationFormula(Formula lhs, Formula rhs) {
		subFormulae.add(lhs);
		subFormulae.add(rhs);
	}
}
