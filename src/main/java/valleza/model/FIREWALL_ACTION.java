/*
 * The verdict a FirewallRule gives: ACCEPT or REJECT.
 */
package valleza.model;

public enum FIREWALL_ACTION {
	ACCEPT,
	REJECT
}
