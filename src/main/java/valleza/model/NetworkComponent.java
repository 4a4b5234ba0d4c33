package valleza.model;

//Base class of the network model components
public abstract class NetworkComponent {
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
