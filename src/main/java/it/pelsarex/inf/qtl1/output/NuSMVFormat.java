/*
 * Formula output format whose constructor applies the inherited setDefault symbols.
 */
package it.pelsarex.inf.qtl1.output;

public class NuSMVFormat extends FormulaOutputFormat {

	public NuSMVFormat(){
		setDefault();
	}
}
