package valleza.planning.sat.circuit;

import java.io.Serializable;

public class CircuitNode implements Comparable<CircuitNode>,Serializable{
	private static final long serialVersionUID = 8347020471779008445L;

	/**
	 * used by equality determining algorithm 
	 */
	protected long visitedValue;

	/**
	 * A node that is not a Leaf is cast to Gate; any other subclass throws ClassCastException.
	 */
	protected int getID() {
		if (this instanceof Leaf)
			return ((Leaf)this).value.getId();
		return ((Gate) this).getID();
	}

	/**
	 * Every leaf sorts before every gate.
	 */
	@Override
	public int compareTo(CircuitNode o) {
		if (this instanceof Leaf){
			if (o instanceof Gate)
				return -1;
			else //o instanceof Leaf, must be both leaf
				return ((Leaf)this).compareTo((Leaf) o);  
		}else{
			//this Gate
			if (o instanceof Leaf)
				return 1;
			else  // o instanceof Gate, must be both gate
				return ((Gate)this).compareTo((Gate) o);  
		}
	}
}
