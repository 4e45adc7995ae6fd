/*
 * Checks XMLContainer trees in two ways. A tree whose attributes and properties hold quotes, line
 * breaks, ampersands and angle brackets is written to a temporary directory and parsed back, with
 * a handler rebuilding containers and data, to compare the values. Child ids must be unique under
 * one parent, and a project's own owner attribute overrides its parent's.
 */
package welnovio.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLComponentTest {

	@TempDir
	Path dir;

	@Test
	void writesPropertiesDataAndChildrenThatParseBackTheSame() throws Exception {
		XMLContainer root = new XMLContainer("root");
		XMLContainer child = new XMLContainer("child", root);
		child.addAttribute("name", "a \"quoted\"\nname & <more>");
		child.addProperty("doc", "line one\nline <two> & three");
		XMLData data = new XMLData("d1");
		data.addAttribute("value", "42");
		child.addData(data);
		new XMLContainer("grandchild", child);
		// The namespace is the directory writeXML writes into, which is why the file is read back
		// from dir.
		root.setNamespace(dir.toString());
		root.writeXML("tree.xml", "doc", 1);

		// The handler turns "xmlcontainer" elements into containers under their parent and
		// "xmldata" elements into data, which it attaches to the parent itself; other names give
		// null.
		XMLParser p = XMLParser.getParser(null, new XMLHandler() {
			public XMLComponent getComponentFromName(String name, org.xml.sax.Attributes atts,
					XMLComponent parent, boolean create) {
				try {
					if (name.equals("xmlcontainer")) return new XMLContainer(atts, (XMLContainer) parent);
					if (name.equals("xmldata")) {
						XMLData d = new XMLData(atts);
						parent.addData(d);
						return d;
					}
				} catch (XMLException e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		});
		assertTrue(p.parse(dir.resolve("tree.xml").toString()));
		XMLContainer again = (XMLContainer) p.getRootComponent();
		XMLContainer child2 = (XMLContainer) again.getChild("child");
		assertEquals(child.getProperty("name"), child2.getProperty("name"));
		assertEquals(child.getProperty("doc"), child2.getProperty("doc"));
		assertEquals("42", child2.getDataProperty("d1", "value"));
		assertEquals("grandchild", child2.getChild(0).ID());
		// A missing file makes parse return false instead of throwing.
		assertFalse(p.parse(dir.resolve("missing.xml").toString()));
	}

	@Test
	void keepsChildIdsUniqueAndOwnersToTheirOwner() throws Exception {
		XMLContainer root = new XMLContainer("root");
		XMLContainer ws = new XMLContainer("ws", root);
		// A second "ws" under the same root is refused.
		assertThrows(XMLException.class, () -> new XMLContainer("ws", root));
		XMLContainer project = new XMLContainer("p", ws);
		// With no owner attribute on the project or its parent, the project counts as owned.
		assertTrue(project.isOwner());
		ws.addAttribute("owner", "somebody-else");
		assertFalse(project.isOwner());
		// The owner is matched against the user.name system property.
		project.addAttribute("owner", System.getProperty("user.name"));
		assertTrue(project.isOwner());
	}
}
