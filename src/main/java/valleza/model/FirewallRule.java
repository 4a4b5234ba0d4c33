/*
 * A firewall rule: a list of equality conditions and the verdict for packets that meet them,
 * registered with every configuration through addToAllConfigurations.
 */
package valleza.model;

import java.util.Collections;
import java.util.List;

public class FirewallRule extends TableRule {
	private List<EqualityConstraint> condition;
	private FIREWALL_ACTION action;
	
	public FirewallRule(List<EqualityConstraint> conditions, FIREWALL_ACTION action) {
		// Sorts the caller's list in place and stores that same list, so the caller sees the new
		// order and later changes to it alter the rule.
		Collections.sort(conditions);
		this.condition=conditions;
		this.action=action;
		addToAllConfigurations();
	}
	
	public FIREWALL_ACTION getAction() {
		return action;
	}
	
	public List<EqualityConstraint> getConditions() {
		return condition;
	}
	
	@Override
	public String toString() {
		String s="";				
		for (EqualityConstraint ec: condition) s+=ec.toString()+" ";
		s+= " -> "+action.toString()+" (";
		for (Configuration c: getConfigurationSet()) s+=c.name+",";
		s+=")";
		return s;			
	}
}
