package it.jalritix.bcl.diagnostic;

/**
 * Calcolo del tempo di esecuzione di un'operazione
 * 
 * 
 */
public class Stopwatch {

	/** start time */
	private long start = 0;

	/**
	 * Sum of the completed running intervals, in nanoseconds. A run still in progress is added
	 * only when pause is called.
	 */
	private long totalElapsed;

	/** True if running */
	private boolean running = false;

	/** Constructor */
	public Stopwatch() {
	}

	/** Start timer, OK if already running */
	public void start() {
		if (!running) {
			running = true;
			start = System.nanoTime();
		}
	}

	/** Pause timer, OK if not running */
	public void pause() {
		if (running) {
			long stop = System.nanoTime();
			running = false;
			totalElapsed += stop - start;
		}
	}

	/**
	 * Reset to 0 and start the timer.
	 */
	public void restart() {
		pause();
		reset();
		start();
	}

	/** Reset to 0 */
	public void reset() {
		// The start time is left untouched, so if the watch is running, the current run is still
		// added at the next pause. restart pauses first to avoid this.
		totalElapsed = 0;
	}

	/** @return elapsed time in nanoseconds */
	public long getElapsedNanos() {
		// Pausing and restarting adds the current run to the total and moves start to now, so the
		// next pause does not count that run twice.
		boolean restart = false;
		if (running) {
			pause();
			restart = true;
		}
		long result = totalElapsed;
		if (restart) {
			start();
		}
		return result;
	}

	/** @return elapsed time in milliseconds */
	public long getElapsedMillis() {
		boolean restart = false;
		if (running) {
			pause();
			restart = true;
		}
		// Integer division truncates: 1,999,999 ns gives 1 ms.
		long result = totalElapsed / (long) 1000000;
		if (restart) {
			start();
		}
		return result;
	}

	/** @return elapsed time as a string */
	@Override
	public String toString() {
		// For example, 1,500,000 ns prints "1.5 msec".
		return Double.toString(getElapsedNanos() / 1E+6) + " msec";
	}

	/** Create new stop and start it */
	public static Stopwatch startNew() {
		Stopwatch T = new Stopwatch();
		T.start();
		return T;
	}
}
