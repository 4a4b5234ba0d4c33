/*
 * Constant term modelled as a Function of arity zero with the given name.
 */
package it.pelsarex.inf.qtl1.terms;

public class Constant extends Function {

	public Constant(String name) {
		super(name, 0 /* arity is 0 */);
	}

}
