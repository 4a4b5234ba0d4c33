/*
 * Packages DIMACS clauses with named input and output variables, built either from a Circuit or
 * from a RegressionTable. Blocks are combined by shifting their variable ids apart with setOffset
 * and adding equivalence clauses between outputs and inputs of the same name. regressionFormula
 * chains copies of a table block and places it between two goal blocks. Blocks can also be written
 * to and read from files with Java serialization.
 */
package valleza.planning.sat.circuit;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import valleza.planning.sat.RegressionTable;

public class CNFBlock implements Serializable{

	private static final long serialVersionUID = 5372565600970390640L;
	/**
	 * Both maps hold ids that setOffset has already shifted, while cnf stays unshifted and base
	 * records the total shift that getCNF applies.
	 */
	Map<String, Integer> in;
	Map<String, Integer> out;
	List<Integer[]> cnf;
	Integer base = 0;
	Alphabet alphabet;
	/**
	 * Number of variables the block takes up when blocks are placed one after another, taken from
	 * the alphabet size.
	 */
	int size;
	
	public CNFBlock(Circuit c) {
		cnf = c.getDIMACSClauses();
		alphabet = c.getAlphabet();

		out = new HashMap<String, Integer>();
		// A gate root is represented by its Tseitin variable EQ_<id> and a leaf root by its own
		// id; either way the block's single output is named "out".
		if(c.getRoot() instanceof Gate)
			out.put("out",c.getAlphabet().getProposition("EQ_" + c.getRoot().getID()).getId());
		else
			out.put("out",c.getRoot().getID());
		cnf.remove(2);
		

		in = new HashMap<String, Integer>();

		for (Iterator<Proposition> iterator = c.leafs.keySet().iterator(); iterator
				.hasNext();) {
			Proposition p = iterator.next();
			// EQ_ propositions are Tseitin variables, so only the other leaves become named
			// inputs.
			if (!p.toString().startsWith("EQ_"))
				in.put(p.toString(), p.getId());
		}
		
		size = alphabet.size();
		
	}

	public CNFBlock(RegressionTable rt) {

		Map<Proposition, Gate> rtTseitin = rt.toTseitin();

		alphabet = rt.getAlphabet();
		cnf = new LinkedList<Integer[]>();
		for (Entry<Proposition, Gate> e : rtTseitin.entrySet())
			cnf.addAll(Circuit.equalityToDIMACS(e.getKey(), e.getValue()));

		out = new HashMap<String, Integer>();
		for (Entry<String, CircuitNode> e : rt.getEqualities().entrySet())
			if (e.getValue() instanceof Leaf)
				out.put(e.getKey(), e.getValue().getID());
			else
				out.put(e.getKey(),
						rt.getLeaf("EQ_" + e.getValue().getID()).getID());

		in = new HashMap<String, Integer>();
		// Each equality name is also an input, bound to the leaf of that name, so in and out share
		// keys and concat can wire one copy's outputs to the next copy's inputs.
		for (Entry<String, CircuitNode> e : rt.getEqualities().entrySet())
			in.put(e.getKey(), rt.getLeaf(e.getKey()).getID());
		
		size = alphabet.size();
	}

	/**
	 * Used by concat, which fills cnf, in, out and size itself; alphabet stays null.
	 */
	public CNFBlock() {
		out = new HashMap<String, Integer>();
		in = new HashMap<String, Integer>();
		base = 0;
		cnf = new ArrayList<Integer[]>();
	}

	/**
	 * For each input name it adds (¬o ∨ i) and (o ∨ ¬i), making the two variables equal; for
	 * example OutID 5 and InID 12 give {-5,12} and {5,-12}. The output id comes from OUT, or else
	 * from defOUT; names found in neither are skipped, and a message is printed unless the name is
	 * "top" or "bot".
	 */
	public static List<Integer[]> connect(Map<String, Integer> OUT,
			Map<String, Integer> IN, Map<String, Integer> defOUT) {
		List<Integer[]> res = new ArrayList<Integer[]>(OUT.size());
		for (Entry<String, Integer> e : IN.entrySet()) {

			Integer InID = e.getValue();
			Integer OutID = OUT.get(e.getKey());
			if (OutID != null) {
				res.add(new Integer[] { -OutID, InID });
				res.add(new Integer[] { OutID, -InID });
			} else {
				Integer defID = defOUT.get(e.getKey());
				if (defID != null) {
					res.add(new Integer[] { -defID, InID });
					res.add(new Integer[] { defID, -InID });
				} else {
					if (!"top".equals(e.getKey()) && !"bot".equals(e.getKey())){
						System.out.println(e.getKey() + " not found.");
					}
				}
			}
		}
		return res;
	}

	/**
	 * Shifts add up: base and the in/out ids move by offset, and concat undoes its shift by
	 * calling this again with the negated offset.
	 */
	public void setOffset(int offset) {
		base = base + offset;
		HashMap<String, Integer> newOut = new HashMap<String, Integer>();
		for (Entry<String, Integer> e : out.entrySet())
			newOut.put(e.getKey(), Circuit.addDIMACSOffset(e.getValue(), offset));
		HashMap<String, Integer> newIn = new HashMap<String, Integer>();
		for (Entry<String, Integer> e : in.entrySet())
			newIn.put(e.getKey(), Circuit.addDIMACSOffset(e.getValue(), offset));
		out = newOut;
		in = newIn;
	}

	public List<Integer[]> getCNF() {
		List<Integer[]> ret = new ArrayList<Integer[]>(cnf.size());
		for (Integer[] i : cnf) {
			// The clone keeps the stored clauses unshifted.
			Integer[] nc = i.clone();
			Circuit.addDIMACSOffset(nc, base);
			ret.add(nc);
		}
		return ret;
	}

	public Map<String, Integer> getIn() {
		return new HashMap<String, Integer>(in);
	}

	public Map<String, Integer> getOut() {
		return new HashMap<String, Integer>(out);
	}

	/**
	 * Two unit clauses force the "out" variables of both blocks true, at their current offsets.
	 */
	public static List<Integer[]> getAND(CNFBlock b1, CNFBlock b2) {
		Integer b1out = b1.out.get("out");
		Integer b2out = b2.out.get("out");
		List<Integer[]> out = new ArrayList<Integer[]>();
		out.add(new Integer[] { b1out });
		out.add(new Integer[] { b2out });

		return out;
	}
	
	public int getSize() {
		return size;
	}

	public static List<Integer[]> regressionFormula(Circuit goalToRegress,
			Circuit goal, RegressionTable rt, int steps) {

		int count = 0;
		List<Integer[]> cnfReg = new ArrayList<Integer[]>();
		CNFBlock gRBlock = new CNFBlock(goalToRegress);
		CNFBlock rtBlock = new CNFBlock(rt);
		CNFBlock gBlock = new CNFBlock(goal);

		CNFBlock rtBlock1 = new CNFBlock(rt);

		// For more than 10 steps the copies are built in groups of ten: the first loop reaches 9
		// copies, rtBlock10 and rtBlock then hold 10 each, and the last loop adds steps/10 - 1
		// more groups, so steps = 25 gives 20 copies. Otherwise steps copies are chained, so steps
		// = 3 gives 3.
		if (steps > 10) {	
		for (int i = 1; i < 9; i++)
			rtBlock = concat(rtBlock, rtBlock1);
		CNFBlock rtBlock10 = concat(rtBlock, rtBlock1);
		rtBlock = concat(rtBlock, rtBlock1);
		for (int i = 1; i < steps / 10; i++)
			rtBlock = concat(rtBlock, rtBlock10);
		} else {
			for (int i = 1; i < steps; i++)
				rtBlock = concat(rtBlock, rtBlock1);
			
		}
		
		System.out.println("Regr built");

		// defIN is read before rtBlock is shifted, so it keeps the chain's unshifted input ids,
		// and the first block is placed after defIN.size() variables.
		Map<String, Integer> defIN = new HashMap<String, Integer>(
				rtBlock.getIn());

		count += defIN.size();

		gRBlock.setOffset(count);
		cnfReg.addAll(gRBlock.getCNF());

		count += gRBlock.getSize();

		// The blocks are laid out as goalToRegress, then the chained table, then goal, each
		// shifted past the sizes before it.
		rtBlock.setOffset(count);
		cnfReg.addAll(rtBlock.getCNF());
		// goalToRegress inputs take the chain's outputs and fall back to defIN, while the chain's
		// inputs and the goal's inputs are tied to defIN, so both read the same variables.
		cnfReg.addAll(connect(rtBlock.getOut(), gRBlock.getIn(), defIN));
		cnfReg.addAll(connect(defIN, rtBlock.getIn(), defIN));

		count += rtBlock.getSize();

		gBlock.setOffset(count);
		cnfReg.addAll(gBlock.getCNF());
		cnfReg.addAll(connect(defIN, gBlock.getIn(), defIN));

		cnfReg.addAll(getAND(gBlock, gRBlock));

		return cnfReg;
	}

	/**
	 * lhs keeps its current numbering and rhs is shifted by lhs's size; for example, with an lhs
	 * size of 40 every rhs id moves by 40. Each rhs input is tied to the lhs output of the same
	 * name, or to defIN when lhs has none. On shared keys the lhs inputs and the rhs outputs win.
	 */
	public static CNFBlock concat(CNFBlock lhs, CNFBlock rhs) {
		int count = 0;
		Set<String> inputs = new HashSet<String>(rhs.getIn().keySet());
		inputs.addAll(lhs.getIn().keySet());
		CNFBlock newBlock = new CNFBlock();
		lhs.setOffset(count);
		int lhsoffset = count;
		newBlock.cnf.addAll(lhs.getCNF());
		count += lhs.getSize();
		rhs.setOffset(count);
		int rhsoffset = count;
		newBlock.cnf.addAll(rhs.getCNF());
		Map<String, Integer> defIN = new HashMap<String, Integer>(rhs.getIn());
		defIN.putAll(lhs.getIn());
		newBlock.cnf.addAll(connect(lhs.getOut(), rhs.getIn(), defIN));
		Map<String, Integer> defOUT = new HashMap<String, Integer>(lhs.getOut());
		defOUT.putAll(rhs.getOut());
		newBlock.in = defIN;
		newBlock.out = defOUT;		
		
		// restore the original offsets of the operands
		lhs.setOffset(-lhsoffset);
		rhs.setOffset(-rhsoffset);

		// The size is the sum of both parts, which matches the shift given to rhs.
		newBlock.size = lhs.size + rhs.size;
		
		return newBlock;
	}

	public static CNFBlock and(CNFBlock b1, CNFBlock b2) {
		return null;
	}

	public static CNFBlock or(CNFBlock b1, CNFBlock b2) {
		return null;
	}
	
	public void saveBlock(String filename){
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			fos = new FileOutputStream(filename);
			out = new ObjectOutputStream(fos);
			out.writeObject(this);
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// On an error the file is closed here; after out.close() this does nothing.
			if (fos != null) try { fos.close(); } catch (IOException ex) { ex.printStackTrace(); }
		}
	}
	
	/**
	 * Returns null if opening or deserializing fails, after printing the stack trace.
	 */
	public static CNFBlock load(String filename){
		CNFBlock c = null;
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			fis = new FileInputStream(filename);
			in = new ObjectInputStream(fis);
			c = (CNFBlock) in.readObject();
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) try { fis.close(); } catch (IOException ex) { ex.printStackTrace(); }
		}
		return c;
	}
}
