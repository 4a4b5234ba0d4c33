/*
 * A NAT rule: the conditions a packet must meet, the equality constraints given as its action, and
 * whether it belongs to PREROUTING or POSTROUTING.
 */
package valleza.model;

import java.util.ArrayList;
import java.util.List;

public class NATRule extends TableRule {
	private List<EqualityConstraint> condition;
	private List<EqualityConstraint> action;
	private NAT_TYPE type;
	
	public NATRule(NAT_TYPE type, List<EqualityConstraint> conditions, List<EqualityConstraint> action) {
		this.type=type;
		// Both lists are copied, so unlike in FirewallRule, the caller's lists are left unsorted
		// and later changes to them do not reach the rule.
		this.condition=new ArrayList<EqualityConstraint>(conditions);
		this.action=new ArrayList<EqualityConstraint>(action);
		addToAllConfigurations();
	}
	
	public NAT_TYPE getType() { return type; }
	
	public List<EqualityConstraint> getConditions() {
		return condition;
	}
	
	public List<EqualityConstraint> getAction() {
		return action;
	}
	
	@Override
	public String toString() {
		String s="";				
		for (EqualityConstraint ec: condition) s+=ec.toString()+" "; 
		s+= " -> ";
		for (EqualityConstraint ec: action) s+=ec.toString()+" ";
		return s;			
	}
}
