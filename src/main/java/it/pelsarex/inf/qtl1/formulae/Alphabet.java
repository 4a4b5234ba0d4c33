package it.pelsarex.inf.qtl1.formulae;

import it.pelsarex.inf.qtl1.atoms.Proposition;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of propositions in the order added. Each member is numbered by its place, counting from
 * 1, which is its DIMACS variable.
 */
public class Alphabet implements Serializable, Iterable<Proposition> {

	private static final long serialVersionUID = 1L;

	private Map<String, Proposition> members = new LinkedHashMap<String, Proposition>();

	/**
	 * Returns false, and numbers nothing, when a member of that name is already there.
	 */
	public boolean add(Proposition p) {
		if (members.containsKey(p.toString()))
			return false;
		p.setId(members.size() + 1);
		members.put(p.toString(), p);
		return true;
	}

	public boolean addAll(Collection<Proposition> c) {
		boolean changed = false;
		for (Proposition p : c)
			changed |= add(p);
		return changed;
	}

	public boolean contains(Proposition p) {
		return members.containsKey(p.toString());
	}

	public boolean containsAll(Collection<Proposition> c) {
		for (Proposition p : c)
			if (!contains(p))
				return false;
		return true;
	}

	public int size() {
		return members.size();
	}

	@Override
	public Iterator<Proposition> iterator() {
		return members.values().iterator();
	}

	/**
	 * The member of that name, or null.
	 */
	public Proposition get(String name) {
		return members.get(name);
	}

	/**
	 * The member of that name, added first when missing.
	 */
	public Proposition getProposition(String name) {
		Proposition p = members.get(name);
		if (p == null) {
			p = new Proposition(name);
			add(p);
		}
		return p;
	}

	/**
	 * Maps each member to a new next-state proposition of its own, named after it with a *.
	 */
	public Map<Proposition, Proposition> buildAStar() {
		Map<Proposition, Proposition> aStar = new LinkedHashMap<Proposition, Proposition>();
		for (Proposition p : members.values())
			aStar.put(p, new Proposition(p + "*"));
		return aStar;
	}

	public Map<Integer, Proposition> getDIMACSPairing() {
		Map<Integer, Proposition> pairing = new HashMap<Integer, Proposition>();
		for (Proposition p : members.values())
			pairing.put(p.getId(), p);
		return pairing;
	}
}
