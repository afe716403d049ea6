package javax.events;

/**
 * HandlerLimitException is thrown when every handler slot of an event is taken.
 */
public class HandlerLimitException extends Exception
{

	public HandlerLimitException() {
		super();
	}
}
