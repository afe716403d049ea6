import java.util.concurrent.CountDownLatch;

import javax.events.Events;
import javax.events.PeriodicTimerHandler;
import javax.events.Timer;
import javax.memory.EEProm;
import javax.memory.Flash;
import javax.memory.SerialEEProm;

/**
 * An application on the controller: writes and reads back EEProm, flash and serial EEProm, then
 * prints the ticks of a periodic timer.
 */
public class Example
{

	public static void main(String[] args) throws Exception {
		EEProm eeprom = new EEProm(0xC000, 16);
		eeprom.setPostIncrement(true);
		eeprom.writeShort(1234);
		eeprom.writeInt(56789);
		eeprom.setOffset(0);
		System.out.println("EEProm: " + eeprom.readShort() + " " + eeprom.readInt());

		Flash flash = new Flash(0x8000, 1024);
		Flash.eraseSector(0x8000);
		flash.writeBytes("flash".getBytes(), 0, 5);
		byte[] text = new byte[5];
		flash.readBytes(text, 0, 5);
		System.out.println("Flash: " + new String(text));

		SerialEEProm serial = new SerialEEProm(0x0100, 8);
		serial.writeInt(0x12345678);
		System.out.println("Serial EEProm: 0x" + Integer.toHexString(serial.readInt()) + ", first byte 0x"
				+ Integer.toHexString(serial.readByte()));

		Events events = new Events();
		events.start();
		Timer timer = new Timer();
		events.addEvent(timer, 0);
		CountDownLatch ticks = new CountDownLatch(3);
		PeriodicTimerHandler tick = new PeriodicTimerHandler() {
			int n = 0;

			public void handleAsyncEvent() {
				System.out.println("tick " + ++n);
				ticks.countDown();
			}
		};
		timer.addHandler(tick);
		timer.start(tick, 100);
		ticks.await();
		timer.disable(tick);
		// On Java 17 a thread that suspended itself, as the event thread does, holds up the
		// JVM's exit when main returns, so the application ends with System.exit.
		System.exit(0);
	}
}
