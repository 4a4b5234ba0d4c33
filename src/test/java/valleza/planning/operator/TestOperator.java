/*
 * Builds small operators and checks construction, structural equality, printing of a sequential
 * SAT translation, and a regression table whose circuits are rebuilt, saved, reloaded and solved
 * with Minisat. The regression operators move along positions Pos0 to Pos5, with a branch on A.
 * Regressing Pos4 is expected to be satisfiable from Pos0 with A and unsatisfiable with not A.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import valleza.minisat.Minisat;
import valleza.planning.sat.OperatorTau;
import valleza.planning.sat.RegressionTable;
import valleza.planning.sat.circuit.CNFBlock;
import valleza.planning.sat.circuit.Circuit;
import valleza.planning.sat.circuit.CircuitBuilder;

public class TestOperator extends TestCase 
{	
	Operator a1;
	Operator a2;
	/**
	 * a2_1 and a2_2 hold the two conditions that splitting a2 produces, y and x, and y and not x,
	 * with atomic effects c and x.
	 */
	Operator a2_1;
	Operator a2_2;
	
	Proposition x;
	Proposition y;
	Proposition c;
	
	Alphabet a;
	
	
	public void setUp() throws Exception 
	{
		x = new Proposition("x");
		y = new Proposition("y");
		c = new Proposition("c");
		a = new Alphabet();
		a.add(x);
		a.add(y);
		a.add(c);
		
		// Fresh instances replace the ones added to the alphabet, so the operators below pass
		// validation only if the alphabet matches propositions by value.
		x = new Proposition("x");
		y = new Proposition("y");
		c = new Proposition("c");
		
		// a1: when x holds, make y true and x false.
		a1 = new Operator(  new Condition( x ), new ConjunctiveEffect( new PositiveAtomicEffect(y), new NegativeAtomicEffect(x)), a);
		
		Condition c_a2 = new Condition( y );
		Effect p_a2 = new PositiveAtomicEffect( x );
		Effect ce_a2 = new ConditionalEffect(new Condition(x), new PositiveAtomicEffect(c));
		// a2 makes x true and, when x also holds, makes c true; toCEFF would split it into y and x
		// with (x & c), and y and not x with (x).
		Effect e_a2 = new ConjunctiveEffect(p_a2, ce_a2);
			
		a2 = new Operator( c_a2 , e_a2, a);
	
		a2_1 = new Operator(new Condition(new ConjunctiveFormula(y,x)), new PositiveAtomicEffect(c), a);
		a2_2 = new Operator(new Condition(new ConjunctiveFormula(y,x.getNegated())), new PositiveAtomicEffect(x), a);
		
		System.out.println(a1);
		System.out.println(a2);
		System.out.println(a2_1);
		System.out.println(a2_2);
		
	}
	
	public void testConstructor(){
		// Proposition counts per condition: x or y alone gives 1, and y with x or not x gives 2.
		assertEquals( 1, a1.condition.refersTo.getPropositions().size() );
		assertEquals( 1, a2.condition.refersTo.getPropositions().size() );			
		assertEquals( 2, a2_1.condition.refersTo.getPropositions().size() );
		assertEquals( 2, a2_2.condition.refersTo.getPropositions().size() );
	
	}
	
	public void testEquality() throws Exception{
		assertFalse( a1.equals( a2 ) );
		// Built from new effect objects, so this equality is structural, not by reference.
		Operator _a1 = new Operator( new Condition( x ), new ConjunctiveEffect( new PositiveAtomicEffect(y), new NegativeAtomicEffect(x)), a);
		assertTrue( a1.equals( _a1 ) );
	}
		
	public void testSATTranslation() throws Exception{
		
		Alphabet a = new Alphabet();
		
		Proposition l_a = new Proposition("a");
		Proposition l_b = new Proposition("b");
		Proposition l_c = new Proposition("c");
		
		a.add( l_a );
		a.add( l_b );
		a.add( l_c );
		a.add(new Proposition("T"));
		
		Map<Proposition, Proposition> aStar = a.buildAStar();
		
		ConjunctiveEffect e = new ConjunctiveEffect();
		e.addConjunct(new ConditionalEffect(new Condition(l_b), new PositiveAtomicEffect(l_a)));
		e.addConjunct(new ConditionalEffect(new Condition(l_c), new NegativeAtomicEffect(l_a)));
		e.addConjunct(new ConditionalEffect(new Condition(l_a), new PositiveAtomicEffect(l_b)));
		
		// Condition a or b, with three conditional effects: set a if b, clear a if c, and set b if
		// a.
		Operator o = new Operator(new Condition(new DisjunctiveFormula(l_a,l_b)), e, a);
		
		System.out.println("SAT Translation:");
		// Output is only printed, so the test passes unless building or translating throws.
		System.out.println(OperatorTau.getSequentialTau(o, aStar));
		
		// o1 flips a, clearing it when true and setting it when false; o2 does the same for b.
		Operator o1 = new Operator(new Condition(ConjunctiveFormula.top(new Proposition("T"))), new ConjunctiveEffect(new ConditionalEffect(new Condition(l_a), new NegativeAtomicEffect(l_a)),new ConditionalEffect(new Condition(l_a.getNegated()), new PositiveAtomicEffect(l_a))), a);
		Operator o2 = new Operator(new Condition(ConjunctiveFormula.top(new Proposition("T"))), new ConjunctiveEffect(new ConditionalEffect(new Condition(l_b), new NegativeAtomicEffect(l_b)),new ConditionalEffect(new Condition(l_b.getNegated()), new PositiveAtomicEffect(l_b))), a);
		
		System.out.println("SAT Translation:");
		
		System.out.println(OperatorTau.getSequentialTau(o1, aStar));
		System.out.println(OperatorTau.getSequentialTau(o2, aStar));
		
	}
	
	public void testRegressionTable() throws Exception{	
	
		Alphabet a = new Alphabet();
		
		// Adding to this set goes through Operator.hashCode, which is keyed on the condition
		// formula; the five conditions all differ.
		HashSet<Operator> os = new HashSet<Operator>();
		
		Proposition Pos0 = a.getProposition("Pos0");
		Proposition Pos1 = a.getProposition("Pos1");
		Proposition Pos2 = a.getProposition("Pos2");
		Proposition Pos3 = a.getProposition("Pos3");
		Proposition Pos4 = a.getProposition("Pos4");
		Proposition Pos5 = a.getProposition("Pos5");
		Proposition A = a.getProposition("A");
		
		//Adding Operators to the set 
		
		os.add(new Operator("o1", new Condition(Pos0), new ConjunctiveEffect(new PositiveAtomicEffect(Pos1), new NegativeAtomicEffect(Pos0)), a));
		// With o1 these form a chain: o1 moves Pos0 to Pos1, o2 moves Pos1 to Pos2 when A holds,
		// o3 moves Pos1 to Pos3 when A is false, o4 moves Pos2 to Pos4, and o5 moves Pos3 to Pos5.
		os.add(new Operator("o2", new Condition(new ConjunctiveFormula(Pos1,A)), new ConjunctiveEffect(new NegativeAtomicEffect(Pos1), new PositiveAtomicEffect(Pos2)) , a));
		os.add(new Operator("o3", new Condition(new ConjunctiveFormula(Pos1,A.getNegated())), new ConjunctiveEffect(new NegativeAtomicEffect(Pos1), new PositiveAtomicEffect(Pos3)), a));
		os.add(new Operator("o4", new Condition(Pos2), new ConjunctiveEffect(new NegativeAtomicEffect(Pos2), new PositiveAtomicEffect(Pos4)), a));
		os.add(new Operator("o5", new Condition(Pos3), new ConjunctiveEffect(new NegativeAtomicEffect(Pos3), new PositiveAtomicEffect(Pos5)), a));
		
		//RegressionTable testing
		
		long start = System.currentTimeMillis();
		// Only the construction of the table is timed.
		RegressionTable regr = new RegressionTable(os, a);
		System.out.println("RegressionTable Elapsed:"+(System.currentTimeMillis()-start));
		
		System.out.println(regr);
		
		Circuit goal = new Circuit();

			goal.setRoot( goal.getLeaf("Pos4") );
		goal.buildRegression(regr.getEqualities(), 100);
		
		// mux collects Pos0 to Pos5 for the getMutex constraints built later.
		Set<Proposition> mux = new HashSet<Proposition>();
		for(int i=0; i<6; i++)
			mux.add( a.getProposition("Pos"+i) );
	
		goal = new Circuit();
			goal.setRoot( goal.getLeaf("Pos4") );
		// Leaves are replaced six times, the same count that is later passed to updateToRegress.
		for(int i=0; i != 6 ; i++){ //not fixpoint
			goal.replaceLeaves(regr.getEqualities());
		}
				
		// The saved and reloaded circuit serves as the reference for the equivalence checks that
		// follow.
		goal.saveCircuit("/ram/goal.circ");
		Circuit goal_copy = CircuitBuilder.loadCircuit("/ram/goal.circ");
				
		assertTrue(CircuitBuilder.areEquivalent(goal,goal_copy)); //loading works
		
		goal = new Circuit();
			goal.setRoot( goal.getLeaf("Pos4") );
		regr.updateToRegress(6); //careful: modify regression circuit
		goal.replaceLeaves(regr.getEqualities());
		
		assertTrue(CircuitBuilder.areEquivalent(goal,goal_copy)); //updated regression matches repeated replacement
		
		goal.trivialSimplify();
		assertTrue(CircuitBuilder.areEquivalent(goal,goal_copy)); //simplify preserves equality
		
		System.out.println(goal);
		
		Circuit test_ok = CircuitBuilder.copyCircuit(goal);
		Circuit test_fail = CircuitBuilder.copyCircuit(goal);
		
		// From Pos0, only o1, o2 and o4 reach Pos4, and o2 needs A, so Pos0 and A with the mutex
		// are expected to be satisfiable.
		test_ok.setRoot(test_ok.getConjunction(test_ok.getRoot(),test_ok.getLeaf("Pos0"),test_ok.getLeaf("A"),CircuitBuilder.getMutex(test_ok, mux)));
		
		assertEquals(Minisat.SAT, Minisat.solve(test_ok.toDIMACS())); //sat -> service can be regressed
		
		// With A negated, the only other branch goes through o3 and o5 and ends at Pos5, so
		// unsatisfiable is expected.
		test_fail.setRoot(test_fail.getConjunction(test_fail.getRoot(),test_fail.getLeaf("Pos0"),test_fail.getNegation(test_fail.getLeaf("A")),CircuitBuilder.getMutex(test_fail, mux)));
		assertEquals(Minisat.UNSAT, Minisat.solve(test_fail.toDIMACS())); //unsat -> service cannot be regressed
	
		Circuit goalR_cnf = new Circuit();
			goalR_cnf.setRoot( goalR_cnf.getLeaf("Pos4") );
		
		// A new table is built because updateToRegress has already changed regr.
		RegressionTable rt = new RegressionTable(os, a);
		
		Circuit goal_cnf = new Circuit();
		// mux is refilled from goal_cnf's own alphabet, so the mutex uses that circuit's
		// propositions.
		mux.clear();
		for(int i=0; i<6; i++)
			mux.add( goal_cnf.getAlphabet().getProposition("Pos"+i) );
		
		goal_cnf.setRoot(goal_cnf.getConjunction(goal_cnf.getLeaf("Pos0"),goal_cnf.getLeaf("A"),CircuitBuilder.getMutex(goal_cnf, mux)));

		// The reaching chain Pos0, Pos1, Pos2, Pos4 takes three operators; the calls pass 2,
		// expecting UNSAT, and 8, expecting SAT.
		List<Integer[]> cnfReg = CNFBlock.regressionFormula(goalR_cnf, goal_cnf, rt, 2); 
		
		// Each check rewrites the same file before solving it, so every build must stay directly
		// before its solve.
		Circuit.buildDIMACSFile("/ram/goal_cnfregr.cnf", cnfReg,0);
		
		assertEquals(Minisat.UNSAT, Minisat.solveFile("/ram/goal_cnfregr.cnf")); //unsat -> service cannot be regressed 

		cnfReg = CNFBlock.regressionFormula(goalR_cnf, goal_cnf, rt, 8); 
		
		Circuit.buildDIMACSFile("/ram/goal_cnfregr.cnf", cnfReg,0);
		
		assertEquals(Minisat.SAT, Minisat.solveFile("/ram/goal_cnfregr.cnf")); //sat -> service can be regressed 

		// buildCNFRegression lays the same copies out at fixed offsets, with the same answers
		Circuit.buildDIMACSFile("/ram/goal_cnfregr.cnf", CircuitBuilder.buildCNFRegression(goalR_cnf, goal_cnf, rt, 2), 0);
		assertEquals(Minisat.UNSAT, Minisat.solveFile("/ram/goal_cnfregr.cnf"));
		Circuit.buildDIMACSFile("/ram/goal_cnfregr.cnf", CircuitBuilder.buildCNFRegression(goalR_cnf, goal_cnf, rt, 8), 0);
		assertEquals(Minisat.SAT, Minisat.solveFile("/ram/goal_cnfregr.cnf"));
	}
	
	
}
