package valleza.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

import valleza.planning.operator.TestOperator;
import valleza.planning.sat.circuit.CircuitTest;

/**
 * Main class for running all tests in an unique test suite
 * 
 */
public class AllTests {

	/**
	 * Gathers the project's JUnit 3 test classes into one suite, so a runner can execute them all
	 * through this static suite() method.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("Test for default package");
		// addTestSuite collects each class's public test methods by reflection.
		suite.addTestSuite(TestIP.class);
		suite.addTestSuite(TestOperator.class);
		suite.addTestSuite(CircuitTest.class);
		suite.addTestSuite(TestFormula.class);
		suite.addTestSuite(TestNetwork.class);
		suite.addTestSuite(TestPlanning.class);
		suite.addTestSuite(TestExamples.class);
		return suite;
	}

}
