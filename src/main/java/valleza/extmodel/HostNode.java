package valleza.extmodel;

import java.util.Map;
import java.util.TreeMap;

import valleza.model.Host;
import valleza.model.RoutingRule;
import valleza.model.RoutingRulesCmp;

/**
 * Routes are kept in the order of the host's routing table, so they can be matched first-match.
 */
public class HostNode extends NetworkNode {
	NetworkNode inNode = this;
	Map<RoutingRule, NetworkNode> routeToNode = new TreeMap<RoutingRule, NetworkNode>(new RoutingRulesCmp());

	public HostNode(Host host) {
		super(host);
	}

	//The node that packets for this host enter by
	public NetworkNode getInNode() {
		return inNode;
	}

	public void setInNode(NetworkNode inNode) {
		this.inNode = inNode;
	}

	public void addRouteNode(RoutingRule rule, NetworkNode node) {
		routeToNode.put(rule, node);
	}

	public Map<RoutingRule, NetworkNode> getRouteToNode() {
		return routeToNode;
	}
}
