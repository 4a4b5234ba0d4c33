/*
 * Wraps a Proposition as a leaf of a boolean circuit. Equality compares both the proposition and
 * the star flag, while hashing and ordering use the proposition alone.
 */
package valleza.planning.sat.circuit;

import it.pelsarex.inf.qtl1.atoms.Proposition;

public class Leaf extends CircuitNode {

	private static final long serialVersionUID = -6069694499630785917L;
	
	Proposition value;
	public boolean star = false;
	public Leaf(Proposition p) {
		this.value = p;
	}
	@Override
	public String toString() {
		return value.toString();
	}
	public int hashCode() {
		return value.hashCode();
	}
		
	public int compareTo(Leaf o) {
		return this.value.compareTo(o.value);
	}
	public boolean equals(Object obj) {
		if (!(obj instanceof Leaf)) return false;
		// Two leaves with the same proposition but different star flags are unequal, yet they
		// still share a hash code.
		if (((Leaf)obj).value.equals(this.value) && ((Leaf)obj).star == this.star) {
			return true;
		} else {
			return false;
		}
	}
}
