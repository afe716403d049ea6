package javax.memory;

/**
 * RegionAddressOutOfBoundsException is thrown in case of invalid address offset in memory regions.
 */
public class RegionAddressOutOfBoundsException extends Exception
{

	/**
	 * Thrown before any access is made, so the current offset is left unchanged.
	 */
	public RegionAddressOutOfBoundsException() {
		super();
	}

	public RegionAddressOutOfBoundsException(String msg) {
		super(msg);
	}

}
