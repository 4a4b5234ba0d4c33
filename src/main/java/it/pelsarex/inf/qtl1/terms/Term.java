/*
 * A term known by its name, the only state it holds.
 */
package it.pelsarex.inf.qtl1.terms;

public abstract class Term {

	protected String name;

	public Term(String name) {
		this.name = name;
	}
}
