/*
 * A node for a host's firewall, with one successor set through setNext.
 */
package valleza.extmodel;

import valleza.model.Host;

public class FirewallNode extends NetworkNode {
	NetworkNode next;

	public FirewallNode(Host host) {
		super(host);
	}

	public void setNext(NetworkNode next) {
		this.next = next;
	}

	public NetworkNode getNext() {
		return next;
	}
}
