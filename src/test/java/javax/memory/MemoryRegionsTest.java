/*
 * Checks MemoryRegion and its EEProm, Flash and SerialEEProm forms. Each test writes values with
 * post-increment on and reads them back from offset 0. It then probes bounds: offsets outside the
 * region, accesses whose last byte would pass the end, and constructors given a bad base or
 * length. The Flash test also erases a sector, and the SerialEEProm test checks the byte order.
 */
package javax.memory;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Runs on the stand-in controller's natives (stubs/controller.c), handed to the JVM by Surefire.
 */
class MemoryRegionsTest
{

	@Test
	void memoryRegion() throws Exception {
		MemoryRegion r = new MemoryRegion(0x1000, 16);
		r.setPostIncrement(true);
		r.writeByte(0xAB);
		r.writeShort(0xBEEF);
		r.writeInt(0x89ABCDEF);
		r.writeBytes(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 2, 7);
		// Post-increment moves memOffs by each write's size: 1 + 2 + 4 + 7 = 14.
		assertEquals(14, r.memOffs);
		r.setOffset(0);
		assertEquals(0xAB, r.readByte());
		assertEquals(0xBEEF, r.readShort());
		assertEquals(0x89ABCDEF, r.readInt());
		byte[] b = new byte[7];
		r.readBytes(b, 0, 7);
		assertArrayEquals(new byte[] { 3, 4, 5, 6, 7, 8, 9 }, b);

		// Offset 15 is the last byte of the 16-byte region, so setOffset accepts 15 and rejects 16
		// and -1.
		r.setOffset(15);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.setOffset(16));
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.setOffset(-1));

		r.setOffset(0);
		// With post-decrement set as well, the read at offset 0 leaves memOffs at -1, so the write
		// there throws. The assertion shows memOffs stays -1 afterwards.
		r.setPostDecrement(true);
		r.readByte();
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.writeByte(1));
		assertEquals(-1, r.memOffs);

		r.setOffset(0);
		r.setPostIncrement(false);
		r.setPostDecrement(false);
		// With post-increment off, 16 bytes from offset 0 fit exactly. From offset 1 the same 16
		// would need a 17th byte and throw.
		r.writeBytes(new byte[16], 0, 16);
		r.readBytes(new byte[16], 0, 16);
		r.setOffset(1);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.writeBytes(new byte[16], 0, 16));
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.readBytes(new byte[16], 0, 16));
		// A short needs offs + 1 inside the region, so 14 + 1 = 15 fits and 15 + 1 = 16 does not.
		// An int needs offs + 3, so 12 fits and 13 does not.
		r.setOffset(14);
		r.writeShort(1);
		r.readShort();
		r.setOffset(15);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.writeShort(1));
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.readShort());
		r.setOffset(12);
		r.writeInt(1);
		r.readInt();
		r.setOffset(13);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.writeInt(1));
		assertThrows(RegionAddressOutOfBoundsException.class, () -> r.readInt());

		// The region from 0xFFF0 with length 0x11 would have its last byte at 0x10000. A negative
		// base is rejected too.
		assertThrows(InvalidMemoryRegionException.class, () -> new MemoryRegion(0xFFF0, 0x11));
		assertThrows(InvalidMemoryRegionException.class, () -> new MemoryRegion(-1, 4));
	}

	@Test
	void eeprom() throws Exception {
		// The test expects rejection for a region starting at 0xBFFF and for one whose last byte
		// is 0xD000 (0xCFF0 + 0x10).
		assertThrows(InvalidMemoryRegionException.class, () -> new EEProm(0xBFFF, 2));
		assertThrows(InvalidMemoryRegionException.class, () -> new EEProm(0xCFF0, 0x11));
		EEProm e = new EEProm(0xC100, 8);
		e.setPostIncrement(true);
		e.writeShort(0x1234);
		e.writeInt(0x55667788);
		e.writeBytes(new byte[] { 9, 10 }, 0, 2);
		e.setOffset(0);
		assertEquals(0x1234, e.readShort());
		assertEquals(0x55667788, e.readInt());
		assertEquals(9, e.readByte());

		// A plain MemoryRegion writes zeros over the same addresses, yet the test expects e to
		// still read 0x1234. Plain writes there do not change what EEProm reads.
		MemoryRegion plain = new MemoryRegion(0xC100, 8);
		plain.writeInt(0);
		plain.writeBytes(new byte[4], 0, 4);
		e.setOffset(0);
		assertEquals(0x1234, e.readShort());

		// Offsets 7 and 5 leave one byte and three bytes, too few for a short and an int.
		e.setOffset(7);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> e.writeShort(1));
		e.setOffset(5);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> e.writeInt(1));
	}

	@Test
	void flash() throws Exception {
		Flash f = new Flash(0x8400, 0x400);
		assertTrue(Flash.eraseSector(0x8400));
		f.setPostIncrement(true);
		f.writeByte(0x12);
		f.writeInt(-2);
		f.setOffset(0);
		assertEquals(0x12, f.readByte());
		assertEquals(-2, f.readInt());

		// Erasing at 0x87FF, the region's last byte, also clears offset 0, which reads back 0xFF
		// and an int of -1.
		assertTrue(Flash.eraseSector(0x87FF));
		f.setOffset(0);
		assertEquals(0xFF, f.readByte());
		assertEquals(-1, f.readInt());
		// eraseSector returns false for 0xC000.
		assertFalse(Flash.eraseSector(0xC000));
		// The last four bytes, 0x3FC to 0x3FF, take a 4-byte write. A short at 0x3FF or an int at
		// 0x3FD would overrun.
		f.setOffset(0x3FC);
		f.writeBytes(new byte[] { 1, 2, 3, 4 }, 0, 4);
		f.setOffset(0x3FF);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> f.writeShort(1));
		f.setOffset(0x3FD);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> f.writeInt(1));
		assertThrows(InvalidMemoryRegionException.class, () -> new Flash(0xBFFF, 2));
	}

	@Test
	void serialEEProm() throws Exception {
		// 0x7FF0 + 16 ends at 0x7FFF, and the test expects length 17 to be rejected there.
		SerialEEProm s = new SerialEEProm(0x7FF0, 16);
		s.setPostIncrement(true);
		s.writeShort(0x1234);
		s.writeInt(0x11223344);
		s.writeBytes(new byte[] { (byte) 0xF0, 0x0F }, 0, 2);
		s.setOffset(0);
		// Values are stored high byte first: after writeShort(0x1234) the bytes read back as 0x12
		// then 0x34, and the 8-byte dump below matches.
		assertEquals(0x12, s.readByte());
		assertEquals(0x34, s.readByte());
		s.setOffset(0);
		assertEquals(0x1234, s.readShort());
		assertEquals(0x11223344, s.readInt());
		byte[] b = new byte[8];
		s.setOffset(0);
		s.readBytes(b, 0, 8);
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x11, 0x22, 0x33, 0x44, (byte) 0xF0, 0x0F }, b);
		assertThrows(InvalidMemoryRegionException.class, () -> new SerialEEProm(0x7FF0, 17));

		s.setOffset(0);
		s.setPostIncrement(false);
		s.writeBytes(new byte[16], 0, 16);
		s.readBytes(new byte[16], 0, 16);
		// With post-increment off, the bounds match MemoryRegion's: a short cannot start at 15 and
		// an int cannot start at 13.
		s.setOffset(15);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> s.writeShort(1));
		assertThrows(RegionAddressOutOfBoundsException.class, () -> s.readShort());
		s.setOffset(13);
		assertThrows(RegionAddressOutOfBoundsException.class, () -> s.writeInt(1));
		assertThrows(RegionAddressOutOfBoundsException.class, () -> s.readInt());
	}
}
