package valleza.planning;

//Types of planning problems
public enum Problem_Type {basic,compact,P2,P5,P5SAT}
