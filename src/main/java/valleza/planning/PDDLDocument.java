/*
 * Renders a Problem as PDDL text. The domain section comes first, with the requirements, one
 * zero-argument predicate per alphabet proposition and one action per operator. The problem
 * section follows, with the positive initial facts and the goal. Effects and formulae are printed
 * recursively as prefix parenthesized expressions. The CEFF constructor converts the given
 * problem's operators in place before any rendering; getOutput and toString catch failures and
 * append the message, while the file writers let them propagate.
 */
package valleza.planning;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.DisjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;
import it.pelsarex.inf.qtl1.formulae.NegatedFormula;
import it.pelsarex.inf.qtl1.output.SymbolUndefinedException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Set;

import valleza.planning.operator.AtomicEffect;
import valleza.planning.operator.Condition;
import valleza.planning.operator.ConditionalEffect;
import valleza.planning.operator.ConjunctiveEffect;
import valleza.planning.operator.Effect;
import valleza.planning.operator.EmptyEffect;
import valleza.planning.operator.NegativeAtomicEffect;
import valleza.planning.operator.Operator;
import valleza.planning.operator.PositiveAtomicEffect;

public class PDDLDocument {
	protected Problem p;
	/**
	 * When true, every proposition inside a printed formula gets its own parentheses; when false,
	 * only compound formulae do. Effects and predicates are unaffected.
	 */
	boolean parenthesis_propositions=true;

	public PDDLDocument(Problem p){
		this.p=p;
	}
	public PDDLDocument(Problem p,boolean CEFF){
		// The conversion replaces the operators of the caller's Problem object itself; if it
		// fails, the trace is printed and the operators stay as they were.
		this.p=p;if(CEFF)try {
			p.toCEFF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPropositionsParenthesis(boolean v){
		parenthesis_propositions=v;
	}
	/**
	 * If the problem section fails, the domain already appended remains and the error message
	 * follows it in the returned text.
	 */
	public String getOutput(){
		StringBuilder out = new StringBuilder();
		try {
			out.append(getDomain());
			out.append(getProblemInstance());
			
		} catch (Exception ex) {
			out.append(ex.getMessage());
			ex.printStackTrace();
		}
		return out.toString();
	}
	private StringBuilder getProblemInstance() throws Exception {
		StringBuilder sb = new StringBuilder();
		
		sb.append("(define (problem "+p.name+")\n");
		sb.append(" (:domain "+p.name+")\n");
		sb.append(" (:init "+initToPDDL(p.init)+")\n");
		sb.append(" (:goal "+goalToPDDL(p.goal)+")\n");
		sb.append(")");
		return sb;
	}
	private String goalToPDDL(Condition goal) throws Exception {
		return conditionToPDDL(goal);
	}
	/**
	 * Only positive atomic effects are written; negative entries in the initial state are skipped.
	 */
	private String initToPDDL(Set<AtomicEffect> init) throws SymbolUndefinedException, Exception {
		StringBuilder sb = new StringBuilder();
		for(AtomicEffect e:init){
			if(e instanceof PositiveAtomicEffect){
				sb.append(rPrintEffect(e)+" ");
			}
		}
		return sb.toString();
	}
	private StringBuilder getDomain() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("(define (domain "+p.name+")\n");
		sb.append(" (:requirements ");
		// The conditional-effects requirement follows the problem flag, while disjunctive
		// preconditions are always declared.
		if(p.getConditionalEffects())sb.append(":conditional-effects ");
		sb.append(":disjunctive-preconditions )");
		sb.append("\n");
		sb.append(" (:predicates ");
		for(Proposition x:p.alphabet){
			sb.append("("+x+") ");
		}
		sb.append(")\n");
		for(Operator o:p.operators){
			String name=o.getName();
			// For example, an operator named h1.eth0/24 becomes h1_eth0b24; a name still outside
			// the allowed characters is reported on stderr but written anyway.
			name=name.replace(".","_");//No dots in names
			name=name.replace("/","b");//No slashes in names
			if(!name.matches("[a-zA-Z0-9-_]*")){
				System.err.println("Invalid name:"+name);
			}
			sb.append(" (:action "+name+"\n");
			sb.append(o.getComment()+"\n");
			sb.append("  :precondition "+conditionToPDDL(o.getCondition())+"\n");
			sb.append("  :effect "+effectToPDDL(o.getEffect())+"\n");
			sb.append(" )\n\n");
		}
		sb.append(")\n");
		return sb;
	}
	private String effectToPDDL(Effect effect) throws SymbolUndefinedException, Exception {
		return rPrintEffect(effect);
	}
	/**
	 * Each level prints an opening parenthesis, its symbol, a space, its sub-effects in order,
	 * then a closing parenthesis and a space; an unrecognized effect class throws
	 * SymbolUndefinedException naming that class.
	 */
	private String rPrintEffect(Effect e) throws SymbolUndefinedException, Exception {
		String out = "";
		String symbol;
		if(e instanceof PositiveAtomicEffect)symbol=((AtomicEffect)e).getProposition().toString();
		else if(e instanceof NegativeAtomicEffect) symbol="not ("+((AtomicEffect)e).getProposition()+")";
		else if(e instanceof EmptyEffect) symbol="nop";
		else if(e instanceof ConjunctiveEffect) symbol="and";
		else if(e instanceof ConditionalEffect) symbol="when";
		else{throw new SymbolUndefinedException(e.getClass().toString());}
		
		out+="(";
		out+=symbol+" ";
		// The condition goes before the sub-effects to give the (when condition effect) order.
		if(e instanceof ConditionalEffect)out+=conditionToPDDL(((ConditionalEffect) e).getCondition())+" ";
		for(Effect e1:e.getSubEffects())
		{
			out+=rPrintEffect(e1);
		}
		out+=")";
		out+=" ";
		return out;
	}
	/**
	 * A non-propositional condition throws, which aborts the whole domain or problem section.
	 */
	private String conditionToPDDL(Condition condition) throws Exception {
		// Only propositional formulae can be printed
		if(condition.getRefersTo().isPropositional()){
			return rPrintFormula(condition.getRefersTo());
		}else{
			throw new Exception("Not a propositional formula:"+condition.getRefersTo());
		}
	}
	private String rPrintFormula(Formula f) throws SymbolUndefinedException {
		String out = "";
		String symbol;
		if(f instanceof ConjunctiveFormula)symbol="and";
		else if(f instanceof DisjunctiveFormula) symbol="or";
		else if(f instanceof NegatedFormula) symbol="not";
		else if(f instanceof Proposition) symbol=f.toString();
		else{throw new SymbolUndefinedException(f.getClass().toString());}
		// With the flag off, a proposition p without sub-formulae prints as "p " instead of "(p )
		// "; compound formulae always keep their parentheses.
		if(parenthesis_propositions || !(f instanceof Proposition))out+="(";
		out+=symbol+" ";
		for(Formula f1:f.getSubFormulae())
		{
			out+=rPrintFormula(f1);
		}
		if(parenthesis_propositions || !(f instanceof Proposition))out+=")";
		out+=" ";
		return out;
	}
	
	public void DomainToFile(String fileName) throws Exception {
	    // The text is built before the file is opened, so a failure leaves no open writer.
	    String text = getDomain().toString();
	    FileWriter fstream = new FileWriter(fileName);
	    BufferedWriter out = new BufferedWriter(fstream);
	    out.write(text);
	    out.close();
	}
	
	/**
	 * Writes only the problem section, so a planner given separate files also needs the output of
	 * DomainToFile.
	 */
	public void ProblemToFile(String fileName) throws Exception {
	    String text = getProblemInstance().toString();
	    FileWriter fstream = new FileWriter(fileName);
	    BufferedWriter out = new BufferedWriter(fstream);
	    out.write(text);
	    out.close();
	}
	
	/**
	 * Unlike getOutput, a failure to build the text is thrown, before the file is opened.
	 */
	public void toFile(String fileName) throws Exception {
	    // The problem section is appended to the domain builder, giving the same text as getOutput
	    // when nothing fails.
	    String text = getDomain().append(getProblemInstance()).toString();
	    FileWriter fstream = new FileWriter(fileName);
	    BufferedWriter out = new BufferedWriter(fstream);
	    out.write(text);
	    out.close();
	}
	
	@Override
	public String toString(){
		return getOutput();
	}
}
