/*
 * Wraps a propositional formula used as a precondition and checks whether every proposition it
 * mentions belongs to a given alphabet.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.Formula;

public class Condition{
	Formula refersTo;
	
	/**
	 * Any formula that is not propositional throws here, so every Condition object holds a
	 * propositional formula.
	 */
	public Condition(Formula f) throws Exception {
		if(f.isPropositional())
			refersTo = f;
		else
			throw new Exception("Condition must refer to a propositional formula");
	}

	public Formula getRefersTo(){
		return refersTo;
	}
	
	public boolean valid(Alphabet a){
		if(!a.containsAll(refersTo.getPropositions()))
			return false;
		return true;
	}
	
	public String toString(){
		return refersTo.toString();
	}
	
	public boolean equals(Object o){  //update equals for more complex formulas
		if(o instanceof Condition)
			if(((Condition)o).refersTo.equals(refersTo))
				return true;
		return false;
	}
	
}
