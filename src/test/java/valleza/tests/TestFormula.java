/*
 * Exercises the formula library: conjunction flattening and duplicate removal, Alphabet numbering,
 * binary encoding of an address and its inverse, CNF conversion checked for equivalence through
 * circuits, and printing with NuSMV and custom LaTeX symbols. JUnit builds a new instance for each
 * test method, so ids set on these atoms in one test do not carry into another.
 */
package valleza.tests;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.atoms.Top;
import it.pelsarex.inf.qtl1.encoder.BinaryDecoder;
import it.pelsarex.inf.qtl1.encoder.BinaryEncoder;
import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.CNFFormula;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;
import it.pelsarex.inf.qtl1.formulae.ImplicationFormula;
import it.pelsarex.inf.qtl1.output.FormulaOutputFormat;
import it.pelsarex.inf.qtl1.output.LatexDocument;
import it.pelsarex.inf.qtl1.output.NuSMVFormat;
import it.pelsarex.inf.qtl1.output.OutputSymbolType;
import it.pelsarex.inf.qtl1.output.SymbolUndefinedException;

import java.util.List;

import junit.framework.TestCase;

import valleza.model.EqualityConstraint;
import valleza.model.PKT_FIELD;
import valleza.planning.sat.circuit.CircuitBuilder;

/**
 * Tests for the formula library: building, numbering, encoding, CNF and output.
 */
public class TestFormula extends TestCase {

	Proposition a = new Proposition("a");
	Proposition b = new Proposition("b");
	Proposition c = new Proposition("c");

	public void testConjunctionFlattensOneLevel() {
		ConjunctiveFormula prec = new ConjunctiveFormula(a, b);
		// prec has the same class as built, so it gives its conjuncts a and b. The disjunction has
		// a different class and is added whole, and the conjunction inside it stays whole too.
		ConjunctiveFormula built = new ConjunctiveFormula(prec, new DisjunctiveFormula(b, new ConjunctiveFormula(a, c)));
		// prec gives its conjuncts; the disjunction and the conjunction inside it stay whole
		assertEquals(3, built.getSubFormulae().size());
		assertEquals("a & b & (b | (a & c))", built.toString());
		// built copied prec's conjuncts when it was constructed, so this later change to prec does
		// not reach it, and built keeps 3.
		prec.addConjunct(c.getNegated());
		assertEquals(3, built.getSubFormulae().size());
		// an equal subformula is not added again
		prec.addConjunct(new Proposition("a"));
		assertEquals(3, prec.getSubFormulae().size());
	}

	public void testAlphabetNumbering() {
		Alphabet alphabet = new Alphabet();
		alphabet.add(a);
		// get never adds a member, while getProposition adds one when it is missing and then
		// returns the same object every time.
		assertNull(alphabet.get("b"));
		Proposition pb = alphabet.getProposition("b");
		assertSame(pb, alphabet.get("b"));
		assertSame(pb, alphabet.getProposition("b"));
		// The rejected duplicate takes no number, so the ids follow the accepted order: a is 1, b
		// is 2 and c is 3.
		assertFalse(alphabet.add(new Proposition("a")));
		alphabet.add(c);
		assertEquals(1, a.getId());
		assertEquals(2, pb.getId());
		assertEquals(3, c.getId());
		assertEquals(c, alphabet.getDIMACSPairing().get(3));
	}

	public void testBinaryEncoding() throws Exception {
		Alphabet alphabet = new Alphabet();
		for (int i = 0; i < 32; i++)
			alphabet.getProposition("DstIP_" + i);
		ConjunctiveFormula f = BinaryEncoder.BinaryPropositionalValue(0xC0A80107, "DstIP", 32, alphabet);
		// the most significant bit first: 192 starts with 1, 1, 0
		assertEquals("DstIP_0 & DstIP_1 & !DstIP_2", f.toString().substring(0, 28));
		// The decoder sets bits only for plain propositions; negated literals leave 0, which
		// undoes the encoding.
		assertEquals(0xC0A80107, BinaryDecoder.BinaryPropositionalValue(f.getSubFormulae(), "DstIP", 32));

		List<Formula> net = EqualityConstraint.ToFormula(new EqualityConstraint(PKT_FIELD.DestinationIP, "192.168.1.0/24"), alphabet).getSubFormulae();
		List<Formula> host = EqualityConstraint.ToFormula(new EqualityConstraint(PKT_FIELD.DestinationIP, 0xC0A80107), alphabet).getSubFormulae();
		assertEquals(24, net.size());
		assertEquals(net, host.subList(0, 24));
	}

	public void testCNFFormulaIsEquivalent() {
		// (a -> b) & !(b & c) & (c | top), with the Top simplified away
		ConjunctiveFormula f = new ConjunctiveFormula(new ImplicationFormula(a, b), new ConjunctiveFormula(b, c).getNegated());
		f.addConjunct(new DisjunctiveFormula(c, new Top()));
		CNFFormula cnf = new CNFFormula(f);
		assertEquals("(!a | b) & (!b | !c)", cnf.toString());
		assertEquals("Clauses: 2 Literals: 4 Propositions: 3", cnf.getStats());
		// Both the original and the CNF are turned into circuits, which must be equivalent.
		assertTrue(CircuitBuilder.areEquivalent(CircuitBuilder.FormulaToCircuit(f), CircuitBuilder.FormulaToCircuit(cnf)));
	}

	public void testOutput() throws Exception {
		Formula f = new ImplicationFormula(new ConjunctiveFormula(a, b.getNegated()), c);
		FormulaOutputFormat fmt = new NuSMVFormat();
		assertEquals("(a & !b) -> c", fmt.format(f));
		// Only AND, NOT and IMPLIES are replaced; the trailing space in the NOT symbol keeps \neg
		// apart from the atom name.
		fmt.setSymbol("AND", "\\land", OutputSymbolType.INFIX);
		fmt.setSymbol("NOT", "\\neg ", OutputSymbolType.PREFIX);
		fmt.setSymbol("IMPLIES", "\\rightarrow", OutputSymbolType.INFIX);
		String doc = new LatexDocument(f, fmt).toString();
		assertTrue(doc.startsWith("\\documentclass"));
		assertTrue(doc.endsWith("(a \\land \\neg b) \\rightarrow c\n\\end{document}"));
	}

	public void testUndefinedSymbol() {
		try {
			// A bare format has an empty table, so looking up OR throws with the symbol's name in
			// the message.
			new FormulaOutputFormat().format(new DisjunctiveFormula(a, b));
			fail();
		} catch (SymbolUndefinedException e) {
			assertEquals("Symbol for OR undefined.", e.getMessage());
		}
	}
}
