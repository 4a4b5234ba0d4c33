/*
 * Checks the planning layer on three propositions x, y and c from one alphabet. The tests turn
 * operators into transition formulae and decide them with SAT4J, print a small problem as PDDL
 * with and without splitting its conditional effects, build a transition relation while capturing
 * what it prints, and read a MiniSat model back from a DIMACS file. JUnit 3 runs each test method
 * on a new instance, so each test starts with its own alphabet.
 */
package valleza.tests;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;

import junit.framework.TestCase;

import valleza.minisat.Minisat;
import valleza.planning.PDDLDocument;
import valleza.planning.Problem;
import valleza.planning.operator.AtomicEffect;
import valleza.planning.operator.Condition;
import valleza.planning.operator.ConditionalEffect;
import valleza.planning.operator.ConjunctiveEffect;
import valleza.planning.operator.NegativeAtomicEffect;
import valleza.planning.operator.Operator;
import valleza.planning.operator.PositiveAtomicEffect;
import valleza.planning.sat.OperatorTau;
import valleza.planning.sat.TransitionRelationBuilder;
import valleza.planning.sat.circuit.Circuit;
import valleza.planning.sat.circuit.CircuitBuilder;
import valleza.sat4j.SAT4J;

/**
 * Operators as transition formulae, PDDL, and MiniSat models.
 */
public class TestPlanning extends TestCase {

	Alphabet a = new Alphabet();
	Proposition x = a.getProposition("x");
	Proposition y = a.getProposition("y");
	Proposition c = a.getProposition("c");

	/**
	 * Converts the formula to a circuit for SAT4J, and the result is compared with the Minisat SAT
	 * and UNSAT codes.
	 */
	static int solve(Formula f) {
		return SAT4J.solve(CircuitBuilder.FormulaToCircuit(f));
	}

	/**
	 * <x, (y & !x)> sets y and clears x.
	 */
	public void testTauOfConjunctiveEffect() throws Exception {
		Operator o = new Operator(new Condition(x), new ConjunctiveEffect(new PositiveAtomicEffect(y), new NegativeAtomicEffect(x)), a);
		// aStar maps each proposition to its next-state copy, so tau links the current and next
		// values of x, y and c.
		Map<Proposition, Proposition> aStar = a.buildAStar();
		Formula tau = OperatorTau.getSequentialTau(o, aStar);
		assertEquals(Minisat.SAT, solve(tau));
		// Adding y' false makes tau unsatisfiable, so tau forces y to be true after the step; the
		// next line shows in the same way that x is cleared.
		assertEquals(Minisat.UNSAT, solve(new ConjunctiveFormula(tau, aStar.get(y).getNegated())));
		assertEquals(Minisat.UNSAT, solve(new ConjunctiveFormula(tau, aStar.get(x))));
		// c is left as it was
		assertEquals(Minisat.UNSAT, solve(new ConjunctiveFormula(tau, new ConjunctiveFormula(c, aStar.get(c).getNegated()))));
	}

	/**
	 * <y, (x & (x |> c))>, from x to the goal c.
	 */
	Problem conditionalProblem() throws Exception {
		Problem p = new Problem(a);
		p.addOperator(new Operator("o", new Condition(y), new ConjunctiveEffect(new PositiveAtomicEffect(x), new ConditionalEffect(new Condition(x), new PositiveAtomicEffect(c))), a));
		HashSet<AtomicEffect> init = new HashSet<AtomicEffect>();
		init.add(new PositiveAtomicEffect(x));
		// y starts false, so o's precondition does not hold in the initial state.
		init.add(new NegativeAtomicEffect(y));
		p.setInitialState(init);
		p.setGoalState(new Condition(c));
		return p;
	}

	public void testPDDL() throws Exception {
		String pddl = new PDDLDocument(conditionalProblem()).getOutput();
		assertTrue(pddl.startsWith("(define (domain networkProblem)\n (:requirements :disjunctive-preconditions )\n (:predicates (x) (y) (c) )\n"));
		assertTrue(pddl.contains(" (:action o\n\n  :precondition (y ) \n  :effect (and (x ) (when (x )  (c ) ) ) \n"));
		// Only the positive fact x appears in :init; the false y is not written.
		assertTrue(pddl.endsWith("(define (problem networkProblem)\n (:domain networkProblem)\n (:init (x )  )\n (:goal (c ) )\n)"));

		// the conditional effect becomes two operators, o_p when x holds and o_m when it does not
		PDDLDocument ceff = new PDDLDocument(conditionalProblem(), true);
		ceff.DomainToFile("/ram/test_domain.pddl");
		ceff.ProblemToFile("/ram/test_problem.pddl");
		ceff.toFile("/ram/test.pddl");
		String domain = new String(Files.readAllBytes(Paths.get("/ram/test_domain.pddl")));
		assertTrue(domain.contains(" (:action o_p\n\n  :precondition (and (y ) (x ) ) \n  :effect (and (x ) (c ) ) \n"));
		assertTrue(domain.contains(" (:action o_m\n\n  :precondition (and (y ) (not (x ) ) ) \n  :effect (and (x ) ) \n"));
		assertFalse(domain.contains(" (:action o\n") || domain.contains("when"));
		String problem = new String(Files.readAllBytes(Paths.get("/ram/test_problem.pddl")));
		// The combined file must be exactly the domain text followed by the problem text.
		assertEquals(domain + problem, new String(Files.readAllBytes(Paths.get("/ram/test.pddl"))));

		// with two conditional effects, the second is split inside o_p; o_m keeps it, a single child
		Problem two = conditionalProblem();
		// The action count below relies on this clear removing the original o before the new
		// operator is added.
		two.getOperators().clear();
		two.addOperator(new Operator("o", new Condition(y), new ConjunctiveEffect(new ConditionalEffect(new Condition(x), new NegativeAtomicEffect(y)), new ConditionalEffect(new Condition(y), new PositiveAtomicEffect(c))), a));
		String split = new PDDLDocument(two, true).getOutput();
		for (String name : new String[] {"o_p_p", "o_p_m", "o_m"})
			assertTrue(split.contains(" (:action " + name + "\n"));
		// Splitting on "(:action " gives the text before the first action plus one piece per
		// action, so 4 pieces means exactly the three actions named above.
		assertEquals(4, split.split("\\(:action ").length);

		// an operator equal to one already there, under another name, is not added again
		Problem twice = conditionalProblem();
		twice.addOperator(new Operator("o2", new Condition(y), new ConjunctiveEffect(new PositiveAtomicEffect(x), new ConditionalEffect(new Condition(x), new PositiveAtomicEffect(c))), a));
		// o2 differs from o only in its name, so the count stays at 1.
		assertEquals(1, twice.getOperators().size());
	}

	public void testTransitionRelation() throws Exception {
		// The flags are restored in the finally block, so a change made while building the
		// relation does not carry into later tests.
		Map<String, Boolean> flags = Formula.getFlags();
		try {
			String out = TestNetwork.capture(new TestNetwork.Job() {
				public void run() throws Exception {
					TransitionRelationBuilder.getTransitionRelation(conditionalProblem());
				}
			});
			// Alphabet:3 counts x, y and c.
			assertTrue(out.contains("Alphabet:3\nClauses: "));
		} finally {
			Formula.setFlags(flags);
		}
	}

	public void testMinisatShowModel() {
		Circuit circuit = CircuitBuilder.FormulaToCircuit(new ConjunctiveFormula(x, y.getNegated()));
		circuit.buildDIMACSFile("/ram/test_model.cnf");
		// The leading space lets the first token of the model match " x " as well.
		String model = " " + Minisat.showModel("/ram/test_model.cnf", circuit.getAlphabet());
		assertTrue(model.contains(" x "));
		assertTrue(model.contains(" !y "));
		// top and bot are constants in the circuit's alphabet, reported true and false beside x
		// true and y false.
		assertTrue(model.contains(" top ") && model.contains(" !bot "));
	}
}
