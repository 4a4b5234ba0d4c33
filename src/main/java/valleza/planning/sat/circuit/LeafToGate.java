/*
 * Builds the two binary clauses linking a leaf variable to a gate variable, leaf implies gate and
 * gate implies leaf, before the offset is applied.
 */
package valleza.planning.sat.circuit;

public class LeafToGate {
	Integer LeafID;
	Integer GateID;
	
	public LeafToGate(Integer LeafId, Integer GateId) {
		this.LeafID = LeafId;
		this.GateID = GateId;
	}
	
	/**
	 * Clause (-leaf OR gate): a true leaf forces the gate true.
	 */
	public Integer[] getLHSClause(int offset) {
		Integer c[] = new Integer[] {-LeafID, GateID};
		Circuit.addDIMACSOffset(c, offset);
		return c;
	}
	public Integer[] getRHSClause(int offset) {
		// Clause (leaf OR -gate): a true gate forces the leaf true.
		Integer c[] = new Integer[] {LeafID, -GateID};
		Circuit.addDIMACSOffset(c, offset);
		return c;
	}

}
