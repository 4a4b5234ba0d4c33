/*
 * Holds one quantifier block of integer variables, flagged as universal or existential, and prints
 * it in QDIMACS prefix style. The factory methods only set the flag, and the list reference is
 * stored as given.
 */
package valleza.dimacs;

import java.util.List;

public class QuantifierSet {

	boolean universal;
	List<Integer> variables;

	public QuantifierSet(boolean universal, List<Integer> variables) {
		this.variables = variables;
		this.universal = universal;
	}

	public static QuantifierSet getExistentialSet(List<Integer> vars) {
		return new QuantifierSet(false, vars);
	}

	public static QuantifierSet getUniversalSet(List<Integer> vars) {
		return new QuantifierSet(true, vars);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		if (universal)
			sb.append("a ");
		else
			sb.append("e ");

		for (Integer i : variables)
			sb.append(i + " ");

		return sb.toString();
	}
}
