/*
 * Represents one packet-field test "field == value", holding the value as either an integer or a
 * string, and converts such tests to and from propositional formulas over a shared Alphabet.
 * ToFormula encodes ports as 16-bit values and addresses as 32-bit or prefix-length values via
 * BinaryEncoder, and it maps positions and visited marks to single propositions. fromLiterals goes
 * the other way, grouping a model's literals by name prefix and decoding them with BinaryDecoder.
 * compareTo gives the field order SrcIP, SrcPort, DstIP, DstPort, then the rest, and FirewallRule
 * relies on that order when it sorts its conditions.
 */
package valleza.model;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.encoder.BinaryDecoder;
import it.pelsarex.inf.qtl1.encoder.BinaryEncoder;
import it.pelsarex.inf.qtl1.formulae.Alphabet;
import it.pelsarex.inf.qtl1.formulae.ConjunctiveFormula;
import it.pelsarex.inf.qtl1.formulae.Formula;
import it.pelsarex.inf.qtl1.formulae.NegatedFormula;

import java.util.ArrayList;
import java.util.List;

import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;

public class EqualityConstraint implements Comparable<EqualityConstraint> {
	PKT_FIELD field;
	/**
	 * Only one of i_value and s_value is set, depending on the constructor; getValue prefers the
	 * integer.
	 */
	Integer i_value;
	String s_value;
	Integer bits;
	
	public EqualityConstraint(PKT_FIELD field, int value) {
		this.field=field;
		this.i_value=new Integer(value);
		bits=null;
	}

	public EqualityConstraint(PKT_FIELD field, String value) {
		this.field=field;		
		this.s_value=value;
		bits=null;
	}

	public PKT_FIELD getField() {
		return field;
	}

	/**
	 * Builds one conjunction from all the constraints; a constraint that fails to encode is
	 * printed and left out, so the result can be weaker than the list. An empty list gives an
	 * empty conjunction.
	 */
	public static ConjunctiveFormula ToFormula(List<EqualityConstraint> set, Alphabet alphabet) {
		ConjunctiveFormula f = new ConjunctiveFormula();
		for (EqualityConstraint ec: set) {
			try {
				f.addConjunct(EqualityConstraint.ToFormula(ec, alphabet));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return f;
	}
	
	public static ConjunctiveFormula ToFormula(EqualityConstraint ec, Alphabet alphabet) throws Exception {
		if (ec.getField()==PKT_FIELD.DestinationPort) {
			// The value must be an Integer here; a string port fails the cast.
			return BinaryEncoder.BinaryPropositionalValue((Integer) ec.getValue(), "DstPort", 16, alphabet);
		} else if (ec.getField()==PKT_FIELD.SourcePort) {
			return BinaryEncoder.BinaryPropositionalValue((Integer) ec.getValue(), "SrcPort", 16, alphabet);
		} else if (ec.getField()==PKT_FIELD.DestinationIP) {
			// A string value is read as a network in CIDR form, so only its prefix bits are
			// constrained.
			if (ec.getValue() instanceof String) {
				IPv4Network net = new IPv4Network((String) ec.getValue());
				int nm = net.getNetmask().toInt();
				// A /0 prefix is handled apart because a Java int shift by 32 is taken modulo 32
				// and would leave the address unshifted; instead the conjunction holds only the
				// top formula over "nop".
				if (nm==0) {
					ConjunctiveFormula cf = new ConjunctiveFormula();
					cf.addConjunct(ConjunctiveFormula.top(alphabet.get("nop")));
					return cf;
				}
				
				int r_ip = net.getAddress().toBinaryValue() >>> (32-nm);
				return BinaryEncoder.BinaryPropositionalValue(r_ip, "DstIP", nm, alphabet);
			} 
			else return BinaryEncoder.BinaryPropositionalValue((Integer) ec.getValue(), "DstIP", 32, alphabet);
		} else if (ec.getField()==PKT_FIELD.SourceIP) {			
			if (ec.getValue() instanceof String) {
				IPv4Network net = new IPv4Network((String) ec.getValue());
				int nm = net.getNetmask().toInt();
				if (nm==0) {
					ConjunctiveFormula cf = new ConjunctiveFormula();
					// Same /0 case as for the destination, but here the top formula is built over
					// SrcIP_0.
					cf.addConjunct(ConjunctiveFormula.top(alphabet.get("SrcIP_0")));
					return cf;
				}
				
				int r_ip = net.getAddress().toBinaryValue() >>> (32-nm);
				return BinaryEncoder.BinaryPropositionalValue(r_ip, "SrcIP", nm, alphabet);
			} 
			else return BinaryEncoder.BinaryPropositionalValue((Integer) ec.getValue(), "SrcIP", 32, alphabet);
		} else if (ec.getField()==PKT_FIELD.Position) {
			ConjunctiveFormula cf = new ConjunctiveFormula();
			// Position and Visited each map to one positive proposition named after the value,
			// such as Pos_3.
			cf.addConjunct(alphabet.get("Pos_"+ec.getValue()));
			return cf;			
		} else if (ec.getField()==PKT_FIELD.Visited) {
			ConjunctiveFormula cf = new ConjunctiveFormula();
			cf.addConjunct(alphabet.get("Visited_"+ec.getValue()));
			return cf;
		} else throw new Exception("Unimplemented:"+ec.getField());
	}

	/**
	 * Inverse of ToFormula for one whole packet: the SrcIP, DstIP, SrcPort and DstPort literals,
	 * positive or negated, are collected by name prefix and decoded as 32-bit and 16-bit values,
	 * and the last positive Pos_ proposition sets the position.
	 */
	public static List<EqualityConstraint> fromLiterals (List<Formula> literals) {
		List<Formula> SrcIP = new ArrayList<Formula>(32);
		List<Formula> DstIP = new ArrayList<Formula>(32);
		
		List<Formula> SrcPort = new ArrayList<Formula>(16);
		List<Formula> DstPort = new ArrayList<Formula>(16);
				
		// Stays 0 when no positive Pos_ literal is present; negated Pos_ literals and Visited
		// literals are not used.
		int srcPos=0;
		
		for (Formula l: literals) {
			Proposition p = null;
			if (l instanceof NegatedFormula) {
				p = (Proposition) l.getSubFormulae().get(0);				
			} else if (l instanceof Proposition) {
				p = (Proposition) l;
			} else System.err.println("fromLiterals unimplemneted for " + l.getClass().toString());
			
			if (p.toString().startsWith("SrcIP")) { SrcIP.add(l); }
			else if (p.toString().startsWith("DstIP")) { DstIP.add(l); }	
			
			else if (p.toString().startsWith("DstPort")) { DstPort.add(l); }
			else if (p.toString().startsWith("SrcPort")) { SrcPort.add(l); }
			
			else if (p.toString().startsWith("Pos") && l instanceof Proposition) {
				srcPos=Integer.decode(p.toString().substring("Pos_".length()));
			}			
		}
		
		List<EqualityConstraint>res = new ArrayList<EqualityConstraint>(5);

		try {
			// Decoded addresses are stored as dotted strings, so ToFormula takes its string-value
			// path for them; if a decode throws, the constraints added so far are returned.
			res.add(new EqualityConstraint(PKT_FIELD.DestinationIP, new IPv4Address(BinaryDecoder.BinaryPropositionalValue(DstIP, "DstIP", 32)).toString()));			
			res.add(new EqualityConstraint(PKT_FIELD.DestinationPort, BinaryDecoder.BinaryPropositionalValue(DstPort, "DstPort", 16)));
			
			res.add(new EqualityConstraint(PKT_FIELD.SourceIP, new IPv4Address(BinaryDecoder.BinaryPropositionalValue(SrcIP, "SrcIP", 32)).toString()));			
			res.add(new EqualityConstraint(PKT_FIELD.SourcePort, BinaryDecoder.BinaryPropositionalValue(SrcPort, "SrcPort", 16)));
			
			res.add(new EqualityConstraint(PKT_FIELD.Position, srcPos));

		} catch (Exception e) { e.printStackTrace(); }
		
		return res;
	}

	public Object getValue() {
		if (i_value!=null) return i_value;
		return s_value;
	}
	
	@Override
	public String toString() {
		return field+" == "+getValue();
	}

	/**
	 * Equal fields compare as 0, so the stable Collections.sort in FirewallRule keeps same-field
	 * constraints in their given order. For example, DestinationIP compared with SourcePort
	 * returns 1, which places the destination address after the source port.
	 */
	@Override
	public int compareTo(EqualityConstraint eq) {
		if (eq.field==field) return 0;
		if (eq.field==PKT_FIELD.SourceIP) return 1;
		if (eq.field==PKT_FIELD.SourcePort){
			if (field==PKT_FIELD.SourceIP) return -1;
			else return 1;
		}
		if (eq.field==PKT_FIELD.DestinationIP){
			if ((field==PKT_FIELD.SourceIP || field==PKT_FIELD.SourcePort)) return -1;
			else return 1;
		}
		if (eq.field==PKT_FIELD.DestinationPort){
			if ((field==PKT_FIELD.SourceIP || field==PKT_FIELD.SourcePort || field==PKT_FIELD.DestinationIP)) return -1;
			else return 1;
		}
		// eq has one of the other fields: they come after the four above, in their enum order.
		if (field==PKT_FIELD.SourceIP || field==PKT_FIELD.SourcePort || field==PKT_FIELD.DestinationIP || field==PKT_FIELD.DestinationPort) return -1;
		return field.compareTo(eq.field);
	}
}
