package javax.events;

public class Events extends Thread
{

	// get number of known events from Ejc
	public static int MAX_EVENTS = getEventsCount();

	/**
	 * Sized once at class load. Event numbers reported by the Ejc index this array.
	 */
	private static AsyncEvent[] evList = new AsyncEvent[MAX_EVENTS];

	public Events() {
		// setDaemon throws on a thread that is alive, so it is called before start.
		setDaemon(true);
	}

	public void run() {
		eventThreadRegister();
		while (true) {
			int evNo = getEvent();
			if (evNo < 0) {
				// A negative result means nothing is pending, so the thread suspends until it is
				// resumed.
				suspend();
			}
			else {
				// Numbers outside the list, or with no registered event, are dropped.
				if (evNo < evList.length) {
					if (evList[evNo] != null) {
						evList[evNo].fire();
					}
				}
			}
		}
	}

	public void addEvent(AsyncEvent ev, int event) throws EventLimitException {
		if (event < 0 || event >= evList.length)
			throw new EventLimitException();
		// Replaces any event already registered under this number.
		evList[event] = ev;
		return;
	}

	public void removeAll() {
		for (int i = 0; i < evList.length; i++) {
			evList[i] = null;
		}
	}

	public boolean clearPendingFireCount(AsyncEvent ev) {
		// Only the first slot holding ev is cleared. The same event registered under other numbers
		// keeps its count.
		for (int i = 0; i < evList.length; i++) {
			if (evList[i] != null)
				if (evList[i] == ev) {
					clearPendingFireCount(i);
					return true;
				}
		}
		return false;
	}

	/**
	 * Initialise event communication with the Ejc.
	 */
	private native void eventThreadRegister();

	/**
	 * Get the next event coming from the Ejc. If no events are pending, the
	 * calling thread suspends itself.
	 * 
	 * @return
	 *         Number of the event (index in evList). A negative value means no event found.
	 */
	private native int getEvent();

	/**
	 * Reset the number of incoming events for given event.
	 * 
	 * @param evNo
	 *          Number (index in the evList) of the event
	 */
	public native void clearPendingFireCount(int evNo);

	/**
	 * Query number of known events on the Ejc.
	 * 
	 * @return
	 *         Number of known events on the Ejc.
	 */
	private static native int getEventsCount();

	public static final int ALL_EVENTS = -1;
}
