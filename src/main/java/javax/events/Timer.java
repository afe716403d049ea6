package javax.events;

public class Timer extends AsyncEvent
{

	// get number of available timers from Ejc
	public static int MAX_TIMERS = getTimersCount();

	/**
	 * Last interval for each timer ID, kept so enable can restart a timer after disable.
	 */
	private static int[] timeouts = new int[MAX_TIMERS];

	public Timer() {
		// One handler slot per timer, so a handler's slot index is its timer ID.
		super(MAX_TIMERS);
	}

	public void fire() {
		// Drains every expired timer before returning.
		while (true) {
			int n = getExpiredId();
			if (n == -1)
				return;
			if (n < evHandlers.length && evHandlers[n] != null) {
				// periodic timers are restarted before their handler runs
				if (evHandlers[n] instanceof PeriodicTimerHandler) {
					start0(n, timeouts[n]);
				}
				evHandlers[n].handleAsyncEvent();
			}
		}
	}

	public void start(AsyncEventHandler handler, int interval) {
		for (int i = 0; i < evHandlers.length; i++) {
			if (evHandlers[i] != null) {
				if (handler == evHandlers[i]) {
					timeouts[i] = interval;
					start0(i, interval);
				}
			}
		}
	}

	/**
	 * Restarts with the stored interval. If start was never called this is 0, which leaves the
	 * timer stopped.
	 */
	public void enable(AsyncEventHandler handler) {
		for (int i = 0; i < evHandlers.length; i++) {
			if (evHandlers[i] != null) {
				if (handler == evHandlers[i]) {
					start0(i, timeouts[i]);
				}
			}
		}
	}

	public void disable(AsyncEventHandler handler) {
		for (int i = 0; i < evHandlers.length; i++) {
			if (evHandlers[i] != null) {
				if (handler == evHandlers[i]) {
					// An interval of 0 stops the timer. timeouts is kept, so enable resumes the
					// old interval.
					start0(i, 0);
				}
			}
		}
	}

	/**
	 * Get expired timer ID.
	 * 
	 * @return
	 *         ID of an expired timer. -1 if no timer is expired.
	 */
	private native int getExpiredId();

	/**
	 * Start Timer with given ID.
	 * 
	 * @param interval
	 *          timeout value; 0 stops the timer.
	 */
	private native void start0(int id, int interval);

	/**
	 * Query number of available Timers on the Ejc.
	 * 
	 * @return
	 *         Number of available Timers on the Ejc.
	 */
	private static native int getTimersCount();

}
