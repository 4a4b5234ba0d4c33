package it.pelsarex.inf.qtl1.output;

/**
 * This enum contains the possible types of symbols that can be printed.
 * 
 *  - the INFIX type represents binary operators like '->' in implications
 *  - the PREFIX type represents unary operators like the negation '&not;' or temporal modalities like next '©'
 *  - the POSTFIX type represents e.g. a conjunction of n successive next operators, where n may vary during 
 *    the conversion into ASCII or LatexMath and may be needed at the end of the generated representation.  		
 * 
 */
public enum OutputSymbolType {
	/**
	 * Tells the printer where a symbol sits relative to its operands.
	 */
	INFIX /* binary e.g. and, or etc. */,
	PREFIX /* e.g. unary operators like !, modalities etc. */,
	/**
	 * Emitted after the operand it applies to, not before it.
	 */
	POSTFIX /* e.g. multiple next */
	}
