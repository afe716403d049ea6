package javax.memory;

/**
 * Flash class is suitable for accessing flash memory. This class is used for access to embedded internal flash memory, which has to
 * be accessed by functions. Pointers are not permited to access this type of memory.
 */
public class Flash extends MemoryRegion
{

	/**
	 * Flash object constructor. Throws InvalidMemoryRegionException if memory region is not available.
	 */
	public Flash(int start, int size) throws InvalidMemoryRegionException {
		// The superclass constructor calls regionOk, so the Flash override below decides whether
		// this region is accepted.
		super(start, size);
	}

	/**
	 * Static methods are hidden, not overridden. Each write method below is redeclared here so
	 * that it calls these Flash natives instead of the MemoryRegion ones.
	 */
	protected static native boolean writeByte0(int a, int v);

	protected static native boolean writeShort0(int a, int v);

	protected static native boolean writeInt0(int a, int v);

	protected static native boolean writeBytes0(int a, byte[] data, int from, int len);

	protected static native boolean regionOk0(int start, int length);

	/**
	 * A region is accepted only if both the inherited check and the Flash-specific check pass.
	 */
	protected boolean regionOk(int start, int length) {
		if (!super.regionOk(start, length))
			return false;
		return regionOk0(start, length);
	}

	/**
	 * Static, and takes an absolute address. It does not use this region's bounds or offset.
	 */
	public static native boolean eraseSector(int address);

	/**
	 * Write a byte to internal flash memory.
	 * 
	 * @param b
	 *          the byte to write
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void writeByte(int b) throws RegionAddressOutOfBoundsException {
		// A sum below regStart means memOffs is negative, for example after post-decrement. The
		// offset is left unchanged when this throws.
		if (regStart + memOffs < regStart || regStart + memOffs >= regEnd)
			throw new RegionAddressOutOfBoundsException();
		writeByte0(regStart + memOffs, b);
		if (postIncrement)
			memOffs++;
		else if (postDecrement)
			memOffs--;
	}

	/**
	 * Write a short (2 bytes) to internal flash memory.
	 * 
	 * @param s
	 *          the short to write
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void writeShort(int s) throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 2 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		writeShort0(regStart + memOffs, s);
		if (postIncrement)
			memOffs += 2;
		if (postDecrement)
			memOffs -= 2;
	}

	/**
	 * Write a integer (4 bytes) to internal flash memory.
	 * 
	 * @param i
	 *          the integer to write
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void writeInt(int i) throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 4 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		writeInt0(regStart + memOffs, i);
		if (postIncrement)
			memOffs += 4;
		if (postDecrement)
			memOffs -= 4;
	}

	/**
	 * Write a byte array to internal flash memory from given array index and length of data.
	 * 
	 * @param b
	 *          byte array containing data to write
	 * @param from
	 *          index in the array to start from
	 * @param len
	 *          number of elements to be written
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range of flash memory
	 * @throws IndexOutOfBoundsException
	 *           is thrown if the array has too few elements
	 */
	public void writeBytes(byte[] b, int from, int len) throws RegionAddressOutOfBoundsException, IndexOutOfBoundsException {
		if (from + len > b.length)
			throw new IndexOutOfBoundsException();
		// Example: regStart 0x100, memOffs 4 and len 8 compare 0x10C against regEnd.
		if (regStart + memOffs < regStart || regStart + memOffs + len > regEnd)
			throw new RegionAddressOutOfBoundsException();
		writeBytes0(regStart + memOffs, b, from, len);
		// The offset moves by len only after the whole array call.
		if (postIncrement)
			memOffs += len;
		if (postDecrement)
			memOffs -= len;
	}

}// Flash
