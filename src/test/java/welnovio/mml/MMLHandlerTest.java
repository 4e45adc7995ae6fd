/*
 * Parses MML text with MMLHandler and checks which class each element becomes and how link ends
 * resolve to ports. parse fails the test unless the parser reports success. atts builds SAX
 * attributes, used to make Links and Ports by hand.
 */
package welnovio.mml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLParser;

import org.xml.sax.helpers.AttributesImpl;

class MMLHandlerTest {

	static XMLContainer parse(String xml) throws XMLException {
		XMLParser p = XMLParser.getParser(null, new MMLHandler());
		assertTrue(p.parse(new StringReader(xml)));
		return (XMLContainer) p.getRootComponent();
	}

	/**
	 * Takes names and values in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last name.
	 */
	static AttributesImpl atts(String... namesAndValues) {
		AttributesImpl atts = new AttributesImpl();
		for (int i = 0; i < namesAndValues.length; i += 2)
			atts.addAttribute("", namesAndValues[i], namesAndValues[i], "CDATA", namesAndValues[i + 1]);
		return atts;
	}

	@Test
	void mapsEachMMLElementToItsClass() throws Exception {
		XMLContainer root = parse("<mml><compound id='c'><atom id='a' type='state'><port id='q' mode='input'/>"
				+ "<dynamic id='d' event='init'><equation>a = 1</equation></dynamic>"
				+ "<config id='cf'><arg id='x' value='1'/><config-arg id='y' value='2'/></config>"
				+ "<lut id='l'/><array id='r'/></atom>"
				+ "<model id='m'/><scenario id='s'/><port id='p' mode='input'/>"
				+ "<link origin='this.p' destination='a.q'/><unknown>text</unknown></compound></mml>");
		assertEquals("mml", root.ID());
		Compound c = (Compound) root.getChild("c");
		Atom a = (Atom) c.getChild("a");
		Dynamic d = (Dynamic) a.getChild("d");
		assertEquals("a = 1", d.getProperty("equation"));
		// Config is kept as the atom's data, and both arg and config-arg count as arguments, hence
		// 2.
		MMLConfigCommand cf = (MMLConfigCommand) a.getData("cf");
		assertEquals(2, cf.getArgCount());
		assertEquals("2", cf.getArg("y").getValue());
		assertEquals("lut", a.getData("l").getElementType(1));
		assertInstanceOf(Data.class, a.getData("r"));
		assertInstanceOf(Model.class, c.getChild("m"));
		assertInstanceOf(Scenario.class, c.getChild("s"));
		// Mode input reads back as 0.
		assertEquals(0, c.getLocalPort("p", MMLContainer.kOrigin).getMode());
		assertEquals(1, c.getLinks().size());
		// An element with no class of its own becomes a text property of its parent.
		assertEquals("text", c.getProperty("unknown"));
	}

	@Test
	void resolvesLinkNamesToTheContainersAndChildrensPorts() throws Exception {
		XMLContainer root = parse("<mml><compound id='c'>"
				+ "<port id='in' mode='input'/><port id='out' mode='output'/>"
				+ "<atom id='a' type='aux'><port id='x' mode='input'/><port id='y' mode='output'/></atom>"
				+ "<link origin='this.in' destination='a.x'/><link origin='a.y' destination='c.out'/>"
				+ "</compound></mml>");
		Compound c = (Compound) root.getChild("c");
		Atom a = (Atom) c.getChild("a");
		// Links keep the order of the file.
		Link in = (Link) c.getLinks().get(0);
		Link out = (Link) c.getLinks().get(1);
		// "this" and the container's own id name its own ports; a child's name, the child's
		assertSame(c.getLocalPort("in", MMLContainer.kOrigin), in.getOrigin());
		assertSame(a.getLocalPort("x", MMLContainer.kOrigin), in.getDestination());
		assertSame(a.getLocalPort("y", MMLContainer.kDestination), out.getOrigin());
		assertSame(c.getLocalPort("out", MMLContainer.kDestination), out.getDestination());
		// For the atom, each port lists the far end of its link, named with the container's id c
		// and not with this.
		assertEquals(Arrays.asList("c.in", "c.out"), a.getPortStrings(false, true));
		// an origin on a child is its output: a.x is an input
		assertThrows(XMLException.class, () -> c.getPort("a.x", MMLContainer.kOrigin));
		// A child id that does not exist, or a name with no dot, is refused too.
		assertThrows(XMLException.class, () -> c.getPort("nochild.x", MMLContainer.kOrigin));
		assertThrows(XMLException.class, () -> c.getPort("nodot", MMLContainer.kOrigin));

		// a link added to a resolved container is resolved at once; the same link twice is refused
		Link second = new Link(atts("origin", "a.y", "destination", "a.x"));
		c.addLink(second);
		assertTrue(second.connected());
		// An equal link is refused, even as a new object.
		assertThrows(XMLException.class, () -> c.addLink(new Link(atts("origin", "a.y", "destination", "a.x"))));
		// a port is kept once per id and mode
		c.addPort(new Port(atts("id", "in", "mode", "input")));
		c.addPort(new Port(atts("id", "in", "mode", "output")));
		// The input in is dropped as a repeat while the output in is new, so in appears twice,
		// with out between.
		assertEquals(Arrays.asList("in", "out", "in"), c.getPortStrings(true, false));
	}
}
