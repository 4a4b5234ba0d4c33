/*
 * Pairs a precondition with an effect and accepts them only when both stay within an alphabet.
 * toCEFF rewrites an operator by splitting on one conditional effect at a time. One copy adds the
 * effect's condition to the precondition and applies its inner effect, the other adds the negated
 * condition and drops the effect, and both copies are split again. Copies append _p or _m to the
 * name, and the result set merges operators that equals and hashCode treat as the same.
 */
package valleza.planning.operator;

import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;

import java.util.HashSet;
import java.util.Set;

public class Operator{
	Condition condition;
	Effect effect;
	Alphabet a;
	String name;
	String comment;
	
	/**
	 * With no explicit name, the condition's text becomes the name, with each space turned into an
	 * underscore.
	 */
	public Operator(Condition c, Effect e, Alphabet a) throws Exception{
		this(c.toString().replace(" ", "_"),c,e,a);
	}
	public String getName(){
		return name;
	}
	public Condition getCondition(){
		return condition;
	}
	public Effect getEffect(){
		return effect;
	}
	public void setComment(String s){
		comment = "; "+s;
	}
	public String getComment(){
		return comment;
	}
	public Operator(String name, Condition c, Effect e, Alphabet a) throws Exception{
		// Both parts must mention only alphabet propositions. On failure, valid runs again to
		// build the message, so an invalid effect may print its missing proposition twice.
		if(c.valid(a) && e.valid(a)){
			condition = c;
			effect = e;
			this.a = a;
			this.name = name;
			comment = "";
		}else 
			throw new Exception("Condition valid: " + c.valid(a) + " - Effect valid:" + e.valid(a));
	
	}
	
	public String toString(){
		return "< "+condition+", "+effect+" >";
	}

	public Set<Operator> toCEFF() throws Exception{
		
		Set<Operator> set = new HashSet<Operator>();
		
		if(this.effect instanceof AtomicEffect || this.effect instanceof EmptyEffect){
			
			set.add(this);
			
		}else if(this.effect instanceof ConditionalEffect){
			
			Condition c_plus = new Condition(new ConjunctiveFormula(this.condition.getRefersTo(), ((ConditionalEffect)this.effect).condition.getRefersTo()));
			Condition c_minus = new Condition(new ConjunctiveFormula(this.condition.getRefersTo(), ((ConditionalEffect)this.effect).condition.getRefersTo().getNegated()));
			Effect e_plus = ((ConditionalEffect)this.effect).effect;
			Effect e_minus = new EmptyEffect();
			
			Operator o_plus = new Operator(this.name + "_p", c_plus, e_plus, a);
			Operator o_minus = new Operator(this.name + "_m", c_minus, e_minus, a);

			set.addAll(o_plus.toCEFF());
			set.addAll(o_minus.toCEFF());
			
		}else if(this.effect instanceof ConjunctiveEffect){
			
			ConditionalEffect match = null;
			for(Effect e:this.effect.getSubEffects()) //assume ce1 conditional effect do not contain other conjunctive effects
				if(e instanceof ConditionalEffect && match == null)
					match = (ConditionalEffect)e;
			
			// A conjunction whose only part is conditional is kept whole and falls through to the
			// else branch.
			if(match != null && ((ConjunctiveEffect)this.effect).subEffects.size() != 1){ //new operators formed iff there exists a conditional effect inside the effect
				
				Condition c_plus = new Condition(new ConjunctiveFormula(this.condition.getRefersTo(), match.condition.getRefersTo()));
				Condition c_minus = new Condition(new ConjunctiveFormula(this.condition.getRefersTo(), match.condition.getRefersTo().getNegated()));
				 
				ConjunctiveEffect e_plus = (ConjunctiveEffect)this.effect.clone();
				// remove works through equals, so it finds the cloned counterpart of match and
				// deletes it from the copy.
				e_plus.subEffects.remove(match);
			
				// e_minus is cloned before match.effect is added, so only e_plus receives it; for
				// (x & (x |> c)), e_minus is (x) and e_plus is (x & c).
				ConjunctiveEffect e_minus = (ConjunctiveEffect)e_plus.clone();
				e_plus.addConjunct( match.effect );
				
				Operator o_plus = new Operator(this.name + "_p", c_plus, e_plus, a);
				Operator o_minus = new Operator(this.name + "_m", c_minus, e_minus, a);

				set.addAll(o_plus.toCEFF());
				set.addAll(o_minus.toCEFF());
				
			}else{
				// Nothing was split: the operator stays as it is.
				set.add(this);
			}
			
		}else{
			throw new Exception("toCEFF unimplemented for "+this.getClass().toString());
		}
		
		
		return set;
	}
	

	public boolean equals(Object o) {
		if(o instanceof Operator)
			if(((Operator)o).effect.equals(this.effect))
				if(((Operator)o).condition.equals(this.condition))
					return true;
		return false;
	}

	/**
	 * Equal operators have equal conditions, so the condition's formula gives the hash.
	 */
	public int hashCode() {
		return condition.getRefersTo().hashCode();
	}
	
}
