package org.welvito.code.misc;

/**
 * Class for measuring the time elapsed between two points of a running
 * program.
 * 
 * !!! not thread aware!
 *
 */
public class MeasuringTimer {
	/**
	 * A single static start is shared by all callers, so overlapping measurements overwrite each
	 * other.
	 */
	private static long start;
	
	/**
	 * Start the timer.
	 */
	public static void start() {
		start	= System.currentTimeMillis();
	}
	
	/**
	 * Print the time elapsed since the timer was started.
	 */
	public static void stop() {
		System.out.println("Elapsed:"+ (System.currentTimeMillis() - start) + "ms");
	}
	
	/**
	 * Print a specified message followed by the elapsed time
	 * @param pref the message to print before the elapsed time
	 */
	public static void stop(String pref) {
		System.out.println(pref + " Elapsed:"+ (System.currentTimeMillis() - start) + "ms");
	}
	
	/**
	 * Restart the timer
	 */
	public static void restart() {
		// Prints the elapsed time, then starts a new interval from now.
		stop();
		start();
	}
}
