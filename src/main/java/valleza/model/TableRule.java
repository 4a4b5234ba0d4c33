package valleza.model;

import java.util.HashSet;
import java.util.Set;

//Rule configuration checking class
public abstract class TableRule{
	private Set<Configuration> belongsTo = new HashSet<Configuration>();//Configurations to which this rule belongs
	boolean belongsToAll=false;//If true, this rule belongs to all the configurations
	
	public void addToConfiguration(Configuration c){
		// Call order matters: addToAllConfigurations after this sets the flag again but keeps the
		// collected set.
		this.belongsToAll=false;//If addToAll was called, this will turn it to false
		this.belongsTo.add(c);
	}
	public void addToAllConfigurations(){
		this.belongsToAll=true;
	}
	/**
	 * Returns the live set. It stays empty for a rule only flagged as belonging to all.
	 */
	public Set<Configuration> getConfigurationSet(){
		return belongsTo;
	}
	//Checks if this rule belongs to all Configurations
	public boolean belongsToAll(){
		return belongsToAll;
	}
}
