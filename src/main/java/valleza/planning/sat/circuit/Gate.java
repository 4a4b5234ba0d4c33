package valleza.planning.sat.circuit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class represents a gate in a boolean circuit.
 * 
 *
 */
public class Gate extends CircuitNode {

	private static final long serialVersionUID = 5350973483555623311L;

	/** The type of this gate (AND/OR/NOT) */
	GateType type;
	
	/** The children of this gate (order matters) */
	List<CircuitNode> childs;

	private int id;
	String eqName = null;
	
	/**
	 * Construct a gate of a specified type and a list of children
	 * @param type the gate type
	 * @param nodes the children
	 */
	protected Gate(GateType type, List<CircuitNode> nodes) {
		// The list is stored as given, so later changes to it by the caller change this gate's
		// children.
		this.childs = nodes;
		this.type = type;
	}
	
	/**
	 * Construct a gate of a specified type and a list of children
	 * @param type the gate type
	 * @param nodes the children
	 */
	protected Gate(GateType type, CircuitNode... nodes) {
		this.type = type;
		this.childs = new ArrayList<CircuitNode>(nodes.length);
		for (CircuitNode n : nodes) { this.childs.add(n);}
	}
	
	/**
	 * @return the name associated to formulas equivalent to this gate
	 */
	public String getEQName() {
		if (this.eqName == null) {
			// Built once from the id on first call, e.g. id 7 gives "EQ_7"; a later setID does not
			// change the stored name.
			this.eqName = "EQ_" + id;
		}
		return this.eqName;
	}
	
	@Override
	public int getID() {
		return id;
	}

	/**
	 * Set a unique id for this gate.
	 * @param ID the ID to set for this gate
	 */
	public void setID(int ID) {
		this.id = ID;
	}

	/**
	 * Get the first child of this gate
	 * @return the first child of this gate
	 */
	protected CircuitNode getFirstChild() {
		return childs.get(0);
	}

	
	@Override
	public String toString() {
		if (type == GateType.NOT) 
			return type.toString() + getFirstChild();
		
		StringBuilder sb = new StringBuilder();
		Iterator<CircuitNode> it = childs.iterator();
		CircuitNode n;
		// A gate with no children makes the first next() throw, which the catch below turns into
		// "(TYPE)".
		try {
			n	= it.next();
			sb.append("( ");
			sb.append(n.toString());
			while (it.hasNext()) {
				n	= it.next();
				sb.append(" " + type + " ");
				sb.append(n.toString());
			}
			sb.append(" )");
		} catch (NoSuchElementException ex) {
			// A gate without children: only its type is printed
			return "(" + this.type + ")";
		}
			
		return sb.toString();
	}
	
	private int hashCode = 0;
	
	@Override
	public int hashCode() {
		// Zero marks "not yet computed", so a gate whose real hash is 0 recomputes on every call.
		// The cached value stays stale after children change until recomputeHashCode runs.
		if (hashCode == 0) {
			recomputeHashCode();
		}
		return hashCode;
	}
	
	/* Recompute the hashcode of this circuit node,
	 * this is needed when the child of this circuit node are replaced.
	 */
	protected void recomputeHashCode() {
		hashCode = computeHashCode();
	}
	
	private int computeHashCode() {
		// The +1 keeps a NOT apart from a gate over the same child list; AND and OR gates over the
		// same children still hash alike.
		if (type == GateType.NOT) return childs.hashCode() + 1;
		else return childs.hashCode();
	}
	
	@Override 
	public boolean equals(Object obj) {
		if (!(obj instanceof Gate) ||
				!(((Gate)obj).type.equals(type))) return false;
		Gate gobj = (Gate) obj;
		if (gobj.childs.size() != childs.size()) return false;
		for (int i = 0; i < childs.size(); i++) {
			// Children are compared by identity, not equals, so two gates are equal only if they
			// share the very same child objects.
			if (childs.get(i) != gobj.childs.get(i)) return false;
		}
		return true;
	}
	
	public int compareTo(Gate o) {
		return Integer.compare(hashCode(), o.hashCode());
	}
	
}
