package valleza.extmodel;

import valleza.model.Host;

/**
 * A prerouting node applies the host's PREROUTING rules, any other its POSTROUTING rules.
 */
public class NATNode extends NetworkNode {
	NetworkNode next;
	boolean prerouting;

	public NATNode(Host host, boolean prerouting) {
		super(host);
		this.prerouting = prerouting;
	}

	public boolean isPrerouting() {
		return prerouting;
	}

	public void setNext(NetworkNode next) {
		this.next = next;
	}

	public NetworkNode getNext() {
		return next;
	}
}
