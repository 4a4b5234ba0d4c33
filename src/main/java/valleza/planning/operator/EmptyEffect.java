/*
 * Effect that changes nothing: it has no propositions, no sub-effects, and every instance equals
 * every other.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmptyEffect extends Effect{

	@Override
	public Set<Proposition> getPropositions() {
		return new HashSet<Proposition>();
	}

	@Override
	public List<Effect> getSubEffects() {
		return new ArrayList<Effect>();
	}

	/**
	 * All instances are interchangeable, so the type check alone decides equality.
	 */
	public boolean equals(Object o) {
		if(o instanceof EmptyEffect)
			return true;
		return false;
	}

	public Object clone() {
		return new EmptyEffect();
	}

}
