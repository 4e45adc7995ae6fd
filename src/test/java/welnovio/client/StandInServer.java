/*
 * Runs stubs/DataSender.java as a separate Java process serving stubs/workspace/projects on a free
 * loopback port. The constructor returns only once that port accepts a connection, and close ends
 * the process.
 */
package welnovio.client;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Starts the stand-in simulation server of stubs/ on a free loopback port, for a test. */
public class StandInServer implements AutoCloseable {

	final Process process;
	public final int port;

	public StandInServer() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Uses the running JVM's own java launcher, so the source file runs under the same Java as
		// the tests.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/DataSender.java", "serve", Integer.toString(port),
				"stubs/workspace/projects").redirectErrorStream(true)
				.redirectOutput(new File("target/stand-in-server.log")).start();
		// Up to 300 tries 100 ms apart, about 30 seconds, before giving up.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the stand-in server did not start");
	}

	public void close() {
		process.destroy();
	}
}
