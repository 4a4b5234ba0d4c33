/*
 * Base of the effect tree. Each subclass lists its propositions and its direct children, and from
 * those two this class checks validity against an alphabet and counts conditional effects.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;

import java.util.List;
import java.util.Set;

public abstract class Effect {

	public abstract Set<Proposition> getPropositions();
	public abstract List<Effect> getSubEffects();

	/**
	 * Returns false at the first proposition missing from the alphabet, after printing it to
	 * standard error.
	 */
	public boolean valid(Alphabet a){
		for(Proposition p: getPropositions())
			if(!a.contains(p)){
				System.err.println(p+" not part of the alphabet");
				return false;
			}
		return true;
	}
	
	/**
	 * Recurses through the sub-effects; for (x & (a |> b) & (c |> d)) the result is 2.
	 */
	public int countCE(){
		int i = 0;
		for(Effect sub: getSubEffects())
			i += sub.countCE();
		if(this instanceof ConditionalEffect)
			i++;
		return i;
	}
	
	public abstract Object clone();
	public abstract boolean equals(Object o);
	
}
