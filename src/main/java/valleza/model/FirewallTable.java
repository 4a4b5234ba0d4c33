/*
 * An ordered firewall rule list whose default policy, a rule with no conditions, is kept as the
 * last element.
 */
package valleza.model;

import java.util.ArrayList;

public class FirewallTable extends ArrayList<FirewallRule> {
	FirewallRule defaultPolicy;
	private static final long serialVersionUID = 8169140359395509120L;
	
	public void setDefaultAction(FIREWALL_ACTION action) {
		// Removes the old default before the new one is appended at the end.
		if (defaultPolicy!=null) remove(defaultPolicy);
		defaultPolicy = new FirewallRule(new ArrayList<EqualityConstraint>(), action);
		super.add(defaultPolicy);
	}
	
	@Override
	public boolean add(FirewallRule rule) {
		// Example: with two rules and the default at index 2, s is 3, and the new rule goes to
		// index 2, pushing the default to index 3.
		int s=this.size();
		if (defaultPolicy!=null) {
			// keep the default policy as the last rule
			super.add(s-1,rule);
			// ArrayList.add(int, E) returns nothing, so success is judged by the size growing.
			if (size()>s) return true; 
			else return false;
		} else return super.add(rule);
	}

	/**
	 * Needs setDefaultAction to have been called first, since defaultPolicy starts out null.
	 */
	public FIREWALL_ACTION getDefaultAction() {
		return defaultPolicy.getAction();
	}
}
