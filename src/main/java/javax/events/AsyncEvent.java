/*
 * Keeps a fixed-size array of handler slots: adding fills the first empty slot, removal nulls
 * matching slots, and firing calls each non-null handler in slot order.
 */
package javax.events;

public class AsyncEvent
{

	protected AsyncEventHandler[] evHandlers;

	public AsyncEvent() {
		super();
		// One slot only, so a second addHandler throws.
		this.evHandlers = new AsyncEventHandler[1];
	}

	public AsyncEvent(int nofHandlers) {
		super();
		this.evHandlers = new AsyncEventHandler[nofHandlers];
	}

	/**
	 * Duplicates are not checked: the same handler added twice fills two slots.
	 */
	public int addHandler(AsyncEventHandler handler) throws HandlerLimitException {
		for (int i = 0; i < evHandlers.length; i++) {
			if (evHandlers[i] == null) {
				evHandlers[i] = handler;
				return i;
			}
		}
		throw new HandlerLimitException();
	}

	public AsyncEventHandler getHandler(int i) {
		if (i < evHandlers.length)
			return evHandlers[i];
		return null;
	}

	public boolean handledBy(AsyncEventHandler handler) {
		for (int i = 0; i < evHandlers.length; i++) {
			if (evHandlers[i] != null)
				if (handler == evHandlers[i])
					return true;
		}
		return false;
	}

	public void removeHandler(AsyncEventHandler handler) {
		for (int i = 0; i < evHandlers.length; i++) {
			if (evHandlers[i] != null)
				if (handler == evHandlers[i])
					evHandlers[i] = null;
		}
	}

	/**
	 * Clears every slot before filling slot 0, leaving this handler as the only one.
	 */
	public void setHandler(AsyncEventHandler handler) {
		for (int i = 0; i < evHandlers.length; i++)
			evHandlers[i] = null;
		evHandlers[0] = handler;
	}

	public void fire() {
		for (int i = 0; i < evHandlers.length; i++) {
			if (evHandlers[i] != null)
				evHandlers[i].handleAsyncEvent();
		}
	}
}
