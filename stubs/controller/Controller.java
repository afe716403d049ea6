package controller;

/**
 * Part of the stand-in controller (stubs/controller.c), not of the library: lets tests raise an
 * event as the controller's hardware would.
 */
public class Controller
{

	/**
	 * Adds one to the pending count of event evNo. Numbers outside 0 to 7 are ignored.
	 */
	public static native void raise(int evNo);
}
