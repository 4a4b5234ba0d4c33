/*
 * Runs the external MiniSat solver as a child process and turns its exit status into SAT (10),
 * UNSAT (20) or UNKNOWN (0). Static helpers either pass a DIMACS file name on the command line or
 * stream DIMACS text into the solver's standard input. The instance API starts one solver process,
 * lets the caller write the formula through getInputWriter, and then solve closes that input and
 * waits. showModel builds on solveFile and readDIMACSModel to turn the solver's model file back
 * into proposition names.
 */
package valleza.minisat;

import it.pelsarex.inf.qtl1.atoms.Proposition;
import it.pelsarex.inf.qtl1.formulae.Alphabet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;

public class Minisat {
	public static final int SAT =10;
	public static final int UNSAT =20;
	public static final int UNKNOWN =0;
	/**
	 * The solver executable, read from the minisat.path system property when the class loads;
	 * reassigning it affects only processes started afterwards.
	 */
	public static String path= System.getProperty("minisat.path", "/home/exampleuser/solvers/minisat_static");
	/**
	 * Set only by the constructor, together with w; both stay null if the process could not be
	 * started.
	 */
	Process minisat;
	
	BufferedWriter w;	
	
	/**
	 * Solves the file and renders the model as space-separated literals using the alphabet's
	 * DIMACS numbering. Negative literals get a "!" prefix, and unknown numbers are only logged.
	 * A model that cannot be read gives "UNKNOWN".
	 */
	public static String showModel (String filename, Alphabet alphabet) {
		// The model is written next to the input with a .res suffix, which readDIMACSModel then
		// reads back.
		int exCode=Minisat.solveFile(filename,filename+".res");
		if (exCode==Minisat.SAT) {
			StringBuilder sb = new StringBuilder();
			Map<Integer, Proposition> map = alphabet.getDIMACSPairing();
			try {
				int[] values = readDIMACSModel(filename+".res");
				// A zero literal, such as the terminating 0 in "1 -2 0", matches neither branch
				// and adds only a space, so with p and q numbered 1 and 2 that line yields "p !q
				// ".
				for (int lit: values) {
					if (lit>0) {
						Proposition p = map.get(lit);
						if (p != null) sb.append(p);
						else System.err.println("No value for "+lit);
					} else if (lit<0) {
						Proposition p = map.get(-lit);
						if (p != null) sb.append("!"+p);
						else System.err.println("No value for "+(-lit));
					}
					sb.append(" ");
				}
				return sb.toString();
			} catch (Exception ex) { ex.printStackTrace(); return "UNKNOWN"; }
		} else if (exCode==Minisat.UNSAT) return "UNSAT"; else return "UNKNOWN";
	}
	
	/**
	 * Skips the "SAT" status line and lines starting with 'c', and parses every other line as
	 * space-separated integers; each such line replaces the previous result, so only the last one
	 * is returned, or null if none is found.
	 */
	private static int[] readDIMACSModel(String filename) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
		String line;
		int[] res=null;
		try {
			while ((line=in.readLine())!=null) {
				if (line.equals("SAT")) continue;
				if (line.charAt(0)=='c') continue;
				String[] num=line.split(" ");
				res = new int[num.length]; int i=0;
				for (String s: num) res[i++]=new Integer(s);
			}
		} finally {
			// Closing in finally releases the file even when a token is not a number.
			in.close();
		}
		return res;
	}

	/**
	 * Only the exit status is returned; the solver gets an empty output-file argument.
	 */
	public static int solveFile(String filename) {
		return solveFile(filename,"");
	}
	
	/**
	 * Starts the solver with no arguments, so the formula must come through its standard input; a
	 * failure to start is only printed.
	 */
	public  Minisat() {
		try {
			minisat = Runtime.getRuntime().exec(path);
			w = new  BufferedWriter(new OutputStreamWriter(minisat.getOutputStream()));			
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}
	
	public BufferedWriter getInputWriter() {
		return w;
	}

	/**
	 * Call once, after all input has been written: closing the writer ends the solver's input so
	 * it can finish, and waitFor blocks until it exits. Any exit status other than 10 or 20 is
	 * thrown as an exception rather than returned as UNKNOWN.
	 */
	public int solve() throws Exception {
		w.flush();
		w.close();
		int exitCode=minisat.waitFor();
		if (exitCode!=Minisat.SAT && exitCode!=Minisat.UNSAT) throw new Exception("Minisat exit code was:"+exitCode);
		return exitCode;
	}
	
	public static int solveFile(String filename, String outfile) {
		try {
			// Passing an argument array keeps a file name containing spaces as one argument.
			Process minisat = Runtime.getRuntime().exec(new String[]{path, filename, outfile});
			int exitCode=minisat.waitFor();
			if (exitCode!=Minisat.SAT && exitCode!=Minisat.UNSAT) throw new Exception("Minisat exit code was:"+exitCode);
			return exitCode;
		} catch (Exception e) { 
			e.printStackTrace(); 			
			return Minisat.UNKNOWN;
		}
	}
	
	/**
	 * Streams the DIMACS text to the solver's standard input and closes it before waiting, since
	 * the solver reads until end of input; failures, including unexpected exit codes, are printed
	 * and give UNKNOWN.
	 */
	public static int solve(String DIMACS) {
		try {
			Process minisat = Runtime.getRuntime().exec(path);
			OutputStreamWriter w = new OutputStreamWriter(minisat.getOutputStream());
			w.append(DIMACS);
			w.flush();
			w.close();
			minisat.getOutputStream().close();
			int exitCode=minisat.waitFor();
			if (exitCode!=Minisat.SAT && exitCode!=Minisat.UNSAT) throw new Exception("Minisat exit code was:"+exitCode);
			return exitCode;
		} catch (Exception e) { 
			e.printStackTrace(); 
			return Minisat.UNKNOWN;
		}
	}
}
