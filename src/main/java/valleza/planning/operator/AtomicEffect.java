/*
 * Leaf effect that sets or clears a single proposition. The sign comes from the subclass, while
 * this class provides the printing, the one-element proposition set and the empty list of
 * sub-effects.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AtomicEffect extends Effect{
	
	Proposition p;
	
	public AtomicEffect(Proposition p){
		this.p = p;
	}
	
	public String toString()
	{
		return p.toString();
	}

	public Set<Proposition> getPropositions() {
		Set<Proposition> set = new HashSet<Proposition>();
		set.add(p);
		return set;
	}
	
	public Proposition getProposition(){
		return p;
	}


	public List<Effect> getSubEffects() {
		return new ArrayList<Effect>();
	}
}
