package valleza.planning.sat.circuit;

/**
 *  Possible boolean circuit gate types.
 *
 */
public enum GateType {

	/** AND operator */
	AND, 
	
	/** OR operator */
	OR, 
	
	/** NOT operator */
	NOT
	
}
