package it.pelsarex.inf.qtl1.output;

import it.pelsarex.inf.qtl1.formulae.Formula;

/**
 * A document holding one formula, printed with the symbols of a format between an opening and an
 * ending.
 */
public abstract class OutputDocument {

	protected Formula f;
	protected FormulaOutputFormat fmt;

	public OutputDocument(Formula f, FormulaOutputFormat fmt) {
		this.f = f;
		this.fmt = fmt;
	}

	public abstract String getOpening();

	public abstract String getEnding();

	/**
	 * A symbol the format lacks is printed with its stack trace, and its message stands in place
	 * of the formula.
	 */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(getOpening());
		try {
			out.append(fmt.format(f));
		} catch (SymbolUndefinedException ex) {
			out.append(ex.getMessage());
			ex.printStackTrace();
		}
		out.append(getEnding());
		return out.toString();
	}
}
