/*
 * Parses dotted IPv4 text into a 32-bit int and prints it back; equality and hashing use that int.
 */
package valleza.ip;

/**
 * An IPv4 address kept as its 32 bits in an int.
 */
public class IPv4Address {
	int value;

	public IPv4Address(String address) throws Exception {
		String[] parts = address.split("\\.", -1);
		if (parts.length != 4) throw new Exception("Invalid address:"+address);
		value = 0;
		for (String p: parts) {
			int b = Integer.parseInt(p);
			if (b<0 || b>255) throw new Exception("Invalid address:"+address);
			value = (value<<8) | b;
		}
	}

	public IPv4Address(int value) {
		this.value = value;
	}

	public int toBinaryValue() {
		return value;
	}

	@Override
	public String toString() {
		// The unsigned shift keeps a negative value's first octet positive, so it prints 192
		// rather than a negative number.
		return (value>>>24)+"."+((value>>>16)&255)+"."+((value>>>8)&255)+"."+(value&255);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof IPv4Address) && ((IPv4Address)o).value==value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
