package javax.events;

/**
 * Handler of a periodic timer. Timer.fire restarts its timer with the stored interval before the
 * handler runs.
 */
public abstract class PeriodicTimerHandler extends AsyncEventHandler
{
}
