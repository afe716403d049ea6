/*
 * Drives one shared Events thread through Controller.raise. Each test adds AsyncEvents under event
 * numbers, raises them, and polls with await until handler counters reach their expected values.
 * The two tests use different numbers: 2, 3, 4 and 6 in one, 0 for the timer in the other.
 */
package javax.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import controller.Controller;

/**
 * One Events thread for the whole run: evList is static and the stand-in controller resumes one
 * thread. Handlers run on that thread, so they only count.
 */
class EventsTest
{

	static final Events events = new Events();

	static {
		events.start();
	}

	static class Counter extends AsyncEventHandler
	{
		final AtomicInteger count = new AtomicInteger();

		public void handleAsyncEvent() {
			count.incrementAndGet();
		}
	}

	/**
	 * Polls every millisecond for up to 10000 ms, then asserts once more, so a timeout fails the
	 * test instead of hanging it.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(1);
		assertTrue(condition.getAsBoolean());
	}

	static AsyncEvent eventOf(AsyncEventHandler handler) throws HandlerLimitException {
		AsyncEvent ev = new AsyncEvent();
		ev.addHandler(handler);
		return ev;
	}

	@Test
	void eventsReachTheirHandlers() throws Exception {
		Counter c3 = new Counter(), c4 = new Counter(), marker = new Counter();
		events.addEvent(eventOf(c3), 3);
		AsyncEvent ev4 = eventOf(c4);
		events.addEvent(ev4, 4);
		events.addEvent(eventOf(marker), 6);
		Controller.raise(3);
		Controller.raise(3);
		await(() -> c3.count.get() == 2);
		// No event is added under 5 in this class, so c3 counts only the raise of 3 that follows.
		Controller.raise(5);
		Controller.raise(3);
		await(() -> c3.count.get() == 3);

		// Both ends are rejected: -1 and MAX_EVENTS itself.
		assertThrows(EventLimitException.class, () -> events.addEvent(ev4, -1));
		assertThrows(EventLimitException.class, () -> events.addEvent(ev4, Events.MAX_EVENTS));

		// Holds the event thread in a handler while event 4 is raised, then clears those counts.
		CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
		events.addEvent(eventOf(new AsyncEventHandler() {
			public void handleAsyncEvent() {
				entered.countDown();
				try {
					release.await();
				}
				catch (InterruptedException e) {
				}
			}
		}), 2);
		Controller.raise(2);
		entered.await();
		Controller.raise(4);
		Controller.raise(4);
		// The handler at 2 is holding the thread, so both raises of 4 are still pending. Clearing
		// them leaves c4 with only the one raise made after release.
		assertTrue(events.clearPendingFireCount(ev4));
		release.countDown();
		Controller.raise(4);
		// The test waits for marker at 6 and then expects c4 to be 1, relying on event 4 having
		// been handled by then.
		Controller.raise(6);
		await(() -> marker.count.get() == 1);
		assertEquals(1, c4.count.get());
	}

	@Test
	void timers() throws Exception {
		Timer timer = new Timer();
		events.addEvent(timer, 0);
		Counter oneShot = new Counter();
		AtomicInteger ticks = new AtomicInteger();
		PeriodicTimerHandler periodic = new PeriodicTimerHandler() {
			public void handleAsyncEvent() {
				if (ticks.incrementAndGet() == 3)
					timer.disable(this);
			}
		};
		timer.addHandler(oneShot);
		timer.addHandler(periodic);

		// The one-shot start runs oneShot once. Periodic then ticks until its handler disables
		// itself at the third tick.
		timer.start(oneShot, 5);
		await(() -> oneShot.count.get() == 1);
		timer.start(periodic, 5);
		await(() -> ticks.get() == 3);
		assertEquals(1, oneShot.count.get());
		// The periodic handler disabled itself at its third tick; the one-shot has not run again.
		timer.start(oneShot, 50);
		await(() -> oneShot.count.get() == 2);
		assertEquals(3, ticks.get());

		// enable resumes ticking. The handler checks only for exactly 3, so it does not disable
		// itself again.
		timer.enable(periodic);
		await(() -> ticks.get() >= 5);
		// Without this the periodic handler would keep ticking on the shared thread.
		timer.disable(periodic);
	}
}
