package it.pelsarex.inf.qtl1.atoms;

import it.pelsarex.inf.qtl1.formulae.Formula;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An atom, known by its name: two propositions of the same name are equal.
 */
public class Proposition extends Formula implements Comparable<Proposition> {

	private static final long serialVersionUID = 1L;

	protected String name;
	/** The DIMACS number its Alphabet gave it, 0 before that. */
	protected int id = 0;

	public Proposition(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public Set<Proposition> getPropositions() {
		Set<Proposition> set = new LinkedHashSet<Proposition>();
		set.add(this);
		return set;
	}

	/**
	 * The atom itself unless cloneAtoms is set.
	 */
	@Override
	public Object clone() {
		if (cloneAtoms)
			return super.clone();
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Proposition && ((Proposition) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public int compareTo(Proposition p) {
		return name.compareTo(p.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
