package javax.events;

/**
 * EventLimitException is thrown for an event number outside the event list.
 */
public class EventLimitException extends Exception
{

	public EventLimitException() {
		super();
	}
}
