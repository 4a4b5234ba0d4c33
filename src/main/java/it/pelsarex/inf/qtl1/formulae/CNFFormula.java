package it.pelsarex.inf.qtl1.formulae;

import it.pelsarex.inf.qtl1.atoms.Proposition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A formula equivalent to the given one in conjunctive normal form: its subformulae are the
 * clauses, disjunctions of literals. Top and Bot are simplified away, so a formula that always
 * holds has no clause and one that never holds has an empty clause.
 */
public class CNFFormula extends ConjunctiveFormula {

	private static final long serialVersionUID = 1L;

	public CNFFormula(Formula f) {
		for (Set<Formula> clause : clauses(f, false)) {
			DisjunctiveFormula d = new DisjunctiveFormula();
			for (Formula l : clause)
				d.addDisjunct(l);
			subFormulae.add(d);
		}
	}

	/**
	 * The clauses of f, or of its negation when negated is set. An empty list holds.
	 */
	@SuppressWarnings("unchecked")
	private static List<Set<Formula>> clauses(Formula f, boolean negated) {
		List<Formula> sub = f.subFormulae;
		boolean and = f instanceof ConjunctiveFormula;
		if (f instanceof Proposition) {
			List<Set<Formula>> res = new ArrayList<Set<Formula>>();
			if (f.isTop() || f.isBot()) {
				// a constant that holds has no clause, one that fails an empty one
				if (f.isTop() == negated)
					res.add(new LinkedHashSet<Formula>());
			} else {
				Set<Formula> clause = new LinkedHashSet<Formula>();
				clause.add(negated ? f.getNegated() : f);
				res.add(clause);
			}
			return res;
		} else if (f instanceof NegatedFormula) {
			return clauses(sub.get(0), !negated);
		} else if (and || f instanceof DisjunctiveFormula) {
			List<List<Set<Formula>>> parts = new ArrayList<List<Set<Formula>>>();
			for (Formula s : sub)
				parts.add(clauses(s, negated));
			// a conjunction, or a negated disjunction, joins the clauses of its parts
			if (and != negated)
				return join(parts);
			return distribute(parts);
		} else if (f instanceof ImplicationFormula) {
			// a -> b is !a | b, and !(a -> b) is a & !b
			if (negated)
				return join(Arrays.asList(clauses(sub.get(0), false), clauses(sub.get(1), true)));
			return distribute(Arrays.asList(clauses(sub.get(0), true), clauses(sub.get(1), false)));
		} else if (f instanceof BimplicationFormula) {
			// a <-> b is (!a | b) & (a | !b), and !(a <-> b) is (a | b) & (!a | !b)
			List<Set<Formula>> a = clauses(sub.get(0), false);
			List<Set<Formula>> na = clauses(sub.get(0), true);
			List<Set<Formula>> b = clauses(sub.get(1), false);
			List<Set<Formula>> nb = clauses(sub.get(1), true);
			if (negated)
				return join(Arrays.asList(distribute(Arrays.asList(a, b)), distribute(Arrays.asList(na, nb))));
			return join(Arrays.asList(distribute(Arrays.asList(na, b)), distribute(Arrays.asList(a, nb))));
		}
		throw new IllegalArgumentException("CNF unimplemented for " + f.getClass());
	}

	private static List<Set<Formula>> join(List<List<Set<Formula>>> parts) {
		List<Set<Formula>> res = new ArrayList<Set<Formula>>();
		for (List<Set<Formula>> p : parts)
			res.addAll(p);
		return res;
	}

	/**
	 * The clauses of the disjunction of the parts: one clause for each choice of a clause from
	 * every part, leaving out those that hold, such as (a | !a).
	 */
	private static List<Set<Formula>> distribute(List<List<Set<Formula>>> parts) {
		List<Set<Formula>> res = new ArrayList<Set<Formula>>();
		res.add(new LinkedHashSet<Formula>());
		for (List<Set<Formula>> p : parts) {
			List<Set<Formula>> next = new ArrayList<Set<Formula>>();
			for (Set<Formula> c1 : res)
				for (Set<Formula> c2 : p) {
					Set<Formula> c = new LinkedHashSet<Formula>(c1);
					c.addAll(c2);
					if (!isTautology(c))
						next.add(c);
				}
			res = next;
		}
		return res;
	}

	private static boolean isTautology(Set<Formula> clause) {
		for (Formula l : clause)
			if (l instanceof NegatedFormula && clause.contains(l.subFormulae.get(0)))
				return true;
		return false;
	}

	/**
	 * The numbers of clauses, literals and propositions.
	 */
	public String getStats() {
		int literals = 0;
		for (Formula c : subFormulae)
			literals += c.subFormulae.size();
		return "Clauses: " + subFormulae.size() + " Literals: " + literals + " Propositions: " + getPropositions().size();
	}
}
