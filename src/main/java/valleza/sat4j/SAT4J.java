/*
 * Loads CNF clauses of integer literals into a SAT4J solver and reports the outcome with Minisat's
 * SAT, UNSAT and UNKNOWN codes. The static overloads either create a fresh default solver or use
 * the one given. The Circuit overload passes on the circuit's DIMACS clauses and alphabet size. An
 * instance keeps its own solver for adding blocking clauses.
 */
package valleza.sat4j;

import java.util.List;

import valleza.minisat.Minisat;
import valleza.planning.sat.circuit.Circuit;

import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.IConstr;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.TimeoutException;

public class SAT4J {

	ISolver solver = SolverFactory.newDefault();
	
	public ISolver getSolver() {
		return this.solver;
	}
	
	public IConstr addBlockingLiteral(int literal) throws ContradictionException {
		// Adds the one-literal clause of the negated literal, so later models must set that
		// literal false.
		return this.solver.addBlockingClause(new VecInt(new int[]{-literal}));
	}
	
	public static int solve(List<Integer[]> cnf, int alphabetsize) {
		return solve(cnf, alphabetsize, SolverFactory.newDefault());
	}
	
	/* Returns Minisat.SAT, Minisat.UNSAT, or Minisat.UNKNOWN on timeout */
	public static int solve(List<Integer[]> cnf, int alphabetsize, ISolver solver) {
		// Declares alphabetsize variables before any clause is added.
		solver.newVar(alphabetsize);
		solver.setExpectedNumberOfClauses(cnf.size());
		for(Integer[] c: cnf) {
			VecInt clause = new VecInt(c.length);
			for (Integer literal : c) {
				clause.push(literal);
			}
			try {
				solver.addClause(clause);
			} catch (ContradictionException e) {
				return Minisat.UNSAT;
			}
		}
		
		try {
			if (!solver.isSatisfiable()) return Minisat.UNSAT;
			return Minisat.SAT;
		} catch (TimeoutException e) {
			e.printStackTrace();
			return Minisat.UNKNOWN;
		}
	}
	
	public static int solve(Circuit circ) {
		List<Integer[]> clauses = circ.getDIMACSClauses();
		return SAT4J.solve(clauses, circ.getAlphabetSize());
	}
}
