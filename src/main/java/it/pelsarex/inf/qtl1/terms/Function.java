/*
 * A term with a name and the number of its arguments.
 */
package it.pelsarex.inf.qtl1.terms;

public class Function extends Term {

	protected int arity;

	public Function(String name, int arity) {
		super(name);
		this.arity = arity;
	}
}
