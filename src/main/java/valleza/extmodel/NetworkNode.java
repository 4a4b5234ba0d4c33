package valleza.extmodel;

import valleza.model.NetworkComponent;

/**
 * A node of the extended network. Its id is given by ExtNetwork.addComponent.
 */
public abstract class NetworkNode {
	NetworkComponent refersTo;
	int id;

	public NetworkNode(NetworkComponent refersTo) {
		this.refersTo = refersTo;
	}

	public int getID() {
		return id;
	}

	public NetworkComponent getRefersTo() {
		return refersTo;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" "+refersTo+" ("+id+")";
	}
}
