/*
 * Checks the handler slots of a three-slot AsyncEvent. addHandler returns the slot it fills, and a
 * handler already added still takes a new slot. Recorders share one log, so the order of names
 * shows the order in which fire calls the handlers.
 */
package javax.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AsyncEventTest
{

	static class Recorder extends AsyncEventHandler
	{
		final List<String> log;
		final String name;

		Recorder(List<String> log, String name) {
			this.log = log;
			this.name = name;
		}

		public void handleAsyncEvent() {
			log.add(name);
		}
	}

	@Test
	void handlerSlots() throws HandlerLimitException {
		List<String> log = new ArrayList<>();
		Recorder a = new Recorder(log, "a"), b = new Recorder(log, "b"), c = new Recorder(log, "c");
		AsyncEvent ev = new AsyncEvent(3);
		assertEquals(0, ev.addHandler(a));
		assertEquals(1, ev.addHandler(b));
		assertEquals(2, ev.addHandler(a));
		assertThrows(HandlerLimitException.class, () -> ev.addHandler(c));

		// removeHandler clears both slots that hold a: handledBy turns false, c takes slot 0, and
		// fire logs no a.
		ev.removeHandler(a);
		assertFalse(ev.handledBy(a));
		assertEquals(0, ev.addHandler(c));
		ev.fire();
		assertEquals(List.of("c", "b"), log);

		// After setHandler, only slot 0 holds a handler.
		ev.setHandler(a);
		assertSame(a, ev.getHandler(0));
		assertNull(ev.getHandler(1));
		log.clear();
		ev.fire();
		assertEquals(List.of("a"), log);
	}
}
