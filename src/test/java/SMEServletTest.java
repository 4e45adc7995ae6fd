/*
 * Runs the portal's servlet in a Jetty server built from jetty.xml over a fresh copy of the sample
 * codebase, and talks to it as a client does. Each request is a row of serialized objects posted
 * to /SME, and the reply is read back as objects until the stream ends; errors come back as
 * XMLException objects in that list. Each test gets its own server, started by copyCodebase after
 * the copy and stopped by stop, so files written or moved by one test never reach another.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welnovio.mml.WorkSpaceRoot;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.SimulationData;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;

/** The portal's servlet in Jetty on a loopback port, as the README's jetty.xml sets it up. */
class SMEServletTest {

	/**
	 * JUnit makes a new temporary directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path codebase;

	Server server;
	URL url;

	@BeforeEach
	void copyCodebase() throws Exception {
		Path sample = Paths.get("001_welnovio/src/main/resources/codebase");
		// Files.walk yields each directory before its contents, so directories are created before
		// files are copied into them; for the sample root the relative path is empty, so to is the
		// existing temp directory, which createDirectories accepts.
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = codebase.resolve(sample.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(to);
				else Files.copy(f, to);
			}
		}
		start();
	}

	/**
	 * Also called after stop in the restart test, so it builds a new Server from jetty.xml each
	 * time instead of reusing one.
	 */
	void start() throws Exception {
		XmlConfiguration jetty = new XmlConfiguration(Resource.newResource(new File("001_welnovio/src/main/resources/jetty.xml")));
		// Port 0 lets the connector bind to any free port; the real port is read back after start.
		jetty.getProperties().put("port", "0");
		jetty.getProperties().put("codebase", codebase.toString());
		server = (Server) jetty.configure();
		server.start();
		// The local port is known only once the server has started, so the URL is built last, from
		// the first connector.
		url = new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/SME");
	}

	@AfterEach
	void stop() throws Exception {
		// The restart test calls stop and start itself; this then stops the second server.
		server.stop();
	}

	/** Posts the request as a serialization stream and reads the reply's objects. */
	List<Object> post(Object... request) throws Exception {
		// Each call opens a new connection, and the objects go out in the order given:
		// post("Project", "setWorkBench", "SME", "localhost") writes four strings into one stream.
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setReadTimeout(30000);
		// Closing the stream ends the request body; the reply is read only after that.
		try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
			for (Object o : request) out.writeObject(o);
		}
		List<Object> reply = new ArrayList<>();
		// The number of objects in a reply is not known ahead, so they are read until end of
		// stream, and the EOFException is the normal way out.
		try (ObjectInputStream in = new ObjectInputStream(c.getInputStream())) {
			while (true) reply.add(in.readObject());
		} catch (EOFException end) {
			return reply;
		}
	}

	@Test
	void answersProjectRequestsOnceTheWorkbenchIsSet() throws Exception {
		// Before any setWorkBench, getWorkspaces is answered with an XMLException object, not a
		// workspace tree.
		XMLException unset = (XMLException) post("Project", "getWorkspaces").get(0);
		assertEquals("Must set Workbench", unset.getMessage());
		// The test expects exactly one Integer in each reply: 1 for "SME" and 0 for "sme".
		assertEquals(List.of(1), post("Project", "setWorkBench", "SME", "localhost"));
		assertEquals(List.of(0), post("Project", "setWorkBench", "sme", "localhost"));

		// The sample codebase has a workspace "public" holding project "demo", whose first child
		// is model "demo".
		WorkSpaceRoot root = (WorkSpaceRoot) post("Project", "getWorkspaces").get(0);
		XMLContainer project = (XMLContainer) ((XMLContainer) root.getChild("public")).getChild("demo");
		assertEquals("demo", project.getChild(0).ID());

		// getModel takes workspace, project and model; the model's "root" property holds its XML
		// as a string.
		XMLComponent model = (XMLComponent) post("Project", "getModel", "public", "demo", "demo").get(0);
		assertTrue(((String) model.getProperty("root")).contains("<compound id=\"prey\">"));
		assertEquals(List.of(new Vector<>(List.of("demo"))), post("Project", "getModelList", "public", "demo"));
		// Scenario and data lists come back as Vectors of File: scenario "base", with notes.txt in
		// its data.
		Vector scenarios = (Vector) post("Project", "getScenarioList", "public", "demo", "demo").get(0);
		assertEquals("base", ((File) scenarios.get(0)).getName());
		Vector data = (Vector) post("Project", "getDataList", "public", "demo", "demo", "base").get(0);
		assertEquals("notes.txt", ((File) data.get(0)).getName());

		// a saved simulation in the project's output
		DataSet.initSimulation("demo", "demo", codebase.toString());
		// One data set "p" with a single entry is put into the current simulation, and the whole
		// SimulationData is serialized into the project's DriverOutput folder for the output
		// requests below.
		SimulationData sim = DataSet.getCurrentSimulation();
		DataSet.create(0, 1, 1, 1, (byte) 0, (byte) 0, "p", null, null, (byte) 0, (byte) 0)
				.addEntry(new DataEntry(new short[] {-1}, "p(0)", 4, 2, 0, 1));
		Path serial = codebase.resolve("workspace/demo/DriverOutput/run.serial");
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(serial))) {
			out.writeObject(sim);
		}
		// The reply holds the Integer 1 and then the simulation, whose entry value 4 comes back as
		// 4.0f.
		List<Object> output = post("Project", "getModelOutput", "public", "demo", "demo");
		assertEquals(1, output.get(0));
		assertEquals(4.0f, ((SimulationData) output.get(1)).getDataSet(0).getEntry(0).getValue(0));
		// getSimulationOutput is given the folder that holds run.serial, not the file.
		SimulationData again = (SimulationData) post("Project", "getSimulationOutput", serial.getParent().toString()).get(0);
		assertEquals("p", again.getDataSet(0).toString());

		// startupSME runs the simulation manager, which then serves the model on the port returned,
		// a second one on the next port
		List<Object> sme = post("Project", "startupSME", "public", "demo", "demo", "base", null);
		List<Object> second = post("Project", "startupSME", "public", "demo", "demo", "base", null);
		for (Object port : List.of(sme.get(1), second.get(1))) {
			String greeting = null;
			// Each port is tried up to 300 times, 100 ms apart, about 30 seconds; a refused
			// connection lands in the catch and the loop tries again until a first line is read.
			// If none is ever read, greeting stays null and startsWith fails the test with a
			// NullPointerException.
			for (int i = 0; i < 300 && greeting == null; i++) {
				try (Socket s = new Socket("127.0.0.1", Integer.parseInt((String) port))) {
					greeting = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream())).readLine();
				} catch (Exception notYet) {
					Thread.sleep(100);
				}
			}
			assertTrue(greeting.startsWith("220"));
		}
		// Processes left running are found by their command line and destroyed so they do not
		// outlive the test run.
		ProcessHandle.allProcesses()
				.filter(p -> p.info().commandLine().orElse("").contains("DataSender.java serve 17736"))
				.forEach(ProcessHandle::destroy);
	}

	@Test
	void refusesNamesThatLeadOutOfTheirFolder() throws Exception {
		// Files are put where the names below would lead, so that a refusal shows the name check
		// rather than a missing file.
		Files.createDirectories(codebase.resolve("Models"));
		Files.writeString(codebase.resolve("Models/outside_module.xml"), "<model/>");
		DataSet.initSimulation("demo", "demo", codebase.toString());
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(codebase.resolve("run.serial")))) {
			out.writeObject(DataSet.getCurrentSimulation());
		}
		post("Project", "setWorkBench", "SME", "localhost");
		// Each request puts ".." into a different argument, and getSimulationOutput gets a file
		// outside the workspace; every reply must be an XMLException whose message starts with
		// "Not inside".
		for (List<Object> reply : List.of(
				post("Project", "getModel", "public", "..", "outside"),
				post("Project", "getScenarioList", "public", "demo", "../Config"),
				post("Project", "getDataList", "public", "demo", "..", "Config"),
				post("Project", "getSimulationOutput", codebase.resolve("run.serial").toString())))
			assertTrue(((XMLException) reply.get(0)).getMessage().startsWith("Not inside"));
	}

	@Test
	void answersEachOfTwoClientsPostingAtOnce() throws Exception {
		post("Project", "setWorkBench", "SME", "localhost");
		// the first client's request is still coming in while the second one's is answered
		HttpURLConnection first = (HttpURLConnection) url.openConnection();
		first.setDoOutput(true);
		// Chunked streaming sends what has been flushed at once instead of holding the whole body
		// until close, so the server sees an unfinished request.
		first.setChunkedStreamingMode(0);
		ObjectOutputStream out = new ObjectOutputStream(first.getOutputStream());
		out.writeObject("Project");
		out.writeObject("getModel");
		out.writeObject("public");
		out.flush();
		// The pause lets the server start reading the first request; the second post must then be
		// answered while the first is still open, which would block if requests were served one at
		// a time.
		Thread.sleep(1000);
		assertInstanceOf(WorkSpaceRoot.class, post("Project", "getWorkspaces").get(0));
		out.writeObject("demo");
		out.writeObject("demo");
		// Closing sends the last two arguments and ends the first body; only then is its reply
		// read.
		out.close();
		try (ObjectInputStream in = new ObjectInputStream(first.getInputStream())) {
			assertInstanceOf(XMLComponent.class, in.readObject());
		}
	}

	@Test
	void answersForAProjectWhoseFoldersAreMissing() throws Exception {
		post("Project", "setWorkBench", "SME", "localhost");
		// With Models moved out of the project, getModelList answers with an empty Vector rather
		// than an error.
		Files.move(codebase.resolve("workspace/demo/Models"), codebase.resolve("Models"));
		assertEquals(List.of(new Vector<>()), post("Project", "getModelList", "public", "demo"));
		Files.move(codebase.resolve("workspace/demo"), codebase.resolve("demo"));
		// With the whole project folder gone, startupSME answers with an XMLException.
		XMLException unreadable = (XMLException) post("Project", "startupSME", "public", "demo", "demo", "base", null).get(0);
		assertTrue(unreadable.getMessage().startsWith("Can't read project directory"));
	}

	@Test
	void keepsTheUsersAcrossARestart() throws Exception {
		post("Project", "setWorkBench", "SME", "localhost");
		// The fresh codebase holds no users, so get answers with an empty HashMap.
		assertEquals(new HashMap<>(), post("User", "get").get(0));
		HashMap<String, String> users = new HashMap<>();
		users.put("jdoe", "owner");
		assertEquals(List.of(0), post("User", "set", users));
		// The new server works over the same temp codebase, so the users must have been stored
		// there; the workbench is set again on it before asking.
		stop();
		start();
		post("Project", "setWorkBench", "SME", "localhost");
		assertEquals(users, post("User", "get").get(0));
	}
}
