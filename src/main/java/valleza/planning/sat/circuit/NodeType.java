/*
 * Lists the kinds of circuit node: the three gate types plus a leaf.
 */
package valleza.planning.sat.circuit;

public  enum NodeType { AND, OR, NOT, LEAF };
