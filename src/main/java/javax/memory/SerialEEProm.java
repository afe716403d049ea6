package javax.memory;

/**
 * SerialEEProm class represents external serial EEProm memory. This class is used for access to embedded external serial EEProm
 * memory, which has to be accessed by functions. Pointers are not permited to access this type of memory.
 */
public class SerialEEProm extends MemoryRegion
{

	/**
	 * SerialEEProm object constructor. Throws InvalidMemoryRegionException if memory region is not available.
	 */
	public SerialEEProm(int start, int size) throws InvalidMemoryRegionException {
		// The superclass constructor calls regionOk, so only the serial EEProm check below
		// decides.
		super(start, size);
	}

	protected static native boolean writeByte0(int a, int v);

	/**
	 * Only byte access is native here. Shorts, ints and arrays are built from single bytes in this
	 * class.
	 */
	protected static native int readByte0(int a);

	protected static native boolean regionOk0(int start, int length);

	/**
	 * Does not call the inherited regionOk. Only the serial EEProm check decides.
	 */
	protected boolean regionOk(int start, int length) {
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
		// A sum below regStart means memOffs is negative. The offset is left unchanged when this
		// throws.
		if (regStart + memOffs < regStart || regStart + memOffs >= regEnd)
			throw new RegionAddressOutOfBoundsException();
		writeByte0(regStart + memOffs, b);
		if (postIncrement)
			memOffs++;
		else if (postDecrement)
			memOffs--;
	}

	/**
	 * Write a short (2 bytes, big endian encoded) to EEProm.
	 * 
	 * @param s
	 *          the short to write
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void writeShort(int s) throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 2 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		// Big endian. For s = 0x1234, the call at the offset gets 0x12, and the call at offset + 1
		// gets s itself, whose low byte is 0x34.
		writeByte0(regStart + memOffs, s >> 8); // write MSB
		writeByte0(regStart + memOffs + 1, s); // write LSB
		if (postIncrement)
			memOffs += 2;
		if (postDecrement)
			memOffs -= 2;
	}

	/**
	 * Write a integer (4 bytes, big endian encoded) to EEProm.
	 * 
	 * @param i
	 *          the integer to write
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public void writeInt(int i) throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 4 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		// For i = 0x11223344, the low bytes passed at offsets 0 to 3 are 0x11, 0x22, 0x33 and
		// 0x44.
		writeByte0(regStart + memOffs, i >> 24); // write MSB
		writeByte0(regStart + memOffs + 1, i >> 16);
		writeByte0(regStart + memOffs + 2, i >> 8);
		writeByte0(regStart + memOffs + 3, i); // write LSB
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
		if (regStart + memOffs < regStart || regStart + memOffs + len > regEnd)
			throw new RegionAddressOutOfBoundsException();
		// One native call per byte, at consecutive addresses starting from the current offset.
		for (int i = 0; i < len; i++)
			writeByte0(regStart + memOffs + i, b[from + i]);
		// The offset moves by len only after all bytes have been written.
		if (postIncrement)
			memOffs += len;
		if (postDecrement)
			memOffs -= len;
	}

	/**
	 * Read a byte from SerialEEProm memory
	 * 
	 * @return value read
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public int readByte() throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs >= regEnd)
			throw new RegionAddressOutOfBoundsException();
		int ret = readByte0(regStart + memOffs);
		if (postIncrement)
			memOffs++;
		if (postDecrement)
			memOffs--;
		return ret;
	}

	/**
	 * Read a short (2 bytes, big endian encoded) from SerialEEProm memory
	 * 
	 * @return value read
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public int readShort() throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 2 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		int ret; // msb lsb!
		// Bytes 0x12 then 0x34 give 0x1234. The first byte read is the most significant, matching
		// writeShort.
		ret = (readByte0(regStart + memOffs) << 8) | readByte0(regStart + memOffs + 1);
		if (postIncrement)
			memOffs += 2;
		if (postDecrement)
			memOffs -= 2;
		return ret;
	}

	/**
	 * Read an integer (4 bytes, big endian encoded) from SerialEEProm memory
	 * 
	 * @return value read
	 * @throws RegionAddressOutOfBoundsException
	 *           is thrown when request is out of range
	 */
	public int readInt() throws RegionAddressOutOfBoundsException {
		if (regStart + memOffs < regStart || regStart + memOffs + 4 > regEnd)
			throw new RegionAddressOutOfBoundsException();
		int ret;
		// Bytes 0x11, 0x22, 0x33, 0x44 give 0x11223344, the same order writeInt uses.
		ret = (readByte0(regStart + memOffs) << 24) | (readByte0(regStart + memOffs + 1) << 16) | (readByte0(regStart + memOffs + 2) << 8)
				| readByte0(regStart + memOffs + 3); // msb .... lsb
		if (postIncrement)
			memOffs += 4;
		if (postDecrement)
			memOffs -= 4;
		return ret;
	}

	/**
	 * Read a general number of bytes to a destination byte array
	 * 
	 * @param b
	 *          byte array buffer to store data
	 * @param from
	 *          index in the array to start from
	 * @param len
	 *          number of bytes to be read
	 */
	public void readBytes(byte[] b, int from, int len) throws RegionAddressOutOfBoundsException, IndexOutOfBoundsException {

		if (from + len > b.length)
			throw new IndexOutOfBoundsException();
		// Example: regStart 0x100, memOffs 4 and len 8 compare 0x10C against regEnd.
		if (regStart + memOffs < regStart || regStart + memOffs + len > regEnd)
			throw new RegionAddressOutOfBoundsException();
		// The cast keeps the low 8 bits of each value read.
		for (int i = 0; i < len; i++)
			b[from + i] = (byte) readByte0(regStart + memOffs + i);
		if (postIncrement)
			memOffs += len;
		if (postDecrement)
			memOffs -= len;
	}

}
