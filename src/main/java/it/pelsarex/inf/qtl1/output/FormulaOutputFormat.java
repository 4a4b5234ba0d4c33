/*
 * Prints a formula tree as text using a table of symbols. setSymbol or setDefault must fill that
 * table before format is called, because format looks each connective up through getSymbol, which
 * throws SymbolUndefinedException for a missing name. format recurses over the subformulae. It
 * checks for constants first, then atoms, then picks the connective name from the formula's class.
 * It places the symbol before, between or after the operands according to the type stored under
 * that name.
 */
package it.pelsarex.inf.qtl1.output;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.BimplicationFormula;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;
import it.pelsarex.inf.qtl1.formulae.ImplicationFormula;
import it.pelsarex.inf.qtl1.formulae.NegatedFormula;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the name of each symbol (AND, OR, NOT, IMPLIES, IFF, TRUE, FALSE) to the text printed for
 * it and its type, and prints formulae with them.
 */
public class FormulaOutputFormat {

	/**
	 * Both maps are keyed by the same symbol name and are filled together by setSymbol, so a name
	 * found in symbols also has a type.
	 */
	private Map<String, String> symbols = new HashMap<String, String>();
	private Map<String, OutputSymbolType> types = new HashMap<String, OutputSymbolType>();

	public void setSymbol(String name, String symbol, OutputSymbolType type) {
		symbols.put(name, symbol);
		types.put(name, type);
	}

	/**
	 * Plain ASCII symbols, as NuSMV writes them.
	 */
	public void setDefault() {
		setSymbol("AND", "&", OutputSymbolType.INFIX);
		setSymbol("OR", "|", OutputSymbolType.INFIX);
		setSymbol("NOT", "!", OutputSymbolType.PREFIX);
		setSymbol("IMPLIES", "->", OutputSymbolType.INFIX);
		setSymbol("IFF", "<->", OutputSymbolType.INFIX);
		setSymbol("TRUE", "TRUE", OutputSymbolType.PREFIX);
		setSymbol("FALSE", "FALSE", OutputSymbolType.PREFIX);
	}

	public String getSymbol(String name) throws SymbolUndefinedException {
		String s = symbols.get(name);
		if (s == null)
			throw new SymbolUndefinedException(name);
		return s;
	}

	/**
	 * Compound subformulae other than negations are put in parentheses; propositions print by
	 * name.
	 */
	public String format(Formula f) throws SymbolUndefinedException {
		// Top and Bot are Propositions, so the constants must be tested before the atom case, or
		// they would print by their names top and bot.
		if (f.isTop())
			return getSymbol("TRUE");
		if (f.isBot())
			return getSymbol("FALSE");
		if (f instanceof Proposition)
			return f.toString();
		String name;
		if (f instanceof ConjunctiveFormula)
			name = "AND";
		else if (f instanceof DisjunctiveFormula)
			name = "OR";
		else if (f instanceof NegatedFormula)
			name = "NOT";
		else if (f instanceof ImplicationFormula)
			name = "IMPLIES";
		else if (f instanceof BimplicationFormula)
			name = "IFF";
		else
			throw new SymbolUndefinedException(f.getClass().getSimpleName());
		String symbol = getSymbol(name);
		StringBuilder sb = new StringBuilder();
		// For (a & !b) -> c, the conjunction operand is wrapped in parentheses, while the negation
		// and the atom are printed bare.
		for (Formula s : f.getSubFormulae()) {
			String sub = format(s);
			if (!(s instanceof Proposition || s instanceof NegatedFormula))
				sub = "(" + sub + ")";
			// The infix separator goes only before the second and later operands, so a, b, c print
			// as a & b & c, and a single operand prints with no symbol.
			if (types.get(name) == OutputSymbolType.INFIX && sb.length() != 0)
				sb.append(" " + symbol + " ");
			sb.append(sub);
		}
		// A prefix symbol is written once before all operands, as in !a. A type that is none of
		// the three returns the operands without the symbol.
		if (types.get(name) == OutputSymbolType.PREFIX)
			return symbol + sb;
		if (types.get(name) == OutputSymbolType.POSTFIX)
			return sb + symbol;
		return sb.toString();
	}
}
