/*
 * A named configuration whose id comes from a shared counter, so ids follow creation order
 * starting at 0.
 */
package valleza.model;

public class Configuration {
	String name;
	Integer id;
	public static int counter=0;
	
	public Configuration(String name) {
		this.name=name;
		this.id=counter++;
	}

	public Integer getID() {
		return id;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
}
