package it.pelsarex.inf.qtl1.encoder;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;

/**
 * Encodes a number as a conjunction of literals, one per bit.
 */
public class BinaryEncoder {

	/**
	 * prefix_i is bit bits-1-i of value, read as unsigned: prefix_0 is the most significant. A
	 * bit set gives the proposition, a bit clear its negation.
	 */
	public static ConjunctiveFormula BinaryPropositionalValue(int value, String prefix, int bits, Alphabet a) throws Exception {
		ConjunctiveFormula f = new ConjunctiveFormula();
		for (int i = 0; i < bits; i++) {
			Proposition p = a.get(prefix + "_" + i);
			if (p == null)
				throw new Exception(prefix + "_" + i + " not part of the alphabet");
			if (((value >>> (bits - 1 - i)) & 1) == 1)
				f.addConjunct(p);
			else
				f.addConjunct(p.getNegated());
		}
		return f;
	}
}
