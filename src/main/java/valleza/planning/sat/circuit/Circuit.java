package valleza.planning.sat.circuit;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import valleza.dimacs.QuantifierSet;
import valleza.minisat.Minisat;
import valleza.sat4j.SAT4J;

/**
 * A data structure representing a shared Boolean Circuit.
 * 
 */
public class Circuit implements Serializable {

	private static final long serialVersionUID = 8036857857112279266L;

	CircuitNode root;
	HashMap<Gate, Gate> nodes;
	Alphabet alphabet;
	HashMap<Proposition, Leaf> leafs;

	Leaf lBot;
	Leaf lTop;

	//for debug and construction
	private boolean locked = false;
	private long lockValue = 1;

	/**
	 * Starts a traversal pass. Bumping lockValue makes every visitedValue from earlier passes
	 * stale, so nodes need no clearing. Locking twice without unlock throws.
	 */
	private void lock() throws Exception {
		if (!locked) {
			locked = true;
			lockValue++;
		} else {
			throw new Exception("Circuit is already locked");
		}
	}

	private void unlock() {
		locked = false;
	}

	public Alphabet getAlphabet() {
		return this.alphabet;
	}

	public int getAlphabetSize() {
		return alphabet.size();
	}

	public Circuit() {
		this.nodes = new HashMap<Gate, Gate>();
		this.alphabet = new Alphabet();
		this.leafs = new HashMap<Proposition, Leaf>();
		// bot and top are registered before any other proposition in this fresh alphabet;
		// addDIMACSOffset treats ids 1 and 2 as these two leaves.
		getLeafBot();
		getLeafTop();
	}

	public void setRoot(CircuitNode r) {
		this.root = r;
	}

	public CircuitNode getRoot() {
		return root;
	}

	private CircuitNode[] circuitToNode(Circuit... circuits) {
		CircuitNode[] childs = new CircuitNode[circuits.length];
		int childIndex = 0;
		for (Circuit c : circuits) {
			childs[childIndex++] = CircuitBuilder.getNewNodeFromNode(
					c.getRoot(), this);
		}
		return childs;
	}

	public Gate getDisjunction(Circuit... circuits) {
		return getDisjunction(circuitToNode(circuits));
	}

	public Gate getConjunction(Circuit... circuits) {
		return getConjunction(circuitToNode(circuits));
	}

	protected Gate getConjunction(boolean skipSimplify, CircuitNode... childs) {
		List<CircuitNode> schilds;
		if (skipSimplify) {
			// Children are kept exactly as passed, duplicates and constants included; only the
			// sort is applied.
			schilds = new ArrayList<CircuitNode>(childs.length);
			for (CircuitNode c : childs) {
				schilds.add(c);
			}
		} else {
			schilds = getSimplifiedChildSet(GateType.AND, childs);
		}
		// Sorting puts the children in a canonical order before the lookup, so the same children
		// passed in another order can find the stored gate.
		Collections.sort(schilds);
		Gate g_key = new Gate(GateType.AND, schilds);
		Gate g = nodes.get(g_key);
		if (g == null) {
			g = g_key;
			nodes.put(g_key, g_key);
			// The ID is the map size right after insertion, so AND, OR and NOT gates share one
			// sequence starting at 1, and a reused gate keeps its first ID.
			g_key.setID(nodes.size());
		}
		return g;
	}

	public Gate getConjunction(CircuitNode... childs) {
		return getConjunction(false, childs);
	}

	public Gate getDisjunction(boolean skipSimplify, CircuitNode... childs) {
		List<CircuitNode> schilds;
		if (skipSimplify) {
			schilds = new ArrayList<CircuitNode>(childs.length);
			for (CircuitNode c : childs) {
				schilds.add(c);
			}
		} else {
			schilds = getSimplifiedChildSet(GateType.OR, childs);
		}
		Collections.sort(schilds); //natural compareTo
		Gate g_key = new Gate(GateType.OR, schilds);
		Gate g = nodes.get(g_key);
		if (g == null) {
			g = g_key;
			nodes.put(g_key, g_key);
			g_key.setID(nodes.size());
		}
		return g;
	}

	public Gate getDisjunction(CircuitNode... childs) {
		return getDisjunction(false, childs);
	}

	public CircuitNode getNegation(CircuitNode child) {
		List<CircuitNode> set = new ArrayList<CircuitNode>(1);
		// A one-child AND or OR is unwrapped before negating, so NOT(AND(x)) is stored as NOT x;
		// only NOT over NOT collapses outright.
		if (child instanceof Gate && ((Gate) child).childs.size() == 1) {
			if (((Gate) child).type == GateType.NOT) {
				//(nn x)=x
				return ((Gate) child).childs.get(0);
			} else {
				set.add(((Gate) child).childs.get(0));
			}
		} else {
			set.add(child);
		}
		Gate g_key = new Gate(GateType.NOT, set);
		Gate g = nodes.get(g_key);
		if (g == null) {
			g = g_key;
			nodes.put(g_key, g_key);
			g_key.setID(nodes.size());
		}
		return g;
	}


	/**
	 * Given a set of childs for a gate, it simplifies them if possibile,
	 * returning a new simplified set
	 * 
	 * @param type
	 *            the type of the gate
	 * @param childs
	 *            the childs of the gate
	 * @return the simplified set of childs for the gate
	 */
	protected List<CircuitNode> getSimplifiedChildSet(GateType type,
			CircuitNode... childs) {
		//put childs in a set to remove doubles, ordering them in the order of arrival
		Set<CircuitNode> set = new LinkedHashSet<CircuitNode>();

		for (CircuitNode n : childs) {
			// Flattening goes one level deep; the children of a merged gate are added as they are.
			if (n instanceof Gate && ((Gate) n).type == type
					&& type != GateType.NOT) {
				//(x and z) and (y and h) = (x and z and y and h)
				//(x or z) or (y or h) = (x or z or y or h)
				set.addAll(((Gate) n).childs);
			} else if (n instanceof Gate
					&& (((Gate) n).type == GateType.OR || ((Gate) n).type == GateType.AND)
					&& ((Gate) n).childs.size() == 1) {
				//(or x) = x; (and x) = x;
				set.addAll(((Gate) n).childs);
			} else {
				set.add(n);
			}
		}

		if (type == GateType.NOT) {
			System.err.println("getSimplifiedChildSet called for a NOT gate.");
			return new ArrayList<CircuitNode>(set);
		}

		// top is removed before bot is checked, so an OR holding both returns top and an AND
		// holding both returns bot. An AND simply drops top.
		boolean top = set.remove(getLeafTop());
		if (top && type == GateType.OR) {
			//if there is a top in an or-set return top
			set.clear();
			set.add(getLeafTop());
			return new ArrayList<CircuitNode>(set);
		}

		boolean bot = set.remove(getLeafBot());
		if (bot && type == GateType.AND) {
			//if there is a bot in an and-set return bot
			set.clear();
			set.add(getLeafBot());
			return new ArrayList<CircuitNode>(set);
		}

		// Only a NOT child whose operand is also present is caught, e.g. AND(x, NOT x) gives bot.
		// Returning right after clear keeps the loop from iterating the changed set.
		for (CircuitNode c : set) {
			if (c instanceof Gate && ((Gate) c).type == GateType.NOT) {
				boolean hasOpposite = set.contains(((Gate) c).getFirstChild());
				if (hasOpposite && type == GateType.AND) {
					//if there is x and not~x in an and-set return bot
					set.clear();
					set.add(getLeafBot());
					return new ArrayList<CircuitNode>(set);
				}
				if (hasOpposite && type == GateType.OR) {
					//if there is x and not~x in an or-set return top
					set.clear();
					set.add(getLeafTop());
					return new ArrayList<CircuitNode>(set);
				}
			}
		}
		// The set is empty when only neutral constants were given, e.g. AND(top) or OR(bot), or
		// when there were no children.
		if (set.size() == 0) {
			//case (and) = top; (or) = bot;
			if (type == GateType.OR) {
				set.add(getLeafBot());
			} else {
				set.add(getLeafTop());
			}
		}
		return new ArrayList<CircuitNode>(set);
	}

	public Leaf getLeaf(Proposition p) {
		return getLeaf(p.toString());
	}

	public Leaf getLeaf(String name) {
		Proposition p = alphabet.getProposition(name);
		Leaf l = leafs.get(p);
		// After makeStar, every existing leaf is starred. A lookup then makes a fresh unstarred
		// leaf for the same proposition and leaves the starred ones inside gates for replaceLeaf
		// to find.
		if (l == null || l.star) {
			l = new Leaf(p);
			leafs.put(p, l);
		}
		return l;
	}

	public Leaf getLeafBot() {
		if (lBot == null) {
			Proposition p = alphabet.getProposition("bot");
			Leaf l = leafs.get(p);
			if (l == null) {
				l = new Leaf(p);
				leafs.put(p, l);
			}
			lBot = l;
			return l;
		} else {
			return lBot;
		}
	}

	public Leaf getLeafTop() {
		if (lTop == null) {
			Proposition p = alphabet.getProposition("top");
			Leaf l = leafs.get(p);
			if (l == null) {
				l = new Leaf(p);
				leafs.put(p, l);
			}
			lTop = l;
			return l;
		} else {
			return lTop;
		}
	}

	private static String getDIMACSHeading(int alphabetSize, int clauses) {
		StringBuilder out = new StringBuilder();
		out.append("p cnf ");
		out.append(alphabetSize);
		out.append(" ");
		out.append(clauses);
		out.append("\n");
		return out.toString();
	}

	public String toDIMACS() {
		StringBuilder out = new StringBuilder();

		// The clauses are built before the heading because toTseitin registers each EQ_
		// proposition in the alphabet; reading alphabet.size() first would give a variable count
		// that leaves them out.
		List<Integer[]> clauses = getDIMACSClauses();
		out.append(getDIMACSHeading(alphabet.size(), clauses.size()));

		for (Integer[] c : clauses) {
			for (Integer v : c) {
				out.append(v + " ");
			}
			out.append("0 \n");
		}
		return out.toString();
	}

	/**
	 * Outputs the Circuit in the DIMACS format. Remembers to add 2 clauses to fix top and bottom.
	 * @param filename
	 */
	public void buildDIMACSFile(String filename) {
		buildDIMACSFile(filename, this);
	}

	public static void buildDIMACSFile(String filename, Circuit c) {
		try {
			BufferedWriter out;
			out = new BufferedWriter(new FileWriter(filename));
			buildDIMACSFile(out, c);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void buildQDIMACSFile(String filename,
			List<Integer[]> clauses, List<QuantifierSet> quantifiers,
			int alphabetsize) {

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			out.append(getQDIMACSHeading(alphabetsize, clauses.size(),
					quantifiers));
			for (Integer[] clause : clauses) {
				for (Integer v : clause) {
					out.append(v + " ");
				}
				out.append("0 \n");
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static StringBuilder getQDIMACSHeading(int alphabetsize, int size,
			List<QuantifierSet> quantifiers) {
		StringBuilder sb = new StringBuilder();
		sb.append(getDIMACSHeading(alphabetsize, size));
		for (QuantifierSet q : quantifiers) {
			sb.append(q + " 0\n");
		}
		return sb;
	}

	public static void buildDIMACSFile(String filename,
			List<Integer[]> clauses, int alphabetsize) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			buildDIMACSFile(out, clauses, alphabetsize);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void buildDIMACSFile(BufferedWriter out, Circuit c)
			throws IOException {
		// As in toDIMACS, the clauses are generated first because they add the EQ_ propositions,
		// so the alphabet size is read only afterwards.
		List<Integer[]> clauses = c.getDIMACSClauses();
		buildDIMACSFile(out, clauses, c.alphabet.size());
	}

	public static void buildDIMACSFile(BufferedWriter out,
			List<Integer[]> clauses, int alphabetsize) throws IOException {
		out.append(getDIMACSHeading(alphabetsize, clauses.size()));
		for (Integer[] clause : clauses) {
			for (Integer v : clause) {
				out.append(v + " ");
			}
			out.append("0 \n");
		}
	}

	/**
	 * Returns all the clauses of the Circuit in the DIMACS format. 
	 * It adds 2 clauses to fix top and bottom.
	 * @return the list of clauses
	 */
	public List<Integer[]> getDIMACSClauses() {

		List<Integer[]> cnf = new LinkedList<Integer[]>();

		Integer[] bot = new Integer[] { -getLeafBot().getID() };
		Integer[] top = new Integer[] { getLeafTop().getID() };

		//clauses notTopFormula and BottomFormula
		//TODO: deal with unreachable...
		cnf.add(bot);
		cnf.add(top);

		//clause root: a gate holds through its EQ_ variable, a leaf is its own variable
		Integer[] rootClause = new Integer[] { root instanceof Gate ? alphabet.getProposition(
				"EQ_" + root.getID()).getId() : root.getID() };
		cnf.add(rootClause);

		for (Map.Entry<Proposition, Gate> e : toTseitin().entrySet()) {
			cnf.addAll(equalityToDIMACS(e.getKey(), e.getValue()));
		}
		return cnf;
	}

	public static void addDIMACSOffset(Integer v[], int offset) {
		for (int i = 0; i != v.length; i++) {
			v[i] = addDIMACSOffset(v[i], offset);
		}
	}

	/**
	 * Adds the given offset in way compatible with the DIMACS format. 
	 * So 1 and 2 are reserved for top and bottom and the offset is ignored for them.
	 * @param v
	 * @param offset
	 * @return the shifted literal
	 */
	public static Integer addDIMACSOffset(int v, int offset) {
		// Literals of magnitude 1 or 2 are never shifted. For example, (2, 10) stays 2 and (-7,
		// 10) becomes -17, because negative literals move further from zero.
		if (!(v == 2 || v == 1 || v == -2 || v == -1)) {
			if (v > 0) {
				v = v + offset;
			} else {
				v = v - offset;
			}
		}
		return v;
	}

	public static List<Integer[]> equalityToDIMACS(Proposition p, Gate g) {
		return equalityToDIMACS(p, g, 0);
	}

	/**
	 * Given a couple proposition and gate in the transitive relation, output
	 * the corresponding tseitin expression in the form of a list of Integer[],
	 * returns a clause per rule. The offset is added to the Proposition and
	 * Gate ids, except the ones reserved for top and bottom.
	 * Returns null if a child of an AND/OR gate is not a leaf.
	 * 
	 * 
	 * @param p
	 * @param g
	 * @param offset
	 * @return the clauses
	 */
	public static List<Integer[]> equalityToDIMACS(Proposition p, Gate g,
			int offset) {
		List<CircuitNode> childs = g.childs;
		List<Integer[]> clauses = new ArrayList<Integer[]>(childs.size() + 1);

		int sign;
		if (g.type == GateType.AND) {
			sign = -1;
		} else if (g.type == GateType.OR) {
			sign = 1;
		} else {
			//neither a conjunction nor a disjunction
			Integer[] clauseP = new Integer[2];
			// Any other type is handled as a one-child NOT: (p or c) and (-p or -c) make p equal
			// to not c.
			clauseP[0] = p.getId();
			clauseP[1] = g.getFirstChild().getID();
			addDIMACSOffset(clauseP, offset);
			clauses.add(clauseP);

			Integer[] clauseN = new Integer[2];
			clauseN[0] = -p.getId();
			clauseN[1] = -g.getFirstChild().getID();
			addDIMACSOffset(clauseN, offset);
			clauses.add(clauseN);
			return clauses;
		}
		// With sign -1 (AND), the per-child clauses are (-p or c) and the last one is (p or -c1 or
		// ... or -cn); OR flips every sign. For p=5 with AND children 3 and 4 this gives {-5,3},
		// {-5,4}, {5,-3,-4}.
		int pID = sign * p.getId();
		for (CircuitNode c : childs) {
			Integer[] clause = new Integer[2];
			clause[0] = pID;
			if (c instanceof Leaf) {
				clause[1] = -sign * c.getID();
			} else {
				// A gate child has no single literal, so the whole call gives null and the clauses
				// built so far are dropped. Use it on equalities whose children are all leaves, as
				// toTseitin builds them.
				return null;
			}
			addDIMACSOffset(clause, offset);
			clauses.add(clause);
		}

		Integer[] clause = new Integer[childs.size() + 1];
		clause[0] = -pID;
		int i = 1;
		for (CircuitNode c : childs) {
			if (c instanceof Leaf) {
				clause[i++] = sign * c.getID();
			} else {
				return null;
			}
		}
		addDIMACSOffset(clause, offset);
		clauses.add(clause);

		return clauses;
	}

	public void printTseitin() {
		if (root instanceof Gate) {
			for (Map.Entry<Proposition, Gate> e : toTseitin().entrySet()) {
				System.out.println(e.getKey() + "=" + e.getValue());
			}
		}
	}

	/**
	 * Returns a transitive relation in a gate format that are in f. Keys: EQ_ID Remember that the
	 * only one left could be a clause
	 * 
	 * @return the equalities keyed by their EQ proposition
	 */
	public Map<Proposition, Gate> toTseitin() {
		//assume N of gates = N of EQ needed (remember that gates and nodes are equal)
		if (root instanceof Gate) {
			HashMap<Proposition, Gate> eq = new LinkedHashMap<Proposition, Gate>();
			toTseitin(root, eq);
			return eq;
		} else {
			//there is no gate in the circuit
			HashMap<Proposition, Gate> eq = new LinkedHashMap<Proposition, Gate>();
			return eq;
		}
	}

	private void toTseitin(CircuitNode node, HashMap<Proposition, Gate> eq) {
		if (node instanceof Leaf
				|| eq.containsKey(alphabet.getProposition(((Gate) node)
						.getEQName()))) {
			return;
		}
		// Children are handled first, so the LinkedHashMap lists each inner gate before the gates
		// that use it. A gate whose EQ proposition is already a key is skipped, so a shared gate
		// is emitted once.
		for (CircuitNode n : ((Gate) node).childs) {
			toTseitin(n, eq);
		}

		Proposition gateID = alphabet.getProposition(((Gate) node).getEQName());
		CircuitNode[] newChilds = new CircuitNode[((Gate) node).childs.size()];
		int i = 0;
		for (CircuitNode n : ((Gate) node).childs) {
			if (n instanceof Leaf) {
				newChilds[i++] = n;
			} else if (n instanceof Gate) {
				// A gate child becomes the leaf named after its EQ_ proposition, the same
				// proposition that keys that child's own equality.
				newChilds[i++] = getLeaf(((Gate) n).getEQName());
			}
		}

		Gate ng = new Gate(((Gate) node).type, newChilds);
		eq.put(gateID, ng);
	}

	@Override
	public String toString() {
		return root.toString();
	}

	public int size() {
		return nodes.size() + leafs.size();
	}


	public int countNodes() {
		Set<CircuitNode> visited = new HashSet<CircuitNode>();
		return countNodes(root, visited);
	}

	/**
	 * Counts distinct nodes: a shared node counts once however many gates use it.
	 */
	private int countNodes(CircuitNode n, Set<CircuitNode> visited) {
		visited.add(n);
		if (n instanceof Gate) {
			int count = 0;
			for (CircuitNode child : ((Gate) n).childs) {
				if (!visited.contains(child)) {
					count += countNodes(child, visited);
				}
			}
			return count+1;
		} else {
			return 1;
		}
	}


	public static Set<CircuitNode> getReachableNodes(CircuitNode n){
		Set<CircuitNode> visited = new HashSet<CircuitNode>();
		getReachableNodes(n, visited);
		return visited;
	}

	private static void getReachableNodes(CircuitNode n,
			Set<CircuitNode> visited) {
		visited.add(n);
		if (n instanceof Gate) {
			for (CircuitNode child : ((Gate) n).childs) {
				if (!visited.contains(child)) {
					getReachableNodes(child, visited);
				}
			}
		} else {
			return;
		}
	}

	public int formulaSize() {
		return formulaSize(root);
	}

	/**
	 * Counts the formula as a tree, so a shared node counts once per path to it; on a heavily
	 * shared circuit this grows exponentially and can overflow int.
	 */
	private int formulaSize(CircuitNode n) {
		if (n instanceof Gate) {
			int count = 0;
			for (CircuitNode child : ((Gate) n).childs) {
				count += formulaSize(child);
			}
			return count + 1;
		} else {
			return 1;
		}
	}

	public void makeStar() {
		for (Leaf l : leafs.values()) {
			l.star = true;
		}
	}

	@Deprecated
	public void compress() {
		CircuitNode nRoot = compress(getRoot(), new HashSet<Integer>());
		if (nRoot != null) {
			setRoot(nRoot);
		}
	}

	/**
	 * It compresses the circuit moving gates upward toward the tree.
	 * Assume all the childs are without cycles.
	 * 
	 * @param node
	 * @param visited
	 * @return the compressed node
	 */
	public CircuitNode compress(CircuitNode node, Set<Integer> visited) {
		if (node instanceof Leaf) {
			return node;
		}

		// Gates are tracked by ID; a gate seen earlier is returned unchanged.
		if (!visited.contains(node.getID())) {

			visited.add(node.getID());
			boolean resort = false;
			//store if some missplacement happened
			if (((Gate) node).childs.size() == 1
					&& ((Gate) node).type != GateType.NOT) {
				// Remove Or,And That have only 1 children
				return compress(((Gate) node).getFirstChild(), visited);
			}
			int size = ((Gate) node).childs.size();
			for (int i = 0; i < size; i++) {
				CircuitNode c = ((Gate) node).childs.get(i);

				// To detect a change in hascode and reorder because a children change
				int cHash = c.hashCode();
				CircuitNode cP = compress(c, visited);
				int cPHash = cP.hashCode();
				if (cPHash != cHash) {
					c = cP;
					resort = true;
				}

				if (c instanceof Gate
						&& ((Gate) c).type == ((Gate) node).type) {
					//if there the gates are of the same type just merge the two children
					((Gate) node).childs.addAll(((Gate) c).childs);
					//as we have removed an element we had to update 
					//the size (no increment as new element are not visited by this loop)
					size--;
					((Gate) node).childs.remove(i);
					// the next child has moved into slot i, so it is visited next
					i--;
					resort = true;
				} else {
					((Gate) node).childs.set(i, c);
				}
			}
			if (resort) {
				//some misplacement have happened, reorder the children.
				Collections.sort(((Gate) node).childs);
				size = ((Gate) node).childs.size();
				for (int i = 0; i < size - 1; i++) {
					if (((Gate) node).childs.get(i) == ((Gate) node).childs
							.get(i + 1)) {
						((Gate) node).childs.remove(i + 1);
						size--;
					}
				}
				Collections.sort(((Gate) node).childs);
				((Gate) node).recomputeHashCode();
			}
			return node;
		}
		return node;
	}

	/**
	 * Replaces all the leaves in the regression with preprocessed star leaves.
	 * 
	 * @param eq
	 *            The equality relation
	 */
	public void replaceLeaves(Map<String, CircuitNode> eq) {
		// Only leaves that exist now are starred, so leaves created later through getLeaf are not
		// substituted until the next call; each call expands one level.
		makeStar();
		if (getRoot() instanceof Gate) {
			try {
				lock();
				replaceLeaf(getRoot(), eq, new HashMap<String, CircuitNode>());
				unlock();
			} catch (Exception ex) {
				ex.getMessage();
			}
		} else {
			// A leaf root has no gate to hold it, so it is swapped directly when its name is in
			// eq. The star flag is not checked here.
			if (eq.containsKey(getRoot().toString())) {
				setRoot(CircuitBuilder.getNewNodeFromNode(
						eq.get(getRoot().toString()), this));
			}
		}

	}

	private void markAsVisited(CircuitNode c) {
		c.visitedValue = lockValue;
	}

	private boolean isVisited(CircuitNode c) {
		if (c.visitedValue == lockValue) {
			return true;
		}
		return false;
	}

	private void replaceLeaf(CircuitNode node, Map<String, CircuitNode> eq,
			Map<String, CircuitNode> eqLocalCopy) {

		markAsVisited(node);
		if (node instanceof Gate) {
			// Replacements are added only after the loop, so the iterator is not disturbed and new
			// children are not descended into during this pass; the set also merges equal
			// replacements.
			Set<CircuitNode> replaceList = new HashSet<CircuitNode>();
			Iterator<CircuitNode> it = ((Gate) node).childs.iterator();
			while (it.hasNext()) {
				CircuitNode c = it.next();
				if (c instanceof Leaf) {
					if (((Leaf) c).star) {
						CircuitNode local = eqLocalCopy.get(c.toString());
						if (local != null) {
							replaceList.add(local);
							it.remove();
						} else {
							CircuitNode newC = eq.get(c.toString());
							if (newC != null) {
								newC = CircuitBuilder.getNewNodeFromNode(newC,
										this);
								// Within one pass, every occurrence of the same starred leaf
								// reuses this copy through eqLocalCopy, so the substituted
								// subcircuit stays shared.
								eqLocalCopy.put(c.toString(), newC);
								replaceList.add(newC);
								it.remove();
							}
						}
					}
				} else if (!isVisited(c)) {

					replaceLeaf(c, eq, eqLocalCopy);
				}
			}
			if (replaceList.size() != 0) {
				((Gate) node).childs.addAll(replaceList);
				Collections.sort(((Gate) node).childs);
			}
			if (((Gate) node).childs.size() == 0) {
				//should not happen ever!!!!
				System.err.println("This should not happen... repleaceLeaf");
			}
			((Gate) node).recomputeHashCode();
		}

	}

	public void buildRegression(Map<String, CircuitNode> equalities,
			int upperBound) {
		buildRegression(equalities, upperBound, 0);
	}

	public void buildRegression(Map<String, CircuitNode> equalities,
			int upperBound, long timeout) {
		long startTime = System.currentTimeMillis();
		Circuit reg = this;

		int i;
		for (i = 0; i < upperBound; i++) {
			reg.replaceLeaves(equalities);
			// A timeout of 0 disables the limit. The check runs after a whole pass, so the limit
			// can be exceeded by one pass; after a break, i is one less than the passes run.
			if (timeout != 0
					&& ((System.currentTimeMillis() - startTime) > timeout)) {
				System.out.println("Timeout Reached");
				break;
			}
		}
		System.out.println("Regression level:" + i + " elapsed time: "
				+ (System.currentTimeMillis() - startTime));
	}

	public void trivialSimplify() {
		setRoot(trivialSimplify(getRoot(), new HashSet<Integer>()));
	}

	/**
	 * Replaces the subformulas that are trivially true or false with top or
	 * bottom, checking them with the SAT solver.
	 * 
	 * @param node
	 * @param visited
	 * @return the simplified node
	 */
	private CircuitNode trivialSimplify(CircuitNode node, Set<Integer> visited) {
		if (node instanceof Leaf) {
			return node;
		}

		// A gate reached again was already processed in this run; only the constant and
		// single-child checks apply, relying on the first child written earlier.
		if (visited.contains(node.getID())) {
			//in case already in the children the node get reduced
			//we anyway use this function to check again if a node can be reduced
			if (((Gate) node).getFirstChild() == getLeafBot()) {
				if (((Gate) node).type == GateType.NOT) {
					return getLeafTop();
				} else {
					return getLeafBot();
				}
			} else if (((Gate) node).getFirstChild() == getLeafTop()) {
				if (((Gate) node).type == GateType.NOT) {
					return getLeafBot();
				} else {
					return getLeafTop();
				}
			} else if (((Gate) node).childs.size() == 0) {
				System.err.println("0!?");
				return null;
			} else if (((Gate) node).childs.size() == 1
					&& ((Gate) node).type != GateType.NOT) {
				// Remove Or,And That have only 1 children
				return ((Gate) node).getFirstChild();
			}
			return node;
		}

		visited.add(node.getID());

		boolean modified = false;
		for (int i = 0; i < ((Gate) node).childs.size(); i++) {
			CircuitNode c = ((Gate) node).childs.get(i);
			CircuitNode newC = trivialSimplify(c, visited);
			if (newC != c) {
				modified = true;
				((Gate) node).childs.set(i, newC);
				//replace with newC

				if (newC == getLeafBot()) {
					if (((Gate) node).type == GateType.NOT) {
						return getLeafTop();
					} else if (((Gate) node).type == GateType.AND) {
						((Gate) node).childs.set(0, getLeafBot());
						return getLeafBot();
					} else if (((Gate) node).type == GateType.OR) {
						// An OR whose only child became bot is bot. Otherwise the bot child is
						// dropped and i steps back so the child shifted into slot i is still
						// visited.
						if (((Gate) node).childs.size() == 1) {
							return getLeafBot();
						} else {
							((Gate) node).childs.remove(i--); //dangerous...
						}
					}
				} else if (newC == getLeafTop()) {
					if (((Gate) node).type == GateType.NOT) {
						return getLeafBot();
					} else if (((Gate) node).type == GateType.OR) {
						((Gate) node).childs.set(0, getLeafTop());
						return getLeafTop();
					} else if (((Gate) node).type == GateType.AND) {
						if (((Gate) node).childs.size() == 1) {
							return getLeafTop();
						} else {
							((Gate) node).childs.remove(i--); //dangerous...
						}
					}

				}
			}
		}

		this.setRoot(node);
		int sat = SAT4J.solve(this);
		if (sat == Minisat.UNSAT) {
			((Gate) node).childs.set(0, getLeafBot());
			return getLeafBot();
		}

		this.setRoot(getNegation(node));
		sat = SAT4J.solve(this);
		if (sat == Minisat.UNSAT) {
			((Gate) node).childs.set(0, getLeafTop());
			return getLeafTop();
		}

		if (modified) {
			((Gate) node).recomputeHashCode();
		}

		if (((Gate) node).childs.size() == 1
				&& ((Gate) node).type != GateType.NOT) {
			// Remove Or,And That have only 1 children
			return ((Gate) node).getFirstChild();
		}

		return node;
	}

	public void saveCircuit(String filename) {
		CircuitBuilder.saveCircuit(filename, this);
	}

}
