/*
 * An ordered list of NAT rules, adding nothing to ArrayList.
 */
package valleza.model;

import java.util.ArrayList;

public class NATTable extends ArrayList<NATRule> {
	private static final long serialVersionUID = 1L;

}
