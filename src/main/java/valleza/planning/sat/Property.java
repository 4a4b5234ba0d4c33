package valleza.planning.sat;

import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;

import valleza.planning.Problem_Type;

/**
 * This class wraps an initial condition, a transaction relation linking
 * consecutive states and a goal condition into a property, representing the
 * question: is the goal-condition reachable using the transaction relation from
 * a state, that fulfills the initCondition?
 * 
 * 
 */
public class Property {

	Problem_Type type;
	Formula init;
	Formula tau;
	Formula goal;
	Formula valid;
	boolean reachability;

	/**
	 * reach true asks whether the goal is reachable, false whether it is unreachable.
	 */
	public Property(Formula init, Formula tau, Formula goal, Formula valid, Problem_Type type, boolean reach) {
		this.tau = tau;
		this.init = init;
		this.goal = goal;
		this.valid = valid;
		this.type = type;
		this.reachability = reach;
	}

	public boolean isReachabilityProperty() {
		return reachability == true;
	}

	public boolean isUnreachabilityProperty() {
		return reachability == false;
	}

	/**
	 * A null valid leaves the goal alone; otherwise both must hold.
	 */
	public Formula getGoal() {
		if (valid != null) {
			return new ConjunctiveFormula(goal, valid);
		}
		return goal;
	}

	/**
	 * The transition relation travels with the initial condition, so callers get both from
	 * getInit.
	 */
	public Formula getInit() {
		if (tau != null) {
			return new ConjunctiveFormula(init, tau);
		}
		return init;
	}


	public static Property P5unreachability(Formula init, Formula tau, Formula goal, Formula valid) {
		return new Property(init, tau, goal, valid, Problem_Type.P5, false);
	}

	public static Property P5reachability(Formula init, Formula tau, Formula goal, Formula valid) {
		return new Property(init, tau, goal, valid, Problem_Type.P5, true);
	}

}
