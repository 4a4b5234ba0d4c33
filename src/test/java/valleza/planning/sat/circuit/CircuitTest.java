/*
 * Tests a circuit library built from named leaves and AND/OR/NOT gates. The tests check that
 * building the same node twice returns the existing instance, and that flattening, constants and
 * contradictions simplify the node. They also cover encoding to CNF, solving with SAT4J and
 * Minisat wrappers, rewriting leaves from a table of definitions, and building circuits from
 * formulae and planning operators. Each test makes its own Circuit, so no state passes between
 * tests. Several tests write CNF, DOT, PostScript or circuit files, and one runs an external
 * program, so they depend on the local filesystem.
 */
package valleza.planning.sat.circuit;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.BimplicationFormula;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;
import it.pelsarex.inf.qtl1.formulae.ImplicationFormula;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import valleza.minisat.Minisat;
import valleza.planning.operator.Condition;
import valleza.planning.operator.ConjunctiveEffect;
import valleza.planning.operator.NegativeAtomicEffect;
import valleza.planning.operator.Operator;
import valleza.planning.operator.PositiveAtomicEffect;
import valleza.planning.sat.RegressionTable;
import valleza.sat4j.SAT4J;

import org.welvito.code.misc.MeasuringTimer;

/**
 * Tests for the circuit package.
 */
public class CircuitTest 
    extends TestCase
{
    /**
     * @return the suite of tests being tested
     */
    public static Test suite()
    {
        // Registering the class makes JUnit 3 run every public method whose name starts with test.
        TestSuite suite = new TestSuite("Test for circuit package");
        suite.addTestSuite(CircuitTest.class);
        return suite;
    }

    /**
     * getLeaf works as a lookup by name: the first call creates leaf "a" and the second returns
     * that same object, so size() stays where it was.
     */
    public void testLeaf()
    {
    	Circuit c = new Circuit();
    	Leaf l = c.getLeaf("a");
    	int size = c.size();
    	assertEquals(l.toString(), "a"); // test if it returns the correct name
    	Leaf l2 = c.getLeaf("a"); // leafs must not be duplicated
    	assertTrue( l == l2 );
    	assertEquals(size, c.size()); // Circuit should not have grown
    }

   /**
    * Gates are shared: AND(a,b) and AND(b,a) are one object, so the second call adds no node.
    * Equal gates are also the same reference.
    */
   public void testGate()
   {
     	Circuit c = new Circuit();
    	Leaf la = c.getLeaf("a");
    	Leaf lb = c.getLeaf("b");
    	Leaf lc = c.getLeaf("c");
    	int size = c.size();
     	Gate c1 = c.getConjunction(la,lb);
     	assertEquals( size+1, c.size() );
    	Gate c2 = c.getConjunction(lb,la);
     	assertEquals( size+1, c.size() );
    	assertTrue(c1.equals(c2));
    	assertTrue(c1 == c2);
  
     	size = c.size();
    	Gate d1 = c.getDisjunction(la,lb);
    	assertEquals(  size+1, c.size() );
     	Gate d2 = c.getDisjunction(lb,la);
     	assertEquals(size+1, c.size() );
     	assertTrue(d1.equals(d2));
    	assertTrue(d1 == d2);
 
     	assertFalse(c1.equals(d1));
     	// AND Associativity
    	Gate a_and_b = c.getConjunction(la, lb);
    	// A three-child AND equals AND(AND(a,b),c) because a nested AND child is merged into its
    	// parent's child set; testGetSimplifiedChildSet checks that merge directly.
    	Gate c3 = c.getConjunction(la, lb, lc); // a AND b AND c
    	Gate c3_test = c.getConjunction(a_and_b, lc); // (a AND b) AND c
    	assertEquals(c3, c3_test );
    	assertTrue( c3 == c3_test );
    	// OR Associativity
    	Gate a_or_b = c.getDisjunction(la, lb);
    	Gate d3 = c.getDisjunction(la, lb, lc); // a OR b OR c
    	// Merging only happens for a child of the same gate type, so OR(AND(a,b),c) keeps the AND
    	// as a child and stays a different node from OR(a,b,c).
    	Gate d3_test = c.getDisjunction(a_and_b, lc); // (a AND b) OR c
    	assertFalse(d3 == d3_test);
    	assertFalse(d3.equals(d3_test));
    	d3_test = c.getDisjunction(a_or_b, lc); // (a OR b) OR c
    	assertEquals(d3, d3_test );
    	assertTrue( d3 == d3_test );
    	
    	size = c.size();
    	// Negating a leaf adds exactly one NOT gate. Negating that gate again returns the original
    	// leaf without building anything.
    	CircuitNode nb = c.getNegation(lb);
    	assertEquals(size+1, c.size());
    	CircuitNode nnb = c.getNegation(nb);
    	assertTrue ( lb == nnb );
    	
        c.getConjunction(la, lb);
        c.getNegation(la);
        
        size = c.size();
        CircuitNode ncf1 = c.getNegation(c.getConjunction(la, lb));
        CircuitNode ncf2 = c.getNegation(ncf1);
   }

   /**
    * Builds a(b∨c)(d∨e)(a∨b(d∨e)) and checks node counts and the Tseitin encoding.
    */
   public void testCircuit()
   {
     	Circuit c = new Circuit();
    	Leaf la = c.getLeaf("a");
    	Leaf lb = c.getLeaf("b");
    	Leaf lc = c.getLeaf("c");
    	Leaf ld = c.getLeaf("d");
    	Leaf le = c.getLeaf("e");
    	Gate root = 
    	  c.getConjunction(la,
    	      c.getDisjunction(lb, lc),
    	      c.getDisjunction(ld, le),
    	      c.getDisjunction(la, 
    	          c.getConjunction(lb, c.getDisjunction(ld,le))));
    	// Only 5 leaves and 5 gates are built here, yet size() is 12, so a new Circuit already
    	// holds 2 other nodes. Counting from the root with countNodes reaches just the 10 built
    	// ones, which gives size() - 2.
    	assertEquals(12, c.size());
    	c.setRoot(root);
    	assertEquals(c.size() - 2, c.countNodes());
       	c.setRoot(c.getNegation(root));
        // The asserted 6 equals the number of gates under the new root: the five built gates plus
        // the added NOT.
        assertEquals(6, c.toTseitin().size());
        Integer[] last = null;
        for (Integer[] v : c.getDIMACSClauses()) {
        	if (v.length == 5) last = v;   
         }
        // toDIMACS and buildDIMACSFile turn the same root into solver input; the file is written
        // for outside inspection and is not read back.
        c.toDIMACS();
        c.buildDIMACSFile("/ram/test1.cnf");

        // a root that is a leaf is asserted itself: bot has no model
        Circuit bot = new Circuit();
        bot.setRoot(bot.getLeafBot());
        // SAT4J.solve accepts a Circuit directly and is compared with Minisat's result constant,
        // so both wrappers report results with the same codes.
        assertEquals(Minisat.UNSAT, SAT4J.solve(bot));
   }

   /**
    * An input with no output to take is tied to its default both ways.
    */
   public void testConnectToDefault()
   {
	   // The input map gives x variable 4 and the default map gives x variable 3. The output map
	   // passed to connect is empty, so x has no output to take.
	   Map<String, Integer> in = new HashMap<String, Integer>();
	   in.put("x", 4);
	   Map<String, Integer> def = new HashMap<String, Integer>();
	   def.put("x", 3);
	   // With sign 1 the added units are 3 and -4 (default true, input false); with sign -1 they
	   // are -3 and 4. Both runs being UNSAT shows that connect made variable 4 equivalent to
	   // variable 3.
	   for (int sign : new int[] { 1, -1 }) {
		   List<Integer[]> cnf = CNFBlock.connect(new HashMap<String, Integer>(), in, def);
		   // Unit clauses are appended to the list that connect returns, so that list must accept
		   // additions.
		   cnf.add(new Integer[] { 3 * sign });
		   cnf.add(new Integer[] { -4 * sign });
		   assertEquals(Minisat.UNSAT, SAT4J.solve(cnf, 4));
	   }
   }

   /**
    * Draws the same circuit as testCircuit as a DOT file and renders it to PostScript.
    */
   public void testGraph() throws Exception
   {
     	Circuit c = new Circuit();
    	Leaf la = c.getLeaf("a");
    	Leaf lb = c.getLeaf("b");
    	Leaf lc = c.getLeaf("c");
    	Leaf ld = c.getLeaf("d");
    	Leaf le = c.getLeaf("e");
    	Gate root = 
    		c.getConjunction(
    	      la,
    	      c.getDisjunction(lb, lc),
    	      c.getDisjunction(ld, le),
    	      c.getDisjunction(la, 
    	          c.getConjunction(lb, c.getDisjunction(ld,le))));
    	c.setRoot(root);
    	dotGraph.buildDotFile("/ram/circuit.dot", c);
    	// The graph is rendered with the external dot program at /usr/bin/dot.
    	// waitFor lets dot finish the file before the test ends.
    	Runtime.getRuntime().exec(new String[] { "/usr/bin/dot", "-Tps","/ram/circuit.dot",  "-o",  "/ram/circuit.ps" }).waitFor();
   }
   
   /**
    * FormulaToNode turns a single proposition into a Leaf. Conjunction, disjunction, implication
    * and biimplication each become a Gate.
    */
   public void testCircuitBuilderFormula() throws IOException
   {  
	   Proposition a = new Proposition("a");
	   Proposition b = new Proposition("b");
	   Formula cf1 = new ConjunctiveFormula(a, b);
	   Formula df1 = new DisjunctiveFormula(a, b);
	   Formula if1 = new ImplicationFormula(a, b);
	   Formula bif1 = new BimplicationFormula(a, b);
	   assertTrue(CircuitBuilder.FormulaToNode(a, new Circuit()) instanceof Leaf);
	   assertTrue(CircuitBuilder.FormulaToNode(cf1, new Circuit()) instanceof Gate);
	   assertTrue(CircuitBuilder.FormulaToNode(df1, new Circuit()) instanceof Gate);
	   assertTrue(CircuitBuilder.FormulaToNode(if1, new Circuit()) instanceof Gate);
	   assertTrue(CircuitBuilder.FormulaToNode(bif1, new Circuit()) instanceof Gate);
	   Proposition c = new Proposition("c");
	   Proposition d = new Proposition("d");
	   Proposition e = new Proposition("e");
	   // Builds the testCircuit formula from formula objects instead of circuit calls and draws
	   // the result.
	   ConjunctiveFormula cf = new ConjunctiveFormula();
	   cf.add(a); cf.add(new DisjunctiveFormula(b,c));
	   cf.add(new DisjunctiveFormula(d,e));
	   cf.add(new DisjunctiveFormula(a, new ConjunctiveFormula(b, new DisjunctiveFormula(d,e))));
	   Circuit circuit = CircuitBuilder.FormulaToCircuit(cf);
	   dotGraph.buildPSGraph("/ram/circuit2", circuit);
	   // Same formula, but the last disjunct is negated with getNegated, so the drawing shows how
	   // a negated subformula is turned into gates.
	   ConjunctiveFormula cf2 = new ConjunctiveFormula();
 	   cf2.add(a); cf2.add(new DisjunctiveFormula(b,c));
	   cf2.add(new DisjunctiveFormula(d,e));
	   cf2.add(new DisjunctiveFormula(a, 
			   new ConjunctiveFormula(b, 
					   new DisjunctiveFormula(d,e))
					   ).getNegated());
	   Circuit circuit3 = CircuitBuilder.FormulaToCircuit(cf2);
	   dotGraph.buildPSGraph("/ram/circuit3", circuit3);
   }


   
   /**
    * The eq table gives each leaf its definition one step earlier: Pos0 becomes Bot, Pos1 takes
    * Pos0, Pos2 is Pos1∧A, Pos3 is Pos1∧¬A. Pos4 and Pos5 each keep themselves as a disjunct.
    */
   public void testCircuitBuilderReplace() throws IOException
   {  
	   Circuit c_eq = new Circuit();
	   Leaf Pos0 = c_eq.getLeaf("Pos0");
	   Leaf Pos1 = c_eq.getLeaf("Pos1");
	   Leaf Pos2 = c_eq.getLeaf("Pos2");
	   Leaf Pos3 = c_eq.getLeaf("Pos3");
	   Leaf Pos4 = c_eq.getLeaf("Pos4");
	   Leaf Pos5 = c_eq.getLeaf("Pos5");
	   Leaf A = c_eq.getLeaf("A");
	   Map<String, CircuitNode> eq = new HashMap<String, CircuitNode>();
	   eq.put("Pos0", c_eq.getLeafBot());
	   eq.put("Pos1", Pos0);
	   eq.put("Pos2", c_eq.getConjunction(Pos1, A));
	   eq.put("Pos3", c_eq.getConjunction(Pos1, c_eq.getNegation(A)));
	   eq.put("Pos4", c_eq.getDisjunction(Pos4, Pos2));
	   eq.put("Pos5", c_eq.getDisjunction(Pos5, Pos3));
	   eq.put("A", A);
	   // Bot maps to itself, so the constant is kept when leaves are replaced.
	   eq.put(c_eq.getLeafBot().toString(), c_eq.getLeafBot());
	   Circuit goal = new Circuit();
	   goal.setRoot(goal.getLeaf("Pos4"));
	   MeasuringTimer.start();
	   // Unfolding Pos4 round by round gives Pos4∨Pos2, then Pos4∨Pos2∨(Pos1∧A), then also
	   // ∨(Pos0∧A). The next round adds Bot∧A, which reduces to Bot and drops out of the OR. After
	   // ten rounds another round adds nothing.
	   for (int i = 0; i < 10; i++) {
		   goal.replaceLeaves(eq);
	   }
	   dotGraph.buildPSGraph("/ram/goal_safe", goal);
	   Circuit goal2 = CircuitBuilder.copyCircuit(goal); 
	   goal2.replaceLeaves(eq);
	   MeasuringTimer.start();
	   // The two circuits agree, so the equality test is UNSAT; below it is SAT against a circuit
	   // that is plain Pos4.
	   Circuit equalityTestC = CircuitBuilder.equalityTestCircuit(goal, goal2);
	   equalityTestC.buildDIMACSFile("/ram/equality.cnf");
	   assertEquals(Minisat.UNSAT, Minisat.solveFile("/ram/equality.cnf"));
	   goal = new Circuit();
	   goal.setRoot(goal.getLeaf("Pos4"));
	   // Plain Pos4 and the unfolded goal differ, for example with Pos4 false and Pos2 true, so a
	   // satisfying assignment exists.
	   equalityTestC = CircuitBuilder.equalityTestCircuit(goal, goal2);
	   equalityTestC.buildDIMACSFile("/ram/disequality.cnf");
	   assertEquals(Minisat.SAT, Minisat.solveFile("/ram/disequality.cnf"));
   }
   
   /**
    * Uses the same definition table as testCircuitBuilderReplace, but lets buildRegression do the
    * unfolding with argument 6.
    */
   public void testCircuitBuilderRegression() throws Exception
   {  
	   Circuit c_eq = new Circuit();
	   Leaf Pos0 = c_eq.getLeaf("Pos0");
	   Leaf Pos1 = c_eq.getLeaf("Pos1");
	   Leaf Pos2 = c_eq.getLeaf("Pos2");
	   Leaf Pos3 = c_eq.getLeaf("Pos3");
	   Leaf Pos4 = c_eq.getLeaf("Pos4");
	   Leaf Pos5 = c_eq.getLeaf("Pos5");
	   Leaf A = c_eq.getLeaf("A");
	   Map<String, CircuitNode> eq = new HashMap<String, CircuitNode>();
	   eq.put("Pos0", c_eq.getLeafBot());
	   eq.put("Pos1", Pos0);
	   eq.put("Pos2", c_eq.getConjunction(Pos1, A));
	   eq.put("Pos3", c_eq.getConjunction(Pos1, c_eq.getNegation(A)));
	   eq.put("Pos4", c_eq.getDisjunction(Pos4, Pos2));
	   eq.put("Pos5", c_eq.getDisjunction(Pos5, Pos3));
	   eq.put("A", A);
	   eq.put(c_eq.getLeafBot().toString(), c_eq.getLeafBot());
	   Circuit goal = new Circuit();
	   goal.setRoot(goal.getLeaf("Pos4"));
	   Set<Proposition> mux = new HashSet<Proposition>();
	   for (int i = 0; i < 6; i++) {
		   // The six position propositions come from c_eq's alphabet and are what getMutex
		   // constrains below.
		   mux.add(c_eq.alphabet.getProposition("Pos" + i));
	   }
	   goal.buildRegression(eq, 6);
	   
	   Circuit test_ok = CircuitBuilder.copyCircuit(goal);
	   Circuit test_fail = CircuitBuilder.copyCircuit(goal);
	   
	   // Starting from Pos0 with A true, the Pos0→Pos1→Pos2→Pos4 chain can be followed, so the
	   // goal is SAT. Both SAT4J on the circuit and Minisat on its DIMACS output must agree.
	   test_ok.setRoot(
			   test_ok.getConjunction(
					   test_ok.getRoot(),
					   test_ok.getLeaf("Pos0"),
					   test_ok.getLeaf("A"),
					   CircuitBuilder.getMutex(test_ok, mux)
					   )
			   );
	   assertEquals(Minisat.SAT, SAT4J.solve(test_ok));
	   assertEquals(Minisat.SAT, Minisat.solve(test_ok.toDIMACS()));
	   
	   // The same query with ¬A blocks the only route into Pos2, and so into Pos4, which makes
	   // both solvers report UNSAT.
	   test_fail.setRoot(
			   test_fail.getConjunction(
					   test_fail.getRoot(),
					   test_fail.getLeaf("Pos0"),
					   test_fail.getNegation(test_fail.getLeaf("A")),
					   CircuitBuilder.getMutex(test_fail, mux)
					   )
			   );
	   assertEquals(Minisat.UNSAT, SAT4J.solve(test_fail));
	   assertEquals(Minisat.UNSAT, Minisat.solve(test_fail.toDIMACS()));
	   
   }

   /**
    * g is (A∧B)∨(C∧¬B) and i is A; getConjunction accepts whole circuits here.
    */
   public void testMux() throws Exception
   {  
	   Circuit g = new Circuit();
	   g.setRoot(g.getDisjunction(
			   g.getConjunction(g.getLeaf("A"), g.getLeaf("B")),
			   g.getConjunction(g.getLeaf("C"), g.getNegation(g.getLeaf("B")))
			   ));
	   Circuit i = new Circuit();
	   i.setRoot(i.getLeaf("A"));
	   Circuit test1 = new Circuit();
	   test1.setRoot(test1.getConjunction(g, i));
	   // SAT, for example with A and B true.
	   assertTrue( Minisat.solve(test1.toDIMACS()) == Minisat.SAT );
	   Circuit test2 = new Circuit();
	   test2.setRoot(test2.getConjunction(
			   test2.getConjunction(g, i),
			   CircuitBuilder.getMutex(test2, g.getLeaf("A").value, g.getLeaf("C").value)));
	   // Still SAT with the mutex on A and C, since A, B true and C false meets every part.
	   assertEquals(Minisat.solve(test2.toDIMACS()), Minisat.SAT);
	   Circuit test3 = new Circuit();
	   // Adding ¬B forces g's second disjunct, so C must be true, while i needs A. The asserted
	   // UNSAT shows that getMutex forbids A and C from both being true.
	   test3.setRoot(test3.getConjunction(
			   test3.getConjunction(g, i),
			   CircuitBuilder.getMutex(test3, g.getLeaf("A").value, g.getLeaf("C").value),
			   test3.getNegation(test3.getLeaf("B"))));
	   assertTrue( Minisat.solve(test3.toDIMACS()) == Minisat.UNSAT );
   }

   /**
    * Two operators swap A and B: A_B needs A, sets B and clears A, and B_A does the reverse.
    */
   public void testFixPoint() throws Exception
   {  
	   Alphabet a = new Alphabet();
	   Operator A_B = new Operator(
			   new Condition(a.getProposition("A")),
	   			new ConjunctiveEffect(new PositiveAtomicEffect(a.getProposition("B")), 
				  					   new NegativeAtomicEffect(a.getProposition("A"))), a
				   );
	   Operator B_A = new Operator(
			   new Condition(a.getProposition("B")),
	   			new ConjunctiveEffect(new PositiveAtomicEffect(a.getProposition("A")), 
				  					   new NegativeAtomicEffect(a.getProposition("B"))), a
				   );
	   Set<Operator> os = new HashSet<Operator>();
	   os.add(B_A);
	   os.add(A_B);
	   RegressionTable rt = new RegressionTable(os, a);
	   Circuit goal = new Circuit();
	   goal.setRoot(goal.getLeaf("B"));
	   Circuit copy_goal = CircuitBuilder.copyCircuit(goal);
	   MeasuringTimer.start();
	   // RegressionTable gives one definition per leaf through getEqualities. Three rounds regress
	   // goal B through both operators.
	   for (int i = 0; i < 3; i++) goal.replaceLeaves(rt.getEqualities());
	   MeasuringTimer.stop();
	   // saveCircuit followed by loadCircuit must give back a circuit that areEquivalent judges
	   // equal to the one saved.
	   goal.saveCircuit("/ram/testFixPoint.circ");
	   Circuit goal_copy = CircuitBuilder.loadCircuit("/ram/testFixPoint.circ");
	   assertTrue(CircuitBuilder.areEquivalent(goal,  goal_copy));
   }
   
   public void testRegressionCompactness() throws Exception
   {  
	   
	   Alphabet a = new Alphabet();
	   Proposition p0 = a.getProposition("Pos0");
	   Proposition p1 = a.getProposition("Pos1");
	   Proposition p2 = a.getProposition("Pos2");
	   Proposition p3 = a.getProposition("Pos3");
	   Proposition d0 = a.getProposition("d0");
	   Proposition d1 = a.getProposition("d1");
	   Proposition s0 = a.getProposition("s0");
	   Proposition s1 = a.getProposition("s1");
	   
	   // Each operator moves from one position proposition to another, clearing the old one and
	   // setting the new. The move depends on the values of d0 and d1.
	   HashSet<Operator> ops = new HashSet<Operator>();
	   ConjunctiveFormula cf = new ConjunctiveFormula();
	   cf.add(p0);
	   cf.add(new ConjunctiveFormula(d0.getNegated(), d1));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p0), 
					   new PositiveAtomicEffect(p1)
					   ),
					   a));

	   cf = new ConjunctiveFormula();
	   cf.add(p0);
	   cf.add(new ConjunctiveFormula(d0, d1.getNegated()));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p0), 
					   new PositiveAtomicEffect(p2)
					   ),
					   a));
	   
	   cf = new ConjunctiveFormula();
	   cf.add(p0);
	   cf.add(new ConjunctiveFormula(d0, d1));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p0), 
					   new PositiveAtomicEffect(p1)
					   ),
					   a));

	   // This condition contains d0∧d1 together with ¬d0∧¬d1, so it can never hold; the operator
	   // only clears p2.
	   cf = new ConjunctiveFormula();
	   cf.add(p2);
	   cf.add(new ConjunctiveFormula(d0, d1));
	   cf.add(new ConjunctiveFormula(d0.getNegated(), d1.getNegated()));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new NegativeAtomicEffect(p2),
					   a));

	   // The negated part is p0∧d0∧d1∧¬d0∧¬d1, which is contradictory, so its negation is always
	   // true. The condition therefore amounts to p2∧d0∧d1.
	   cf = new ConjunctiveFormula();
	   cf.add(
	           new ConjunctiveFormula( 
	                   new ConjunctiveFormula( 
	                           p0, 
	                           new ConjunctiveFormula(d0, d1)
	                           ),
	                   new ConjunctiveFormula( d0.getNegated(), d1.getNegated() )
	                   ).getNegated()
	           );
	   cf.add(p2);
	   cf.add(new ConjunctiveFormula(d0, d1));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p2), 
					   new PositiveAtomicEffect(p3)
					   ),
					   a));
	   
	   cf = new ConjunctiveFormula();
	   cf.add(p2);
	   cf.add(new ConjunctiveFormula(d0, d1.getNegated()));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p2), 
					   new PositiveAtomicEffect(p0)
					   ),
					   a));
	   
	   cf = new ConjunctiveFormula();
	   cf.add(p2);
	   cf.add(new ConjunctiveFormula(d0.getNegated(), d1.getNegated()));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p2), 
					   new PositiveAtomicEffect(p0)
					   ),
					   a));
	   
	   cf = new ConjunctiveFormula();
	   cf.add(p1);
	   cf.add(new ConjunctiveFormula(d0, d1));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p1), 
					   new PositiveAtomicEffect(p3)
					   ),
					   a));
	   
	   cf = new ConjunctiveFormula();
	   cf.add(p1);
	   cf.add(new ConjunctiveFormula(d0, d1.getNegated()));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p1), 
					   new PositiveAtomicEffect(p3)
					   ),
					   a));

	   cf = new ConjunctiveFormula();
	   cf.add(p1);
	   cf.add(new ConjunctiveFormula(d0, d1));
	   ops.add(new Operator(
			   new Condition(cf), 
			   new ConjunctiveEffect(
					   new NegativeAtomicEffect(p1), 
					   new PositiveAtomicEffect(p3)
					   ),
					   a));
	   
   }
   
   /**
    * The table maps A to ¬B∨C, B to ¬(A∧C) and C to ¬C. Replacing repeatedly puts negations inside
    * negations.
    */
   public void testNegation() {
	   Circuit c_eq = new Circuit();
	   Leaf la = c_eq.getLeaf("A");
	   Leaf lb = c_eq.getLeaf("B");
	   Leaf lc = c_eq.getLeaf("C");
	   Map<String, CircuitNode> eq = new HashMap<String, CircuitNode>();
	   eq.put("A", c_eq.getDisjunction(c_eq.getNegation(lb), lc));
	   eq.put("B", c_eq.getNegation(c_eq.getConjunction(la, lc)));
	   eq.put("C", c_eq.getNegation(lc));
	   Circuit goal = new Circuit();
	   goal.setRoot(goal.getLeaf("A"));
	   // After one round the goal is ¬B∨C. After the second round it is ¬¬(A∧C)∨¬C, where the
	   // double negation should fold back to (A∧C)∨¬C. Drawings are taken after 1, 2, 3 and 8
	   // rounds.
	   goal.replaceLeaves(eq);
	   dotGraph.buildPSGraph("/ram/negation1", goal);
	   goal.replaceLeaves(eq);
	   dotGraph.buildPSGraph("/ram/negation2", goal);
	   goal.replaceLeaves(eq);
	   dotGraph.buildPSGraph("/ram/negation3", goal);
	   for (int i = 0; i != 5; i++) goal.replaceLeaves(eq);
	   dotGraph.buildPSGraph("/ram/negation4", goal);
   }

   public void testGetSimplifiedChildSet() {
	   Circuit test = new Circuit();
	   Leaf la = test.getLeaf("A"); Leaf lb = test.getLeaf("B");
	   Leaf lc = test.getLeaf("C");	Leaf ld = test.getLeaf("D");
	   CircuitNode c1 = test.getConjunction(la, lb);
	   CircuitNode c2 = test.getConjunction(lc, ld);
	   // Nested ANDs are flattened into one child set
	   assertEquals(4, test.getSimplifiedChildSet(GateType.AND, c1, c2).size());
	   // c1 is AND(A,B) again and c2 is AND(B,D), so merging gives {A,B,D}.
	   c1 = test.getConjunction(la, lb);
	   c2 = test.getConjunction(lb, ld);
	   // The shared leaf appears only once
	   assertEquals(3, test.getSimplifiedChildSet(GateType.AND, c1, c2).size());
	   // A one-child OR stands for its child, so inside an AND it is replaced by leaf A itself.
	   CircuitNode d1 = test.getDisjunction(la);
	   assertEquals(1, test.getSimplifiedChildSet(GateType.AND, d1).size());
	   assertTrue("Leaf expected", test.getSimplifiedChildSet(GateType.AND, d1).get(0) instanceof Leaf);
	   // AND(A,B) with OR(A) gives {A,B}, since the duplicate A is dropped.
	   assertEquals(2, test.getSimplifiedChildSet(GateType.AND, c1, d1).size());
	   CircuitNode n1 = test.getNegation(d1);
	   assertEquals(1, test.getSimplifiedChildSet(GateType.AND, n1).size());
	   assertTrue(test.getSimplifiedChildSet(GateType.AND, n1).get(0) instanceof Gate);
	   assertEquals(GateType.NOT, ((Gate) test.getSimplifiedChildSet(GateType.AND, n1).get(0)).type);
	   // Children A, B and ¬A contain a leaf and its negation, so the whole set becomes the single
	   // Bot leaf.
	   assertEquals(1, test.getSimplifiedChildSet(GateType.AND, c1, n1).size());
	   assertEquals(test.getLeafBot(), test.getSimplifiedChildSet(GateType.AND, c1, n1).get(0));
	   assertEquals(1, test.getSimplifiedChildSet(GateType.NOT, n1).size());
	   assertEquals(GateType.NOT, ((Gate) test.getSimplifiedChildSet(GateType.NOT, n1).get(0)).type);
	   CircuitNode n2 =  test.getNegation(n1);
	   assertEquals(la, n2);
	   // Negating OR(c1) gives the same node as negating c1, because the one-child OR is unwrapped
	   // first.
	   assertEquals(test.getNegation(c1), test.getNegation(test.getDisjunction(c1)));
	   // Removal of Top (neutral element of AND)
	   CircuitNode c3 = test.getConjunction(la, lb);
	   assertEquals(((Gate)c3).childs, test.getSimplifiedChildSet(GateType.AND, c3, test.getLeafTop()));
	   // Propagation of Bot (absorbing element of AND)
	   assertEquals(test.getConjunction(test.getLeafBot()).childs,
	           test.getSimplifiedChildSet(GateType.AND, c3, test.getLeafBot()));
	   // Removal of Bot (neutral element of OR)
	   CircuitNode d3 = test.getDisjunction(la, lb);
	   assertEquals(((Gate)d3).childs, test.getSimplifiedChildSet(GateType.OR, d3, test.getLeafBot()));
	   // Propagation of Top (absorbing element of OR)
	   assertEquals(test.getConjunction(test.getLeafTop()).childs,
               test.getSimplifiedChildSet(GateType.OR, d3, test.getLeafTop()));
	   CircuitNode cP = test.getConjunction(la,test.getNegation(lb));
       CircuitNode cM = test.getNegation(test.getConjunction(la,test.getNegation(lb)));
       CircuitNode d4 = test.getDisjunction(cP,lc);
	   // d4 is (A∧¬B)∨C and cM is the negation of A∧¬B. Their OR contains a node and its negation,
	   // so it collapses to Top, which is then its first child.
	   assertEquals(test.getLeafTop(), test.getDisjunction(d4,cM).childs.get(0));
   }
}
