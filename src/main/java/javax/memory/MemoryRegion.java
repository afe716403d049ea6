package javax.memory;

/**
 * Superclass for accessing to special memory regions.
 */
public class MemoryRegion
{

	/**
	 * memOffs is relative to regStart. Valid addresses run from regStart to regEnd - 1.
	 */
	protected int regStart = 0, regEnd = 0, memOffs = 0;

	protected boolean postIncrement = false, postDecrement = false;

	/**
	 * Memory region object constructor. Throws InvalidMemoryRegionException if given region is invalid.
	 */
	public MemoryRegion(int start, int size) throws InvalidMemoryRegionException {
		super();
		// regionOk can be overridden, so a subclass's check runs here before the subclass
		// constructor body.
		if (regionOk(start, size) == false)
			throw new InvalidMemoryRegionException();
		// Example: start 0x100 and size 16 give regEnd 0x110.
		regStart = start;
		regEnd = start + size;
		memOffs = 0;
	}

	/**
	 * These are static, so subclasses declare their own and redeclare every accessor that must
	 * reach them.
	 */
	protected static native boolean writeByte0(int a, int v);

	protected static native boolean writeShort0(int a, int v);

	protected static native boolean writeInt0(int a, int v);

	protected static native boolean writeBytes0(int a, byte[] data, int from, int len);

	protected static native int readByte0(int a);

	protected static native int readShort0(int a);

	protected static native int readInt0(int a);

	protected static native void readBytes0(int a, byte[] buffer, int from, int length);

	protected native boolean regionOk(int start, int length);

	/**
	 * Allows you to set if offset should be incremented automatically after every operation.
	 * 
	 * @param yes
	 *          true to enable post increment (disables post decrement)
	 */
	public void setPostIncrement(boolean yes) {
		// At most one of postIncrement and postDecrement is true. Turning this off leaves
		// postDecrement as it was.
		postIncrement = yes;
		if (yes == true)
			postDecrement = false;
	}

	/**
	 * Allows you to set if offset should be decremented automatically after every operation.
	 * 
	 * @param yes
	 *          true to enable post decrement (disables post increment)
	 */
	public void setPostDecrement(boolean yes) {
		// Turning this off leaves postIncrement as it was.
		postDecrement = yes;
		if (yes == true)
			postIncrement = false;
	}

	/**
	 * Sets offset in memory region. Offset is next address of r/w operation.
	 * 
	 * @param off
	 *          offset in memory region
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown in case of invalid offset value
	 */
	public void setOffset(int off) throws RegionAddressOutOfBoundsException {
		// off must lie in 0 to size - 1. With start 0x100 and size 16, 15 is accepted and 16
		// throws.
		if (off < 0 || regStart + off >= regEnd)
			throw new RegionAddressOutOfBoundsException();
		memOffs = off;
	}

	/**
	 * Write a byte to embedded device memory.
	 * 
	 * @param b
	 *          the byte to write
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void writeByte(int b) throws RegionAddressOutOfBoundsException {
		// The first test rejects a negative memOffs, which post-decrement can produce. On a throw,
		// the offset is left unchanged.
		if (regStart + memOffs < regStart || regStart + memOffs >= regEnd)
			throw new RegionAddressOutOfBoundsException();
		writeByte0(regStart + memOffs, b);
		if (postIncrement)
			memOffs++;
		else if (postDecrement)
			memOffs--;
	}

	/**
	 * Write a short (2 bytes) to embedded device memory.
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
		// Steps by the access width, so repeated calls walk the region in 2-byte units.
		if (postIncrement)
			memOffs += 2;
		if (postDecrement)
			memOffs -= 2;
	}

	/**
	 * Write a integer (4 bytes) to embedded device memory.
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
	 * Write a byte array to embedded device memory from given array index and length.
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

	/**
	 * Read a byte from embedded device memory.
	 * 
	 * @return value read
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public int readByte() throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs >= regEnd)
			throw new RegionAddressOutOfBoundsException();
		// The offset advances only after the read, so a throw leaves it where it was.
		int ret = readByte0(regStart + memOffs);
		if (postIncrement)
			memOffs++;
		if (postDecrement)
			memOffs--;
		return ret;
	}

	/**
	 * Read a short (2 bytes) from embedded device memory.
	 * 
	 * @return value read
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public int readShort() throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 2 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		int ret = readShort0(regStart + memOffs);
		if (postIncrement)
			memOffs += 2;
		if (postDecrement)
			memOffs -= 2;
		return ret;
	}

	/**
	 * Read an integer (4 bytes) from embedded device memory.
	 * 
	 * @return value read
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public int readInt() throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 4 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		int ret = readInt0(regStart + memOffs);
		if (postIncrement)
			memOffs += 4;
		if (postDecrement)
			memOffs -= 4;
		return ret;
	}

	/**
	 * Read a number of bytes to a given byte array.
	 * 
	 * @param b
	 *          byte array to read data into
	 * @param from
	 *          index in a byte array to start from
	 * @param len
	 *          number of elements to be read
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void readBytes(byte[] b, int from, int len) throws RegionAddressOutOfBoundsException, IndexOutOfBoundsException {

		if (from + len > b.length)
			throw new IndexOutOfBoundsException();
		// The array index is checked first, so an array that is too short throws
		// IndexOutOfBoundsException even if the region check would also fail.
		if (regStart + memOffs < regStart || regStart + memOffs + len > regEnd)
			throw new RegionAddressOutOfBoundsException();
		readBytes0(regStart + memOffs, b, from, len);
		if (postIncrement)
			memOffs += len;
		if (postDecrement)
			memOffs -= len;
	}

}
