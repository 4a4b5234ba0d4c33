/*
 * Effect whose parts all apply together, kept flat: adding another conjunction splices in its
 * parts instead of nesting it. Equality ignores order, and clone copies each part.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConjunctiveEffect extends Effect{
	
	List<Effect> subEffects = new ArrayList<Effect>();
	
	public ConjunctiveEffect(){};

	public ConjunctiveEffect(Effect e){
		addConjunct(e);
	}
	
	public ConjunctiveEffect(Effect e1, Effect e2){
		addConjunct(e1);
		addConjunct(e2);
	}

	/**
	 * Flattening one level is enough because addConjunct never stores a ConjunctiveEffect
	 * directly; for example, adding (a & b) to (c) gives (c & a & b).
	 */
	public void addConjunct(Effect e){
		if(e instanceof ConjunctiveEffect){
			subEffects.addAll(e.getSubEffects());
		}else{
			subEffects.add(e);
		}
	}

	@Override
	public Set<Proposition> getPropositions() {
		// The first part's set becomes the accumulator, and the other parts' propositions are
		// added into it.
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
			s +=  e + " & ";
		// Cuts the trailing " & " separator, which is three characters long.
		s = s.substring(0, s.length() - 3);
		s += ")";
		return s;
	}


	public List<Effect> getSubEffects() {
		return new ArrayList<Effect>(subEffects);
	}


	public boolean equals(Object o) {
		if(o instanceof ConjunctiveEffect)
			if( ((ConjunctiveEffect)o).subEffects.containsAll(subEffects) )
				if( subEffects.containsAll( ((ConjunctiveEffect)o).subEffects ) )
					return true;
		return false;
	}


	public Object clone() {
		ConjunctiveEffect ce = new ConjunctiveEffect();
		for(Effect e : subEffects)
			ce.addConjunct((Effect)e.clone());
		return ce;
	}
	
	
	
}
