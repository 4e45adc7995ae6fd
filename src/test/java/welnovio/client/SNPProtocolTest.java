/*
 * Checks the SNP line layer below the client: TelnetStream's reply parsing, framing and error
 * handling, command building, failed SMEClient starts, and MMLHandler building a ModelObjectTree
 * from module files. Most stream tests need no socket. receiving wires a TelnetStream to a byte
 * array for input and to the sent buffer for output, so anything the stream writes back can be
 * checked. One test uses a real ServerSocket to cut a reply and open the stream again. The tree
 * test writes module files into a temporary codebase and restores the working directory
 * afterwards.
 */
package welnovio.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welnovio.DialogAnswers;
import welnovio.util.SimIO;

class SNPProtocolTest {

	/**
	 * An instance field, so each test starts with an empty buffer, since JUnit makes a new
	 * instance for each test.
	 */
	ByteArrayOutputStream sent = new ByteArrayOutputStream();

	/** A stream that reads what the server sent as the given bytes. */
	TelnetStream receiving(byte[] bytes) {
		TelnetStream s = new TelnetStream();
		s._is = new BufferedInputStream(new ByteArrayInputStream(bytes));
		s._os = new BufferedOutputStream(sent);
		// Set by hand because no socket is opened; the stream must count as connected to read.
		s.gConnected = true;
		return s;
	}

	TelnetStream receiving(String text) {
		// ISO_8859_1 turns each char into one byte, so control chars such as \r and \0 reach the
		// stream unchanged.
		return receiving(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void parsesSingleAndMultiLineReplies() throws Exception {
		Response r = new Response();
		// The leading empty line is skipped before 220 is read. getResponse returns the code's
		// first digit: 220 and 211 give 2.
		TelnetStream s = receiving("\r\n220 ready\r\n211-first\r\nsecond line\r\n211 last\r\n200 \r\n");
		assertEquals(2, s.getResponse(r));
		assertEquals(220, r.code);
		assertEquals("ready", r.toString());
		assertEquals(2, s.getResponse(r));
		assertEquals(211, r.code);
		// "211-" opens a multi-line reply that lasts until "211 ". toString joins its lines with
		// newlines, and toUnpaddedString joins them with spaces.
		assertEquals("first\nsecond line\nlast", r.toString());
		assertEquals("first second line last", r.toUnpaddedString());
		s.getResponse(r);
		// "200 " with nothing after the space gives empty text.
		assertEquals("", r.toUnpaddedString());
	}

	@Test
	void throwsOnErrorRepliesAndOnAClosingServer() throws Exception {
		SNPException refused = assertThrows(SNPException.class, () -> receiving("530 not signed in\r\n").getResponse(new Response()));
		assertTrue(refused.toString().contains("530"));
		// 502 after QUIT is no error
		Response quit = new Response();
		quit.eofOkay = true;
		// With eofOkay set, 502 is returned as its first digit 5 instead of raising an exception.
		assertEquals(5, receiving("502 bye\r\n").getResponse(quit));
		SNPException closing = assertThrows(SNPException.class, () -> receiving("421 closing\r\n").getResponse(new Response()));
		// A 421 reply raises an exception whose text holds 109, not 421.
		assertTrue(closing.toString().contains("109"));
		// A reply cut at end of stream without its CRLF raises an exception.
		assertThrows(SNPException.class, () -> receiving("200 cut").getResponse(new Response()));
	}

	/** A server that ends its connection inside a reply to QUIT; the stream then opens a new one. */
	@Test
	void endsAReplyCutByTheServerAfterQuitAndConnectsAgainAfterClose() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// Port 0 picks a free port; the timeout keeps accept from blocking the test forever.
			server.setSoTimeout(10000);
			TelnetStream s = new TelnetStream();
			Response quit = new Response();
			quit.eofOkay = true;
			// Two rounds show that open works again on the same stream after close.
			for (int i = 0; i < 2; i++) {
				s.open("localhost", server.getLocalPort());
				try (Socket peer = server.accept()) {
					// Closing the peer right after the opening "221-" line cuts the multi-line
					// reply short.
					peer.getOutputStream().write("221-closing\r\n".getBytes(StandardCharsets.ISO_8859_1));
				}
				// With eofOkay the cut reply gives EOF; the preemptive timeout fails the test if
				// getResponse hangs.
				assertEquals(TelnetStream.EOF, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> s.getResponse(quit)));
				s.close();
			}
		}
	}

	/** Without SNI a start that cannot connect shows its error once and gives no client. */
	@Test
	void aStartWithoutSNIThatCannotConnectGivesNoClient() throws Throwable {
		try (ServerSocket closing = new ServerSocket(0)) {
			// Accepts and closes each connection at once, so the client sees the connection end
			// before any greeting. accept throws once the socket is closed at the end of try,
			// which ends the loop.
			Thread t = new Thread(() -> {
				try {
					while (true) closing.accept().close();
				} catch (IOException stopped) {
				}
			});
			// A daemon thread does not keep the JVM alive if the loop never stops.
			t.setDaemon(true);
			t.start();
			// a port that is not a number, then a server that closes the connection before its greeting
			for (String port : new String[] {"abc", Integer.toString(closing.getLocalPort())}) {
				SMEClient.connectionPanel = null;
				// Set up before the start so the error dialog it shows gets an answer instead of
				// blocking the test.
				DialogAnswers error = DialogAnswers.answer(0);
				assertNull(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> SMEClient.startupClient(port, "localhost",
						"demo.demo", "base", false, true, false, 0, 0)));
				error.finish();
			}
		}
	}

	@Test
	void framesLinesWithCrLfAndRefusesTelnetOptions() throws Exception {
		// A bare LF ends no line, and a CR followed by anything but LF or NUL is refused.
		assertThrows(SNPException.class, () -> receiving("200 raw\n").getResponse(new Response()));
		assertThrows(SNPException.class, () -> receiving("200 bad\rx\r\n").getResponse(new Response()));
		Response r = new Response();
		receiving("200 a\r\0b\r\n").getResponse(r);
		// CR followed by NUL stands for a lone CR inside the text.
		assertEquals("a\rb", r.toString());
		byte[] options = {(byte) 255, (byte) 251, 1, (byte) 255, (byte) 253, 3, '2', '0', '0', ' ', 'o', 'k', '\r', '\n'};
		receiving(options).getResponse(r);
		assertEquals("ok", r.toString());
		// Each three-byte request before the reply is answered with a three-byte refusal: the one
		// with 251 gets 254 and the one with 253 gets 252. The reply text after them is still
		// read.
		assertArrayEquals(new byte[] {(byte) 255, (byte) 254, 1, (byte) 255, (byte) 252, 3}, sent.toByteArray());
	}

	@Test
	void buildsCommandLines() throws Exception {
		SNPCommand c = new SNPCommand();
		c.addArg("prey.N");
		c.addArg(" set ");
		c.addArg(2);
		c.setCode("COMM");
		// The code comes first even though it is set last. Args are joined by single spaces, so "
		// set " keeps its own spaces and two spaces appear on each side.
		assertEquals("COMM prey.N  set  2", new String(c.getBytes()));
		// clear also drops the code, as ANSW is set again below.
		c.clear();
		c.setCode("ANSW");
		assertEquals("ANSW", new String(c.getBytes()));
		ConfigCommand cc = new ConfigCommand("debugLevel");
		cc.addArg("0");
		assertEquals("debugLevel 0", cc.toString());
		TelnetStream s = receiving("");
		s.writeLine(c.getBytes());
		// writeLine appends CRLF to the bytes it is given.
		assertEquals("ANSW\r\n", sent.toString());
	}

	@Test
	void buildsTheModelTreeFromItsFiles(@TempDir Path codebase) throws Exception {
		Path model = Files.createDirectories(codebase.resolve("workspace/projects/p/m"));
		// Module mod has atoms a and b. a is a state with an integrate action grow, whose input
		// port b is fed by a link from b.out. b is a spatial aux.
		Files.writeString(model.resolve("m_module.xml"), "<mml>"
				+ "<compound id='mod'><port id='a' mode='output'/>"
				+ "<atom id='a' type='state'><port id='b' mode='input'/>"
				+ "<dynamic id='grow' event='integrate'><equation>a' = b</equation></dynamic></atom>"
				+ "<atom id='b' type='aux' spatial='true'/>"
				+ "<link origin='b.out' destination='a.b'/></compound></mml>");
		Files.createDirectories(model.resolve("s"));
		// A second file in subdirectory s gives b a configuration p with a single arg 2.5.
		Files.writeString(model.resolve("s/m_module.xml"), "<mml><compound id='mod'>"
				+ "<atom id='b'><config name='p'><arg value='2.5'/></config></atom></compound></mml>");
		SimIO.setCodebase(codebase.toString());
		try {
			// A fresh tree rooted at a Module named Model, filled by the loads below.
			ModelObjectTree tree = new ModelObjectTree(new VariableTreeModel(new Module("Model")));
			assertTrue(MMLHandler.loadResource("workspace/projects/p/m/m_module.xml", tree, MMLHandler.MODEL_DECLARATION));
			Module mod = tree.getModule("mod");
			Variable a = (Variable) tree.getVariable(mod, "a");
			Variable b = (Variable) tree.getVariable(mod, "b");
			assertTrue(b.isSpatial());
			Action grow = (Action) a.getChild(0);
			assertEquals("a' = b", grow.getCode());
			// the action's input port is fed by b: b becomes a dependency of the action
			for (int i = 0; i < 250 && grow.getChildCount() == 0; i++) Thread.sleep(20);
			assertEquals(b, ((Dependency) grow.getChild(0)).getVar());
			// the configuration file adds b's configuration: a parameter of value 2.5
			assertTrue(MMLHandler.loadResource("workspace/projects/p/m/s/m_module.xml", tree, MMLHandler.MODEL_CONFIGURATION));
			// The configuration sets b's init mode to 5 and its value to the arg's 2.5.
			assertEquals(5, b._initMode);
			assertEquals(2.5f, b.Value());
		} finally {
			// Restores the codebase even when an assertion fails, as other tests read files
			// relative to it.
			SimIO.setCodebase(System.getProperty("user.dir"));
		}
	}
}
