package it.pelsarex.inf.qtl1.atoms;

/**
 * The constant false, named "bot" as the constant leaf of a circuit.
 */
public class Bot extends Proposition {

	private static final long serialVersionUID = 1L;

	private static final Bot instance = new Bot();

	public Bot() {
		super("bot");
	}

	public static Bot getStatic() {
		return instance;
	}

	@Override
	public boolean isBot() {
		return true;
	}
}
