package welnovio.mml;

import javax.swing.Icon;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;

import org.xml.sax.Attributes;

/**
 * <p>Title: Model</p>
 * <p>Description: XMLContainer that represents a (project) Model </p>
 */

public class Model extends XMLContainer {

	/**
	 * Shared by every Model and loaded once, on the first getIcon call.
	 */
	private static Icon _icon;

	public Model(String id) { super(id);	}

	public Model(Attributes atts) {	super(atts);	}
	
	public Model(Attributes atts, XMLContainer parent) throws XMLException { super(atts, parent);	}

	/** Get a symbol to represent this element type */
	public String getElementType(int format){	return "model";	}

	public Icon getIcon(){
		if ( _icon == null ) {
			_icon = SimIO.loadIcon("model.gif");
		}
		return _icon;
	}
	/**
	 * Return value of base_id property if it is available.  If not, strip 
	 * dot delimited node name from this container's id and store it.
	 */
	public String getName() {
		// The name is cached in "base_id". For example, id "proj.sub.m" yields "m", and an id with
		// no '.' is kept whole. If setProperty fails, the name is recomputed on the next call.
		String name = (String)getProperty("base_id");
		if (name == null){
			name = ID();
			int loc = name.lastIndexOf('.');
			name = name.substring(loc+1);
			try{setProperty("base_id", name);}catch(XMLException err){}
		}
		return name;
	}
	/** get a handler for MML elements */
	public XMLHandler getHandler() { return new MMLHandler(); }
	
} // end class
