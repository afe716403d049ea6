package javax.memory;

/**
 * InvalidMemoryRegionException is thrown when constructor fails due to nonexistent memory.
 */
public class InvalidMemoryRegionException extends Exception
{

	/**
	 * Thrown by the MemoryRegion constructor when regionOk rejects the requested start and size.
	 */
	public InvalidMemoryRegionException() {
		super();
	}

	public InvalidMemoryRegionException(String msg) {
		super(msg);
	}
}
