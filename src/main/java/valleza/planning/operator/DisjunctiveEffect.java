/*
 * Effect holding alternative effects, stored flat: adding another disjunction copies in its parts
 * instead of nesting it. Its propositions are the union over all alternatives, and equality checks
 * membership both ways, ignoring order.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DisjunctiveEffect extends Effect{
	
	List<Effect> subEffects = new ArrayList<Effect>();
	
	public DisjunctiveEffect(){};

	public DisjunctiveEffect(Effect e){
		addDisjunct(e);
	}
	
	public DisjunctiveEffect(Effect e1, Effect e2){
		addDisjunct(e1);
		addDisjunct(e2);
	}

	/**
	 * Splicing one level suffices because addDisjunct never stores a DisjunctiveEffect directly;
	 * for example, adding (a | b) to (c) yields (c | a | b).
	 */
	public void addDisjunct(Effect e){
		if(e instanceof DisjunctiveEffect){
			subEffects.addAll(e.getSubEffects());
		}else{
			subEffects.add(e);
		}
	}

	@Override
	public Set<Proposition> getPropositions() {
		// The set returned by the first alternative is reused as the accumulator for the rest.
		Set<Proposition> set = null;
		for(Effect e : subEffects){
			if(set == null) 
				set = e.getPropositions();
			else
				set.addAll( e.getPropositions() );
		}
		return set;
	}
	
	public String toString(){
		String s = "(";
		for(Effect e : subEffects)
			s +=  e + " | ";
		// Drops the last " | " separator, which is three characters long.
		s = s.substring(0, s.length() - 3);
		s += ")";
		return s;
	}


	public List<Effect> getSubEffects() {
		return new ArrayList<Effect>(subEffects);
	}


	public boolean equals(Object o) {
		if(o instanceof DisjunctiveEffect)
			if( ((DisjunctiveEffect)o).subEffects.containsAll(subEffects) )
				if( subEffects.containsAll( ((DisjunctiveEffect)o).subEffects ) )
					return true;
		return false;
	}


	public Object clone() {
		DisjunctiveEffect ce = new DisjunctiveEffect();
		for(Effect e : subEffects)
			ce.addDisjunct((Effect)e.clone());
		return ce;
	}
	
	
	
}
