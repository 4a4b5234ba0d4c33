/*
 * A node for a subnet leading to any number of next nodes, in the order added; getNexts returns
 * the list itself.
 */
package valleza.extmodel;

import java.util.ArrayList;
import java.util.List;

import valleza.model.Subnet;

public class SubnetNode extends NetworkNode {
	List<NetworkNode> nexts = new ArrayList<NetworkNode>();

	public SubnetNode(Subnet subnet) {
		super(subnet);
	}

	public void addNext(NetworkNode next) {
		nexts.add(next);
	}

	public List<NetworkNode> getNexts() {
		return nexts;
	}
}
