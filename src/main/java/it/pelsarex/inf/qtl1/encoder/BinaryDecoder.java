package it.pelsarex.inf.qtl1.encoder;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Formula;

import java.util.List;

/**
 * The inverse of BinaryEncoder.
 */
public class BinaryDecoder {

	/**
	 * Reads the literals named prefix_i: a proposition is a 1 at bit bits-1-i, a negated one or a
	 * missing one a 0.
	 */
	public static int BinaryPropositionalValue(List<Formula> literals, String prefix, int bits) {
		int value = 0;
		for (Formula l : literals) {
			if (l instanceof Proposition && l.toString().startsWith(prefix + "_")) {
				int i = Integer.parseInt(l.toString().substring(prefix.length() + 1));
				value |= 1 << (bits - 1 - i);
			}
		}
		return value;
	}
}
