/*
 * Keeps the nodes of an extended network model in a list and numbers each by its position when it
 * is added. It finds nodes by subnet, host name, host address or id, scanning the list in order
 * and returning the first match or null. getDotGraph writes the nodes and their edges in Graphviz
 * dot syntax, and buildDotFile saves that text to a file.
 */
package valleza.extmodel;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;
import valleza.model.Host;
import valleza.model.RoutingRule;
import valleza.model.Subnet;

/**
 * The extended network: the nodes in the order they were added. A node's id is its position in
 * that order.
 */
public class ExtNetwork {
	List<NetworkNode> components = new ArrayList<NetworkNode>();

	/**
	 * The id equals the list index, so the first node gets 0 and the second 1; this keeps the dot
	 * names n0, n1 distinct.
	 */
	public void addComponent(NetworkNode n) {
		n.id = components.size();
		components.add(n);
	}

	public List<NetworkNode> getComponents() {
		return components;
	}

	public SubnetNode findSubnetNode(IPv4Network subnet) {
		for (NetworkNode n: components) {
			if (n instanceof SubnetNode && ((Subnet)n.getRefersTo()).getSubnet().equals(subnet)) return (SubnetNode)n;
		}
		return null;
	}

	public HostNode findHostNode(String name) {
		for (NetworkNode n: components) {
			if (n instanceof HostNode && n.getRefersTo().getName().equals(name)) return (HostNode)n;
		}
		return null;
	}

	public HostNode findHostNode(IPv4Address ip) {
		for (NetworkNode n: components) {
			if (n instanceof HostNode && ((Host)n.getRefersTo()).hasIP(ip)) return (HostNode)n;
		}
		return null;
	}

	public NetworkNode findHostByID(int id) {
		for (NetworkNode n: components) {
			if (n.getID()==id) return n;
		}
		return null;
	}

	/**
	 * Runs two passes: first every node is declared with its toString as label, then edges are
	 * added. A subnet links to each of its nexts, a firewall or NAT node links to its single next,
	 * and a host gets one edge per route, labelled with the rule's destination.
	 */
	private String getDotGraph() {
		StringBuilder sb = new StringBuilder();
		sb.append("digraph g{\n");
		for (NetworkNode n: components) {
			sb.append("n"+n.getID()+" [label=\""+n+"\"];\n");
		}
		for (NetworkNode n: components) {
			if (n instanceof SubnetNode) {
				for (NetworkNode next: ((SubnetNode)n).getNexts()) sb.append("n"+n.getID()+" -> n"+next.getID()+";\n");
			} else if (n instanceof FirewallNode) {
				sb.append("n"+n.getID()+" -> n"+((FirewallNode)n).getNext().getID()+";\n");
			} else if (n instanceof NATNode) {
				sb.append("n"+n.getID()+" -> n"+((NATNode)n).getNext().getID()+";\n");
			} else if (n instanceof HostNode) {
				for (Map.Entry<RoutingRule, NetworkNode> e: ((HostNode)n).getRouteToNode().entrySet()) {
					sb.append("n"+n.getID()+" -> n"+e.getValue().getID()+" [label=\""+e.getKey().getDestination()+"\"];\n");
				}
			}
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * An IOException is printed, not thrown, so the caller gets no exception.
	 */
	public void buildDotFile(String filename) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			out.write(getDotGraph());
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
