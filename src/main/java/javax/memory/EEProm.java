package javax.memory;

/**
 * EEProm class represents internal EEProm memory. This class is used for access to embedded internal EEProm memory, which has to be
 * accessed by functions. Pointers are not permited to access this type of memory.
 */
public class EEProm extends MemoryRegion
{

	/**
	 * EEProm object constructor. Throws InvalidMemoryRegionException if memory region is not available.
	 */
	public EEProm(int start, int size) throws InvalidMemoryRegionException {
		// The superclass constructor calls regionOk, so the EEProm override below decides whether
		// this region is accepted.
		super(start, size);
	}

	/**
	 * Static methods are hidden, not overridden. Each write method below is redeclared here so
	 * that it calls these EEProm natives instead of the MemoryRegion ones.
	 */
	protected static native boolean writeByte0(int a, int v);

	protected static native boolean writeShort0(int a, int v);

	protected static native boolean writeInt0(int a, int v);

	protected static native boolean writeBytes0(int a, byte[] data, int from, int len);

	protected static native boolean regionOk0(int start, int length);

	/**
	 * A region is accepted only if both the inherited check and the EEProm-specific check pass.
	 */
	protected boolean regionOk(int start, int length) {
		if (!super.regionOk(start, length))
			return false;
		return regionOk0(start, length);
	}

	/**
	 * Write a byte to EEProm.
	 * 
	 * @param b
	 *          the byte to write
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void writeByte(int b) throws RegionAddressOutOfBoundsException {
		// A sum below regStart means memOffs is negative, for example after post-decrement moved
		// it before the start. The offset is left unchanged when this throws.
		if (regStart + memOffs < regStart || regStart + memOffs >= regEnd)
			throw new RegionAddressOutOfBoundsException();
		writeByte0(regStart + memOffs, b);
		// The offset moves only after the write call. At most one of the two flags is set, so the
		// else-if form matches the separate ifs used elsewhere.
		if (postIncrement)
			memOffs++;
		else if (postDecrement)
			memOffs--;
	}

	/**
	 * Write a short (2 bytes) to EEProm.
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
	 * Write a integer (4 bytes) to EEProm.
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
	 * Write a byte array to EEProm from given array index and length.
	 * 
	 * @param b
	 *          byte array containing data to write
	 * @param from
	 *          index in the array to start from
	 * @param len
	 *          number of elements to be written
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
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
		if (postIncrement)
			memOffs += len;
		if (postDecrement)
			memOffs -= len;
	}

}
