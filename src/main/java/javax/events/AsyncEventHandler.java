package javax.events;

/**
 * Handler of an asynchronous event. The application extends it and fills handleAsyncEvent, which
 * AsyncEvent.fire calls.
 */
public abstract class AsyncEventHandler
{

	public abstract void handleAsyncEvent();
}
