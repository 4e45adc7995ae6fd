/*
 * Checks DataSocket's decoding without a network by putting an in-memory stream into a socket
 * object, and once over a real local connection started through DataSocket.main. The number
 * readers are tried in each byte format. Whole messages then go through processCode: a region map
 * cut short, and graph messages whose graph does not exist. The last tests check a partial int
 * read and OffsetArray masks.
 */
package welnovio.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import welnovio.util.DataSet;
import welnovio.util.SimulationData;

class DataSocketTest {

	/**
	 * Each int is cut to its low byte, so 0xFF is stored as -1; the byte format and input stream
	 * are set directly on the fields, in place of what a connection would give.
	 */
	static DataSocket reading(int format, int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) b[i] = (byte) bytes[i];
		DataSocket socket = new DataSocket(0);
		socket._byte_format = (byte) format;
		socket._istream = new DataInputStream(new ByteArrayInputStream(b));
		return socket;
	}

	@Test
	void readsNumbersInTheByteFormatItWasSet() throws Exception {
		// 1 (the default): big-endian, floats as a mantissa and a power of two
		DataSocket s = reading(1, 0x01, 0x02, 0xFF, 0xFF, 0xCF, 0xC7, 0, 3, 0xFF, 0xFF, 0xFF, 0xFD, 0, 50);
		// 0x01, 0x02 read big-endian give 0x0102 (258); in format 0 below, the same two bytes
		// swapped give the same value.
		assertEquals(0x0102, s.readShort());
		assertEquals(-12345, s.readInt());
		assertEquals(1.5f, s.readFloat());
		assertEquals((float) (-3 * Math.pow(2, 50)), s.readFloat());
		// 0 and below: little-endian, mantissa and power of two
		s = reading(0, 0x02, 0x01, 0xC7, 0xCF, 0xFF, 0xFF, 3, 0, 0xFF, 0xFF);
		assertEquals(0x0102, s.readShort());
		assertEquals(-12345, s.readInt());
		assertEquals(1.5f, s.readFloat());
		// 2 and above: big-endian IEEE floats
		s = reading(2, 0xC6, 0x40, 0xE4, 0x00);
		assertEquals(-12345.0f, s.readFloat());
		// the byte-format message switches the decoding
		s = reading(1, 2, 0x3F, 0xC0, 0x00, 0x00);
		// Code 100 takes the next byte, 2, as the new format, so the following four bytes decode
		// as the IEEE float 1.5.
		s.processCode(100);
		assertEquals(1.5f, s.readFloat());
	}

	@Test
	void runsAloneAndPutsTheDataInTheDataTree() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The test carries on once main returns, so main must leave the socket listening in the
		// background.
		DataSocket.main(new String[] {Integer.toString(port)});
		try (Socket socket = new Socket("127.0.0.1", port)) {
			ViewserverTest.Sender s = new ViewserverTest.Sender(socket);
			s.simulation("alone", "model", "/tmp");
			s.dataset(11, 0, "p", 0, 1, 1, null);
			s.entry(0, "p(0)", 3, 1, 0, (short) -1);
			s.out.flush();
			BooleanSupplier arrived = () -> {
				SimulationData sd = DataSet.getCurrentSimulation();
				return sd != null && "alone: model".equals(sd.toString()) && sd.getDataSet(0) != null
						&& sd.getDataSet(0).size() == 1;
			};
			// Polls every 20 ms for up to 250 tries, about five seconds, since the message is
			// handled on another thread.
			for (int i = 0; i < 250 && !arrived.getAsBoolean(); i++) Thread.sleep(20);
			assertTrue(arrived.getAsBoolean());
			// Level -1 is the top of the range, so the value equals the entry's maximum, 3.
			assertEquals(3.0f, DataSet.getCurrentSimulation().getDataSet(0).getEntry(0).getValue(0));
		}
	}

	@Test
	void takesARegionMapAsItArrivesAndStopsWhereTheInputEnds() throws Exception {
		// a 40000 x 40000 map "m" with a region map, of which three bytes come before the input ends
		DataSocket s = reading(1, 0, 0, 0, 1, 0, 0, 2, 2, 0, 1, 0, 0, 0x9C, 0x40, 0, 0, 0x9C, 0x40, 0, 0, 0, 1, 'm', 1, 1, 1);
		com.sun.management.ThreadMXBean threads = (com.sun.management.ThreadMXBean) ManagementFactory.getThreadMXBean();
		long allocated = threads.getCurrentThreadAllocatedBytes();
		assertThrows(EOFException.class, () -> s.processCode(11));
		// The header announces 40000 x 40000 = 1.6e9 cells; this thread allocating under 1 MiB (1
		// << 20) before the input ends shows the region map is not allocated at that size from the
		// header alone.
		assertTrue(threads.getCurrentThreadAllocatedBytes() - allocated < 1 << 20);
	}

	@Test
	void leavesOutGraphMessagesWhoseGraphIsNotThere() throws Exception {
		// a graph at index 255 (a negative byte), a line for graph 100 that was never made, data for graph 200
		DataSocket s = reading(2, 0, 0, 0, 0, 0, 0, 0, 10, 0x3F, 0x80, 0, 0, 0, 0, 0, 0, 0x3F, 0x80, 0, 0, 1, 1, 0xFF, 1, 'g',
				1, 'g', 'r', 'e', 'e', 'n', 100, 0, 'x',
				200, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0x3F, 0xC0, 0, 0);
		// Each message returns 1 even when its graph is missing, and the stream ends right after
		// the third, so skipped messages still read all their bytes.
		assertEquals(1, s.processCode(4));
		assertEquals(1, s.processCode(5));
		assertEquals(1, s.processCode(6));
		assertEquals(-1, s._istream.read());
	}

	@Test
	void countsOnlyTheBytesThatCameBeforeTheInputEnded() throws Exception {
		// two bytes of an int, then the end of input (0: wait no longer for more)
		DataSocket s = reading(1, 0x01, 0x00);
		int[] bytes = new int[4];
		// Only two of the four bytes arrive, so the count is 2, and each byte lands in its own int
		// slot.
		assertEquals(2, s.readBytesIntoIntBuffer(bytes, 4, 0));
		assertEquals(1, bytes[0]);
		assertEquals(0, bytes[1]);
	}

	@Test
	void anOffsetArrayWithoutAMaskIsNotTheSameAsOneWithAMask() {
		OffsetArray rectangle = new OffsetArray(null, 2, 1, 1);
		// The sizes are equal, so the mask alone makes the difference.
		assertFalse(rectangle.same(new byte[] {1, 0}, 2, 1, 1));
		assertTrue(rectangle.same(null, 2, 1, 1));
	}
}
