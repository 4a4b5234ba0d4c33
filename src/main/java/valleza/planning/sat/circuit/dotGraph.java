/*
 * Renders a circuit as a Graphviz DOT digraph, starting from its root. getNodeLine emits a node's
 * declaration, recurses into each child, then adds edges from the node to its children.
 * buildDotFile writes that text to a file, and buildPSGraph then runs dot on the file to produce
 * PostScript.
 */
package valleza.planning.sat.circuit;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class dotGraph {
	
	public static StringBuilder getNodeLine(CircuitNode n) {
		StringBuilder out = new StringBuilder();
		String shape = "ellipse";
		String ID = null;
		String label = "";
		if (n instanceof Leaf) {
			shape = "box";
			// A leaf's proposition text is its DOT id, so leaves printing the same text collapse
			// into one DOT node.
			ID = ((Leaf)n).toString();
			label = ID;
		} else {
			// Every non-leaf is cast to Gate. NOT gates keep the default ellipse shape.
			if (((Gate)n).type == GateType.AND) {
				shape = "polygon";
			} else if (((Gate)n).type == GateType.OR) {
				shape = "diamond";
			}
			ID = "g_" + ((Gate)n).getID();
			label = ((Gate)n).type.toString();
		}
		out.append(ID);
		out.append(" [label=\"" + label + "\"" + ",");
		out.append("shape=" + shape + "];\n");
		if (n instanceof Leaf) {
			return out;
		} else {
			// Child subtrees are written before this node's edges. Each child id is rebuilt
			// exactly as in its own declaration, so every edge targets a declared node.
			for (CircuitNode c : ((Gate)n).childs) {
				out.append(getNodeLine(c));
			}
			for (CircuitNode c : ((Gate)n).childs) {
				String cID = null;
				if (c instanceof Leaf) {
					cID = ((Leaf)c).toString();
				} else {
					cID = "g_" + ((Gate)c).getID();
				}
				out.append(ID + " -> " + cID + ";\n");
			}
				
		}
		
		return out;		
	}
	public static String getDotGraph(Circuit c) {
		StringBuilder sb = new StringBuilder();
		sb.append("digraph g{\n");
		sb.append(getNodeLine(c.root));
		sb.append("}");
		return sb.toString();
	}
	
	public static void buildDotFile(String filename, Circuit c) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			out.write(getDotGraph(c));
			out.flush();
			out.close();
		} catch (IOException e) {
			// On a write failure only a message is printed, and the caller gets no exception.
			System.out.println("Exception ");
		}
		
	}
	public static void buildPSGraph(String filename, Circuit c) {
		try {
			dotGraph.buildDotFile(filename + ".dot", c);
			// Runtime.exec starts dot without waiting for it, so the .ps file may not exist yet
			// when this method returns.
			Runtime.getRuntime().exec(
				    new String[]{"/usr/bin/dot", "-Tps", filename + ".dot", "-o", filename + ".ps"});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
