/*
 * Named term whose clone builds a new Variable with the same name.
 */
package it.pelsarex.inf.qtl1.terms;

public class Variable extends Term {

	public Variable(String name){
		super(name);
	}
	
	@Override
	public Object clone() {
		Variable v = new Variable(this.name);
		return v;
	}
}
