/*
 * Atomic effect that makes its proposition true; it prints as the bare proposition.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;

public class PositiveAtomicEffect extends AtomicEffect {

	public PositiveAtomicEffect(Proposition p) {
		super(p);
	}
	
	public boolean equals(Object o){
		if(o instanceof PositiveAtomicEffect)
			if(((AtomicEffect)o).p.equals(p))
				return true;
		return false;
	}

	public Object clone() {
		// The copy shares the same Proposition object.
		return new PositiveAtomicEffect(p);
	}

}
