package valleza.ip;

/**
 * A netmask given by its prefix length, 0 to 32.
 */
public class IPv4Netmask {
	int length;

	public IPv4Netmask(String length) throws Exception {
		this.length = Integer.parseInt(length);
		if (this.length<0 || this.length>32) throw new Exception("Invalid netmask:"+length);
	}

	public int toInt() {
		return length;
	}

	/**
	 * The mask bits as an int. /0 is handled apart, because a shift by 32 leaves an int unchanged.
	 */
	public int toBinaryValue() {
		if (length==0) return 0;
		return -1<<(32-length);
	}

	/**
	 * The mask as 32 characters of 1 and 0.
	 */
	public String toBinaryMask() {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<32; i++) sb.append(i<length ? '1' : '0');
		return sb.toString();
	}

	@Override
	public String toString() {
		return "/"+length;
	}
}
