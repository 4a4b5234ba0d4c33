package it.pelsarex.inf.qtl1.atoms;

/**
 * The constant true, named "top" as the constant leaf of a circuit.
 */
public class Top extends Proposition {

	private static final long serialVersionUID = 1L;

	private static final Top instance = new Top();

	public Top() {
		super("top");
	}

	public static Top getStatic() {
		return instance;
	}

	@Override
	public boolean isTop() {
		return true;
	}
}
