package valleza.model;

import java.util.TreeSet;

//Host routing table
public class RoutingTable extends TreeSet<RoutingRule>{
	DefaultRouter defaultRouter;//There can be only one!
	
	private static final long serialVersionUID = 1L;
	
	public RoutingTable(){
		// The TreeSet treats rules with the same destination string as equal and keeps only the
		// first one added.
		super(new RoutingRulesCmp());
	}
	/**
	 * Returns true only when a default was already set.
	 */
	public boolean setDefault(DefaultRouter d){
		//If default route is already declared, replace the old one
		if(defaultRouter!=null){
			remove(d);
			this.add(d);
			this.defaultRouter=d;
			return true;
		}
		this.add(d);
		this.defaultRouter=d;
		return false;
	}
}
