/*
 * Builds a LaTeX document around a formula by supplying a fixed preamble and closing line for the
 * OutputDocument base class. The constructor hands the formula and format to the superclass and
 * then fills the preamble through init. The preamble loads the packages and defines the macros for
 * the temporal operators, and getEnding closes the document environment that the preamble opens.
 */
package it.pelsarex.inf.qtl1.output;

import it.pelsarex.inf.qtl1.formulae.Formula;

public class LatexDocument extends OutputDocument {

	/**
	 * Holds the preamble text and stays null until init has run at the end of the constructor.
	 */
	String opening ;
	
	public LatexDocument(Formula f, FormulaOutputFormat fmt) {
		super(f, fmt);
		
		init();
	}
	
	@Override
	public String getEnding() {
		// Closes the document environment begun inside the preamble.
		return "\n\\end{document}";
	}

	@Override
	public String getOpening() {
		return opening;
	}
	
	private void init(){
		// After begin document it defines nxt as a small raised circle, F and P subscripted
		// diamond, box and next macros, and SV variants that overlay a scaled star on a diamond or
		// box.
		opening =   
				"\\documentclass[a4paper,10pt]{article}\n"+
				"\\usepackage[utf8]{inputenc}\n"+
				"\\usepackage{pdfpages}\n"+
				"\\usepackage{latexsym}\n"+
				"\\usepackage{amssymb,amsthm,amsmath}\n"+
				"\\usepackage{amsthm}\n"+
				"\n"+
				"\\begin{document}\n "+
				"\\newcommand{\\nxt}{{\\ensuremath\\raisebox{0.25ex}{\\text{\\scriptsize$\\bigcirc$}}}}\n"+
				"\\newcommand{\\Rdiamond}{\\Diamond_{\\!F}}\n"+
				"\\newcommand{\\Rbox}{\\Box_{\\!F}}\n"+
				"\\newcommand{\\Rnext}{\\nxt_{\\!F}}\n"+
				"\\newcommand{\\Ldiamond}{\\Diamond_{\\!P}}\n"+
				"\\newcommand{\\Lbox}{\\Box_{\\!P}}\n"+
				"\\newcommand{\\Lnext}{\\nxt_{\\!P}}\n"+
				"\\newcommand{\\SVdiamond}{\\mathop{\\ooalign{$\\Diamond$ \\cr \\kern0.5ex\n"+
				"    \\raisebox{0.35ex}{\\scalebox{0.7}{$*$}}} \\kern-0.9ex}}\n"+
				"\\newcommand{\\SVbox}{\\mathop{\\ooalign{$\\Box$ \\cr \\kern0.42ex\n"+
				"    \\raisebox{0.3ex}{\\scalebox{0.7}{$*$}}} \\kern-0.9ex}}\n"+
				"\n";
	} 
}
