/*
 * Runs the four example programs through their main methods, with TestNetwork.capture collecting
 * what they print. Each test then checks exact lines of that output, or, for the wrong example,
 * the PDDL file it writes.
 */
package valleza.tests;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import junit.framework.TestCase;

import valleza.examples.Example01;
import valleza.examples.Example01Wrong;
import valleza.examples.ToyExample;
import valleza.examples.ToyReconf;
import valleza.planning.sat.RegressionTable;

/**
 * The four programs, run as their main methods.
 */
public class TestExamples extends TestCase {

	public void testExample01() throws Exception {
		String out = TestNetwork.capture(new TestNetwork.Job() {
			public void run() throws Exception {
				Example01.main(new String[0]);
			}
		});
		// The number of pieces minus one is taken as the count of SOLVED lines, expected to be
		// three.
		assertEquals(3, out.split("\nSOLVED\n").length - 1);
		assertFalse(out.contains("Error"));
	}

	public void testExample01Wrong() throws Exception {
		// The file is deleted first so that the checks read the file written by this run, not one
		// left by an earlier run.
		new File("/ram/network_wrong.pddl").delete();
		TestNetwork.capture(new TestNetwork.Job() {
			public void run() throws Exception {
				Example01Wrong.main(new String[0]);
			}
		});
		String pddl = new String(Files.readAllBytes(Paths.get("/ram/network_wrong.pddl")));
		assertTrue(pddl.startsWith("(define (domain networkProblem)\n (:requirements :disjunctive-preconditions )\n (:predicates (nop) "));
		assertTrue(pddl.contains(" (:action R_"));
		// In the expected text, the rule's description comment comes directly before its action's
		// precondition.
		assertTrue(pddl.contains("; SourceIP == 192.168.0.0/24 DestinationIP == 192.168.0.1/32 DestinationPort == 22  -> ACCEPT ()\n  :precondition (and (Pos_"));
		assertTrue(pddl.contains(")\n(define (problem networkProblem)\n (:domain networkProblem)\n (:init "));
		assertTrue(pddl.endsWith(" (:goal (and (Pos_0 ) ) )\n)"));
	}

	public void testToyExample() throws Exception {
		String out = TestNetwork.capture(new TestNetwork.Job() {
			public void run() throws Exception {
				ToyExample.main(new String[0]);
			}
		});
		assertTrue(out.contains("S1:\n\n IPs:\n   192.168.1.2/24\n"));
		// S1's way out to R enters by R's firewall, whose last rule rejects what S1 sends to R
		assertTrue(out.contains("\nPolicy UNSATISFIED (verify upperbound)\nProperty 0 is false\n"));
		assertTrue(out.contains("SourceIP == 192.168.1.2\n"));
	}

	public void testToyReconf() throws Exception {
		try {
			String out = TestNetwork.capture(new TestNetwork.Job() {
				public void run() throws Exception {
					ToyReconf.main(new String[0]);
				}
			});
			// the configurations are tried in their order, and C_basic, the fourth, is the first
			// that meets the policy
			assertTrue(out.contains("Trying configuration: C_wrongRouting\nSolution unsat"));
			assertTrue(out.contains("Trying configuration: C_basic\nOK\n"));
			assertFalse(out.contains("C_blockUselessPort\nSolution"));
		} finally {
			// The static flag is set back to true whether or not the assertions pass, so tests run
			// later in the same JVM start from that value.
			RegressionTable.performSimplification = true;
		}
	}
}
