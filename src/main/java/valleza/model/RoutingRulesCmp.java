package valleza.model;

import java.util.Comparator;

//Comparator for routing rules
public class RoutingRulesCmp implements Comparator<RoutingRule> {//This does not compare properly CIDR's
	public int compare(RoutingRule arg0, RoutingRule arg1) {
		// Arguments are swapped, so destinations sort in descending string order. Equal
		// destination strings compare as equal.
		return arg1.getDestination().toString().compareTo(arg0.getDestination().toString());		
	}
}
