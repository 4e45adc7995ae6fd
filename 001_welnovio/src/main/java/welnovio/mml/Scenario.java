package welnovio.mml;

import javax.swing.Icon;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;

import org.xml.sax.Attributes;

/**
 * Scenario node in the XML tree; it saves as a "scenario" element and parses with MMLHandler.
 */
public class Scenario extends XMLContainer {
	private static Icon _icon;

	public Scenario(String id) {
		super(id);
	}

	/** Set up the Scenario with the given XML attributes.
	**/
	public Scenario(Attributes atts) {
		super(atts);
	}

	public Scenario(Attributes atts, XMLContainer parent) throws XMLException {
		super(atts, parent);
	}

	public Scenario(String id, XMLContainer parent) throws XMLException {
		super(id, parent);
	}

	/************************************************************************
	* Returns the element tag that corresponds with this class when saved
	* to an XML file.
	************************************************************************/
	public String getElementType(int format) {
		// The same tag is returned for every format value.
		return "scenario";
	}

	/************************************************************************
	* Returns the icon used to represent this object graphically.
	************************************************************************/
	public Icon getIcon() {
		// Loaded on the first call and cached in a static field shared by all scenarios.
		if(_icon == null)
			_icon = SimIO.loadIcon("Input.gif");
		return _icon;
	}


	/************************************************************************
	* Returns the MMLHandler that handles XML parsing for this
	* class on XMLSAX Parsing.
	************************************************************************/
	public XMLHandler getHandler() {
		// Each call returns a new handler, so no handler is shared between parses.
		return new MMLHandler();
	}

}
