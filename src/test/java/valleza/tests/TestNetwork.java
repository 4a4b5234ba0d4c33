package valleza.tests;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import valleza.extmodel.ExtNetwork;
import valleza.extmodel.FirewallNode;
import valleza.extmodel.HostNode;
import valleza.extmodel.NATNode;
import valleza.extmodel.NetworkNode;
import valleza.extmodel.SubnetNode;
import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;
import valleza.model.EqualityConstraint;
import valleza.model.FIREWALL_ACTION;
import valleza.model.FirewallRule;
import valleza.model.Host;
import valleza.model.NATRule;
import valleza.model.NAT_TYPE;
import valleza.model.Network;
import valleza.model.PKT_FIELD;
import valleza.model.RoutingRule;
import valleza.planning.NetworkProblem;
import valleza.planning.Problem_Type;
import valleza.planning.sat.Property;

/**
 * A client C, a router R with a firewall and a NAT rule, and a server S: the extension and the
 * checks run on it.
 */
public class TestNetwork extends TestCase {

	interface Job {
		void run() throws Exception;
	}

	/**
	 * What the job prints on standard output and standard error.
	 */
	static String capture(Job job) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		System.setErr(System.out);
		try {
			job.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}

	Network net;
	ExtNetwork ext;

	/**
	 * R accepts only port 80 to S, and gives packets from 10.0.0.0/24 its own source address.
	 */
	public void setUp() throws Exception {
		Host c = new Host("C");
		c.addNetwork("10.0.0.2/24");
		c.setDefaultRouter(new IPv4Address("10.0.0.1"));
		Host r = new Host("R");
		r.addNetwork("10.0.0.1/24");
		r.addNetwork("10.0.1.1/24");
		r.setForwarding(true);
		r.appendFirewallRule(new FirewallRule(constraints(PKT_FIELD.DestinationIP, "10.0.1.2/32", PKT_FIELD.DestinationPort, 80), FIREWALL_ACTION.ACCEPT));
		r.setDefaultFirewallAction(FIREWALL_ACTION.REJECT);
		r.appendNATRule(new NATRule(NAT_TYPE.POSTROUTING, constraints(PKT_FIELD.SourceIP, "10.0.0.0/24"), constraints(PKT_FIELD.SourceIP, "10.0.1.1/32")));
		Host s = new Host("S");
		s.addNetwork("10.0.1.2/24");
		s.setDefaultRouter(new IPv4Address("10.0.1.1"));
		net = new Network();
		net.addComponent(c);
		net.addComponent(r);
		net.addComponent(s);
		ext = net.getExtension();
	}

	/**
	 * Field and value pairs.
	 */
	static List<EqualityConstraint> constraints(Object... fv) {
		List<EqualityConstraint> list = new ArrayList<EqualityConstraint>();
		for (int i = 0; i < fv.length; i += 2) {
			if (fv[i + 1] instanceof String)
				list.add(new EqualityConstraint((PKT_FIELD) fv[i], (String) fv[i + 1]));
			else
				list.add(new EqualityConstraint((PKT_FIELD) fv[i], (Integer) fv[i + 1]));
		}
		return list;
	}

	public void testExtension() throws Exception {
		// 3 hosts, 2 subnets, and a NAT and a firewall node in and out for each of R's networks
		assertEquals(13, ext.getComponents().size());
		for (int i = 0; i < 13; i++)
			assertEquals(i, ext.getComponents().get(i).getID());
		HostNode c = ext.findHostNode("C");
		HostNode r = ext.findHostNode("R");
		HostNode s = ext.findHostNode(new IPv4Address("10.0.1.2"));
		assertEquals("S", s.getRefersTo().getName());
		// C's default route enters R by its prerouting NAT, then its firewall
		List<RoutingRule> routes = new ArrayList<RoutingRule>(c.getRouteToNode().keySet());
		assertEquals("10.0.0.0/24", routes.get(0).getDestination().toString());
		assertEquals("0.0.0.0/0", routes.get(1).getDestination().toString());
		NATNode natIn = (NATNode) c.getRouteToNode().get(routes.get(1));
		assertSame(r.getInNode(), natIn);
		assertTrue(natIn.isPrerouting());
		assertSame(r, ((FirewallNode) natIn.getNext()).getNext());
		// R leaves for 10.0.1.0/24 by its postrouting NAT, its firewall and that subnet, which
		// leads to S
		SubnetNode subnet = ext.findSubnetNode(new IPv4Network("10.0.1.0/24"));
		for (NetworkNode out : r.getRouteToNode().values()) {
			NetworkNode fw = ((NATNode) out).getNext();
			if (((FirewallNode) fw).getNext() == subnet)
				subnet = null;
		}
		assertNull(subnet);
		assertTrue(ext.findSubnetNode(new IPv4Network("10.0.1.0/24")).getNexts().contains(s));

		ext.buildDotFile("/ram/test_network.dot");
		String dot = new String(Files.readAllBytes(Paths.get("/ram/test_network.dot")));
		assertTrue(dot.startsWith("digraph"));
		assertTrue(dot.contains("n" + c.getID() + " -> n" + natIn.getID()));
		assertEquals(12, net.getMP());
		assertTrue(net.getDetails().contains("R:\n"));
	}

	/**
	 * A gateway that is no host of the network gets no route, and the rest is built.
	 */
	public void testOutsideGateway() throws Exception {
		Host h = new Host("H");
		h.addNetwork("10.0.0.5/24");
		h.setDefaultRouter(new IPv4Address("10.0.0.254"));
		Network n = new Network();
		n.addComponent(h);
		assertEquals(1, n.getExtension().findHostNode("H").getRouteToNode().size());
	}

	Property reachS(NetworkProblem p, int port) throws Exception {
		List<EqualityConstraint> init = constraints(PKT_FIELD.SourceIP, "10.0.0.0/24", PKT_FIELD.DestinationIP, "10.0.1.2/32", PKT_FIELD.DestinationPort, port);
		List<EqualityConstraint> goal = constraints(PKT_FIELD.Position, ext.findHostNode("S").getID());
		return Property.P5reachability(EqualityConstraint.ToFormula(init, p.getAlphabet()), null, EqualityConstraint.ToFormula(goal, p.getAlphabet()), null);
	}

	/**
	 * Port 80 reaches S and port 22 does not: only the second property is reported.
	 */
	public void testSolvePolicy() throws Exception {
		final NetworkProblem p = new NetworkProblem(net, Problem_Type.P5SAT);
		final List<Property> policy = Arrays.asList(reachS(p, 80), reachS(p, 22));
		String out = capture(new Job() {
			public void run() {
				assertFalse(p.solvePolicy(policy));
			}
		});
		assertTrue(out.contains("Policy UNSATISFIED (verify upperbound)"));
		assertFalse(out.contains("Property 0 is false"));
		assertTrue(out.contains("Property 1 is false"));
		assertTrue(out.contains("Counter Example Model:\nDestinationIP == 10.0.1.2\nDestinationPort == 22\nSourceIP == 10.0.0."));
		assertTrue(out.contains("Pos == HostNode "));
		assertTrue(new NetworkProblem(net, Problem_Type.P5SAT).solvePolicy(Arrays.asList(reachS(p, 80))));
	}

	/**
	 * A packet to port 22 is dropped, one to port 80 is not.
	 */
	public void testSolveWithRegression() throws Exception {
		for (int port : new int[] { 22, 80 }) {
			NetworkProblem p = new NetworkProblem(net, Problem_Type.P5SAT);
			p.setInitialState(p.buildInit(new IPv4Address("10.0.0.2"), new IPv4Address("10.0.1.2"), 1024, port));
			p.setLimboGoalState();
			assertEquals(port == 22, p.solveWithRegression(20));
		}
	}

	public void testGenerateQBF() throws Exception {
		NetworkProblem p = new NetworkProblem(net, Problem_Type.P5SAT);
		assertFalse(p.generateQBF(Arrays.asList(reachS(p, 80))));
		List<String> lines = Files.readAllLines(Paths.get("/ram/qbf"));
		String[] head = lines.get(0).split(" ");
		assertEquals("p cnf", head[0] + " " + head[1]);
		// every variable is quantified once, the universal ones first
		assertTrue(lines.get(1).startsWith("a "));
		assertTrue(lines.get(2).startsWith("e "));
		int vars = lines.get(1).split(" ").length + lines.get(2).split(" ").length - 6;
		assertEquals(Integer.parseInt(head[2]), vars);
		assertEquals(Integer.parseInt(head[3]), lines.size() - 3);
	}
}
