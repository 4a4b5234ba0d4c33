/*
 * Which NAT stage a NATRule belongs to: PREROUTING or POSTROUTING.
 */
package valleza.model;

public enum NAT_TYPE {
	PREROUTING,
	POSTROUTING
}
