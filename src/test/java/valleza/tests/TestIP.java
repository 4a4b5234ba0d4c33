/*
 * Checks the IPv4 address, netmask and network classes. Valid strings must parse and malformed or
 * out-of-range ones must throw. A network string must split into its address, mask and subnet. The
 * tests also compare 32-bit binary forms and equality.
 */
package valleza.tests;

import junit.framework.TestCase;

import valleza.ip.IPv4Address;
import valleza.ip.IPv4Netmask;
import valleza.ip.IPv4Network;

/**
 * Test cases for IP addressing classes.
 * 
 */
public class TestIP extends TestCase {

	public void testIPv4Address() throws Exception {
		try {
			IPv4Address ip = new IPv4Address("192.168.10.1");
		} catch (Exception ex) {
			assertTrue(false);
		}
		
		try {
			// A dotted string with only three parts must be rejected.
			IPv4Address ip = new IPv4Address("0.0.0");
			assertTrue(false);			
		} catch (Exception ex) {
			assertTrue(true);
		}
		
		try {
			// A part above 255 must be rejected, since 999 does not fit in one byte.
			IPv4Address ip = new IPv4Address("192.168.10.999");
			assertTrue(false);			
		} catch (Exception ex) {
			assertTrue(true);
		}
		
		IPv4Address ip = new IPv4Address("192.168.0.1");
		assertEquals("192.168.0.1", ip.toString());
		
	}
	
	public void testIPv4Netmask() throws Exception {
		try {
			// Prefix lengths 0 and 32 are the bounds that must be accepted. 99 lies outside 0 to
			// 32 and must throw.
			IPv4Netmask mask = new IPv4Netmask("16");
			mask = new IPv4Netmask("32");
			mask = new IPv4Netmask("0");
		} catch (Exception ex) {
			assertTrue(false);
		}
		
		try {
			IPv4Netmask mask = new IPv4Netmask("99");
			assertTrue(false);			
		} catch (Exception ex) {
			assertTrue(true);
		}
	}

	public void testIPv4Network() throws Exception {
		IPv4Network net = new IPv4Network("192.168.0.1/24");
		assertEquals("192.168.0.1",net.getAddress().toString());
		assertEquals("/24",net.getNetmask().toString());
		assertEquals("192.168.0.0/24",net.getSubnet().toString());
	}
	
	public void testToBinaryValue() throws Exception {
		IPv4Address ip = new IPv4Address("192.168.0.1");
		IPv4Netmask nm = new IPv4Netmask("24");
		assertEquals(nm.toBinaryMask().length(), 32);
		// For /24 the mask is 24 ones followed by 8 zeros. Because the top bit is 1,
		// toBinaryString keeps all 32 digits and matches the mask string.
		assertEquals(Integer.toBinaryString(nm.toBinaryValue()),nm.toBinaryMask());
		
	}
	
	public void testBaseAddress() throws Exception {
		// A /29 mask clears the low 3 bits: 10 is 00001010 and becomes 00001000, which is 8. .1
		// therefore falls in .0/29, while .12 (00001100) falls in .8/29.
		IPv4Network n = new IPv4Network("192.168.2.10/29");
		assertEquals("192.168.2.10",n.getAddress().toString());
		assertEquals("192.168.2.8",n.getNetworkAddress().toString());
		assertEquals("192.168.2.8/29",n.getSubnet().toString());

		assertFalse((new IPv4Network("192.168.2.1/29")).getSubnet().equals(n.getSubnet()));
		assertTrue((new IPv4Network("192.168.2.12/29")).getSubnet().equals(n.getSubnet()));
	}

	public void testAddressBitsAndNetworkEquality() throws Exception {
		IPv4Address ip = new IPv4Address("192.168.1.7");
		// 192, 168, 1 and 7 become the bytes C0, A8, 01 and 07. With the top bit set, the int is
		// negative.
		assertEquals(0xC0A80107, ip.toBinaryValue());
		assertEquals(ip, new IPv4Address(0xC0A80107));
		assertEquals("192.168.1.7", new IPv4Address(0xC0A80107).toString());
		IPv4Network n = new IPv4Network("192.168.1.7/24");
		assertEquals(n, new IPv4Network("192.168.1.7/24"));
		assertEquals(n.hashCode(), new IPv4Network("192.168.1.7/24").hashCode());
		assertFalse(n.equals(new IPv4Network("192.168.1.7/25")));
		// The subnet's address is .0, not .7, so network equality must compare the host address as
		// well as the prefix.
		assertFalse(n.equals(n.getSubnet()));
	}
}
