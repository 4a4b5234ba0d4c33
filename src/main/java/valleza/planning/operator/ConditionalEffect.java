/*
 * Effect that applies an inner effect only when a condition holds. It reports the propositions of
 * both, exposes the inner effect as its only sub-effect, and prints as ( condition |> effect ).
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ConditionalEffect extends Effect{
	Condition condition;
	Effect effect;
	
	public ConditionalEffect(Condition c, Effect e){
		condition = c;
		effect = e;
	}
	
	
	public Condition getCondition(){
		return condition;
	}

	@Override
	public Set<Proposition> getPropositions() {
		// A TreeSet keeps the propositions sorted, so Proposition must be Comparable or the first
		// add throws ClassCastException.
		Set<Proposition> set = new TreeSet<Proposition>();
		set.addAll(condition.refersTo.getPropositions());
		set.addAll(effect.getPropositions());
		return set;
	}


	public List<Effect> getSubEffects() {
		List<Effect> sub = new ArrayList<Effect>();
		sub.add( effect );
		return sub;
	}
	
	public String toString(){
		return "( "+condition + " |> " + effect + " )";
	}


	public boolean equals(Object o) {
		if(o instanceof ConditionalEffect)
			if(((ConditionalEffect)o).condition.equals(condition))
				if(((ConditionalEffect)o).effect.equals(effect))
					return true;
		return false;
	}


	public Object clone() {
		
		// Any exception from cloning or rebuilding the condition is printed, and the method then
		// returns null.
		try {
			return new ConditionalEffect(new Condition((Formula)condition.refersTo.clone()), (Effect)effect.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
