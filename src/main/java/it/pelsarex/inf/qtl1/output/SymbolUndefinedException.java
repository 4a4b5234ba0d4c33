package it.pelsarex.inf.qtl1.output;

/**
 * This exception will be thrown if a non-existent entry is accessed in the symbol map object.
 * the given symbolName will be included in the exception message.
 */
public class SymbolUndefinedException extends Exception {

	private static final long serialVersionUID = 1L;

	public SymbolUndefinedException(String symbolName){
		// For symbolName "AND" the message reads "Symbol for AND undefined."; a null name prints
		// as "null".
		super(new StringBuilder("Symbol for ").append(symbolName).append(" undefined.").toString());
	}
}
