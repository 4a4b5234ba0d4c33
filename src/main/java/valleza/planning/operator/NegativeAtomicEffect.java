/*
 * Atomic effect that makes its proposition false and prints it with a leading "!".
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;

public class NegativeAtomicEffect extends AtomicEffect {

	public NegativeAtomicEffect(Proposition p) {
		super(p);
	}
	
	public String toString(){
		return "!"+p.toString();
	}
	
	public boolean equals(Object o){
		// A PositiveAtomicEffect on the same proposition never equals this one.
		if(o instanceof NegativeAtomicEffect)
			if(((AtomicEffect)o).p.equals(p))
				return true;
		return false;
	}

	public Object clone() {
		return new NegativeAtomicEffect(p);
	}

}
