/*
 * Holds a planning problem: its name, the alphabet of propositions, the operator set, the initial
 * state, the goal and two requirement flags. Operators added from a condition and effect are built
 * against this alphabet, and toCEFF swaps the whole operator set for converted operators.
 */
package valleza.planning;

import it.pelsarex.inf.qtl1.formulae.Alphabet;

import java.util.HashSet;
import java.util.Set;

import valleza.planning.operator.AtomicEffect;
import valleza.planning.operator.Condition;
import valleza.planning.operator.Effect;
import valleza.planning.operator.Operator;

// Planning problem
public class Problem {
	Set<AtomicEffect> init;//The initial state is a set of atomic effects (only PositiveAtomicEffect ones are printed)
	Condition goal;//The goal condition
	/**
	 * A HashSet, so operators that are equal under Operator's equals collapse into one.
	 */
	Set<Operator> operators=new HashSet<Operator>();
	Alphabet alphabet;//This is the Alphabet with propositions 
	String name;
	boolean conditionalEffects;
	boolean disjunctivePreconditions;
	
	public Problem(Alphabet alphabet){
		// The default name is used for both the domain and the problem when rendered as PDDL.
		this("networkProblem",alphabet);}
	
	public Problem(String name, Alphabet alphabet){
		this.alphabet=alphabet;
		this.name=name;
		conditionalEffects=false;
		disjunctivePreconditions=false;
	}
	
	public void setConditionalEffects(boolean value){
		this.conditionalEffects=value;
	}
	public boolean getConditionalEffects(){
		return this.conditionalEffects;
	}
	
	public void setDisjunctivePreconditions(boolean value){
		this.disjunctivePreconditions=value;
	}
	public boolean getDisjunctivePreconditions(){
		return this.disjunctivePreconditions;
	}	
	public Alphabet getAlphabet(){
		return alphabet;
	}
	
	public Set<Operator> getOperators(){
		return operators;
	}
	/**
	 * The set is stored as given and stays null until set; PDDL rendering iterates it, so call
	 * this first.
	 */
	public void setInitialState(Set<AtomicEffect> init){
		this.init=init;
	}
	
	public Set<AtomicEffect> getInitialState(){
		return this.init;
	}
	
	public void setGoalState(Condition goal){
		this.goal=goal;
	}
	public Condition getGoalCondition(){
		return goal;
	}
	public void addOperator(Condition condition, Effect effect) throws Exception{
		operators.add(new Operator(condition, effect, alphabet));
	}
	
	public void addOperator(Operator o){
		operators.add(o);
	}
	//This transforms all operator effects to an equivalent CEFF.
	public void toCEFF() throws Exception{
		// The new set is assigned only after every operator converts, so a failure leaves the
		// original operators in place.
		HashSet<Operator> n_op=new HashSet<Operator>();
		for(Operator o:operators){
			n_op.addAll(o.toCEFF());
		}
		operators=n_op;
	}
}
