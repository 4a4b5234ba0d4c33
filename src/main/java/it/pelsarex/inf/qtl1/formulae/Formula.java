package it.pelsarex.inf.qtl1.formulae;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.output.NuSMVFormat;
import it.pelsarex.inf.qtl1.output.SymbolUndefinedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A formula with an ordered list of subformulae; atoms have none.
 */
public abstract class Formula implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** getSubFormulae gives the formula's own list instead of a copy. */
	public static boolean returnRealSubformulae = false;
	/** clone copies the atoms too instead of sharing them. */
	public static boolean cloneAtoms = true;
	/** A subformula equal to one already there is not added again. */
	public static boolean removeDuplicates = true;

	protected List<Formula> subFormulae = new ArrayList<Formula>();

	public static Map<String, Boolean> getFlags() {
		Map<String, Boolean> flags = new HashMap<String, Boolean>();
		flags.put("returnRealSubformulae", returnRealSubformulae);
		flags.put("cloneAtoms", cloneAtoms);
		flags.put("removeDuplicates", removeDuplicates);
		return flags;
	}

	public static void setFlags(Map<String, Boolean> flags) {
		returnRealSubformulae = flags.get("returnRealSubformulae");
		cloneAtoms = flags.get("cloneAtoms");
		removeDuplicates = flags.get("removeDuplicates");
	}

	public List<Formula> getSubFormulae() {
		if (returnRealSubformulae)
			return subFormulae;
		return new ArrayList<Formula>(subFormulae);
	}

	/**
	 * Adds f as a subformula; a formula of this same kind gives its subformulae instead (one
	 * level), so (a & b) added to (c) gives (c & a & b).
	 */
	protected void addSubFormula(Formula f) {
		if (f.getClass() == getClass()) {
			for (Formula s : f.subFormulae)
				addOne(s);
		} else {
			addOne(f);
		}
	}

	private void addOne(Formula f) {
		if (!removeDuplicates || !subFormulae.contains(f))
			subFormulae.add(f);
	}

	public NegatedFormula getNegated() {
		return new NegatedFormula(this);
	}

	public boolean isPropositional() {
		return true;
	}

	public boolean isTop() {
		return false;
	}

	public boolean isBot() {
		return false;
	}

	/**
	 * The distinct atoms of the formula, in the order met.
	 */
	public Set<Proposition> getPropositions() {
		Set<Proposition> set = new LinkedHashSet<Proposition>();
		for (Formula s : subFormulae)
			set.addAll(s.getPropositions());
		return set;
	}

	/**
	 * A deep copy; atoms are copied only while cloneAtoms is set.
	 */
	@Override
	public Object clone() {
		try {
			Formula f = (Formula) super.clone();
			f.subFormulae = new ArrayList<Formula>(subFormulae.size());
			for (Formula s : subFormulae)
				f.subFormulae.add((Formula) s.clone());
			return f;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Formula) o).subFormulae.equals(subFormulae);
	}

	@Override
	public int hashCode() {
		return 31 * getClass().getName().hashCode() + subFormulae.hashCode();
	}

	/**
	 * Printed in the NuSMV syntax, e.g. (a & !b).
	 */
	@Override
	public String toString() {
		try {
			return new NuSMVFormat().format(this);
		} catch (SymbolUndefinedException e) {
			return e.getMessage();
		}
	}
}
