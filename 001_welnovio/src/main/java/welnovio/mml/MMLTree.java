/*
 * Puts an MML document tree in a Swing frame that has a documentation text area, a row of tool
 * buttons, the tree panel and a ports/links table, plus a File menu for opening, closing and
 * saving the model. The buttons create Compound, Atom and Dynamic nodes under the selected node,
 * or edit, link or delete it, and each successful change raises _changesMade. Save writes the root
 * component to _root_path/_root_name, which setRootName derives from a file path. The Close, Quit
 * and Open actions and the window's close handler read the flag to decide whether to offer a save
 * first. display() must run before any action, because every dialog is parented on _frame's
 * content pane.
 */
package welnovio.mml;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import welnovio.util.SimIO;
import welnovio.wizard.DirectoryChooser;
import welnovio.wizard.Wizard;
import welnovio.xml.PropertyTable;
import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLParser;
import welnovio.xml.XMLTree;
import welnovio.xml.XMLTreeModel;

/**
 * <p>Title: MMLTree</p>
 * <p>Description: GUI tree component for browsing MML DOM trees
 *	MMLTree is a tree with buttons & menu. Launches property tables, tool wizards.
 * </p>
 */

public class MMLTree extends XMLTree {

	protected JFrame 	_frame;
	/**
	 * When true, dispose() ends the JVM after the frame closes, and QuitAction asks "are you sure"
	 * even when nothing has changed.
	 */
	boolean _standAlone=false;
	/**
	 * Set by add, edit, link and delete, and cleared by save(), Close and Open; Close, Quit,
	 * Open and the window's close button ask to save only while it is true.
	 */
	boolean _changesMade=false;
	/**
	 * The documentation area is shared by the tree's DocListener (on selection) and each
	 * DocPropListener added in editSelection; the 100 rows by 70 columns only set its preferred
	 * size before the scroll pane limits it.
	 */
	JTextArea _DocText = new JTextArea(100,70);

	/**
	 * Directory and file name that save(null) writes to; setRootName replaces both.
	 */
	String _root_path = SimIO.getXMLSysDirectory();
	String _root_name = "";

    /**
     * Type codes passed to addElementToSelection; any other value matches no case and does
     * nothing.
     */
    public static final int kCompound = 0;
    public static final int kAtom = 1;
    public static final int kDynamic = 2;
    
    
//-----------------------------------------------------------------------------
// CONSTRUCTOR
//-----------------------------------------------------------------------------

public MMLTree(String root_file_name, XMLContainer root) {
   // The tree root is installed before setRootName, which only splits the file name and does not
   // touch the tree.
   super(root);
   setRootName(root_file_name);
}
//-----------------------------------------------------------------------------
// view interaction methods
//-----------------------------------------------------------------------------

public void dispose(){
	// Reached from the frame's window-closing event. Unsaved changes get Quit's save question, and
	// cancelling or closing it keeps the frame open; exits the JVM only when running stand-alone.
	if (_changesMade){
		// QuitAction ignores its event, so null is passed; on yes or no it disposes _frame, and on
		// cancel it leaves the frame open.
		new QuitAction().actionPerformed(null);
		// A frame that is still displayable means the user cancelled, so the method returns
		// without reaching System.exit.
		if (_frame.isDisplayable()) return;
	}else _frame.dispose();
	if (_standAlone) System.exit(0);
}

/**
 * The selected component's property changes are tracked, and it is given a listener that mirrors
 * edits into _DocText; a new listener is added on every call.
 */
public void editSelection(){
   XMLComponent c = getSelectedComponent();
   if (c == null){
   	SimIO.show_warning(_frame.getContentPane(), "Must select a component to edit.");
   	return;
   }
   trackPropertyChanges(c);
   c.addPropertyChangeListener(new DocPropListener(_DocText));
   // Dynamic nodes open their own editor with the root container as context; any other component
   // type fails the cast and falls back to editing only its "doc" property.
   try{
		((Dynamic)c).edit(_frame.getContentPane(), (XMLContainer)getRoot());
    }catch(ClassCastException err){
    	c.editProperty("doc");
    }
	// Set once the editor returns, whether or not anything was changed.
	_changesMade = true;
}
public void linkSelection(){
	// Linking only marks the model as changed; nothing in the tree is altered here.
	_changesMade = true;
}

/**
 * Compounds and Atoms may only go under a Compound, and Dynamics only under an Atom; a wrong
 * parent fails the cast and becomes a warning. Cancelling any dialog returns null and adds
 * nothing.
 */
public void addElementToSelection(int type){
	XMLComponent c = getSelectedComponent();
	Container parent = _frame.getContentPane();
	XMLTreeModel model = (XMLTreeModel)(getModel());
	if (c != null){
		switch (type){
		
			case kCompound:	
				try{
				Compound cp = (Compound)c;
				String name = JOptionPane.showInputDialog("Please specify a name for the new Compound:");
				if (name != null){
					Compound child = new Compound(name);
					model.addChild(cp, child);
					_changesMade = true;
				}
				}catch(ClassCastException cerr) {SimIO.show_warning(parent, "Can't add a Compound to a this type of Component.");}
				break;
				
			case kAtom: 	
				try{
				Compound cp = (Compound)c;
				String name = JOptionPane.showInputDialog("Please specify a name for the new Atom:");
				if (name != null){
					// The three Atom types offered; the choice is stored as the "type" attribute,
					// which the Dynamic check below reads back.
					String[] possibleValues = { "aux", "flux", "state" };
					String atype = (String)JOptionPane.showInputDialog(null,
					             "Please specify the type of the new Atom:",
					             "Atom Type Specification",
					             JOptionPane.INFORMATION_MESSAGE,
					             null,
					             possibleValues,
					             possibleValues[0]);
					if (atype != null){
						Atom a = new Atom(name);
						a.addAttribute("type", atype);
						model.addChild(cp, a);
						_changesMade = true;
					}
				}
				}catch(ClassCastException cerr) {SimIO.show_warning(parent, "Can't add an Atom to a this type of Component.");}
				break;
				
			case kDynamic:	
				try{
				Atom a = (Atom)c;
			    String name = JOptionPane.showInputDialog("Please specify a name for the new Dynamic:");
			    if (name != null){
			        // The Dynamic is built before its type is chosen and is simply dropped if the
			        // user cancels or the check fails.
			        Dynamic d = new Dynamic(name);
					String[] possibleValues = { "update", "init", "integrate" };
					String dtype = (String)JOptionPane.showInputDialog(null,
					             "Please specify the type of the new Dynamic:",
					             "Dynamic Type Specification",
					             JOptionPane.INFORMATION_MESSAGE,
					             null,
					             possibleValues,
					             possibleValues[0]);
					if (dtype != null){
						String atom_type = (String)a.getProperty("type");
						// State Atoms accept only init or integrate Dynamics, and aux or flux
						// Atoms accept only update. For example, flux with integrate makes the
						// second clause true and gives a warning, while state with integrate makes
						// both clauses false and adds the node.
						if (   (atom_type.equals("state") && dtype.equals("update") ) ||
							  (!atom_type.equals("state") && !dtype.equals("update") ) ){
							   SimIO.show_warning(parent, "Can't add a Dynamic of type "+dtype+" to an Atom of type "+atom_type);
							   // Returns instead of breaking, so neither the tree nor _changesMade
							   // is touched.
							   return; 
							}
						d.addAttribute("event", dtype);
		    			model.addChild(a, d);
		    			_changesMade = true;
					}
			    }}catch(ClassCastException cerr) {SimIO.show_warning(parent, "Can't add a Dynamic to a this type of Component.");}
			    break;
			}
		}else
			SimIO.show_warning(parent, "Must select a parent component to add a child.");
	
}

/**
 * Callback target for the Dynamic.create wizard; it reads the name, type and doc values the wizard
 * collected and builds a Dynamic from them.
 */
public class DynamicGenerator extends ScriptExecutable{
	Dynamic _dynamic;
	public void executionCallback(String stdout, String stderr, final XMLComponent executer) {
		String name = (String)executer.getDataProperty("Dynamic.name", "value");
		String type = (String)executer.getDataProperty("Dynamic.type", "value");
		String doc  = (String)executer.getDataProperty("Dynamic.doc", "value");
		System.out.println("Creating new "+type+" Dynamic: "+name);
		_dynamic = new Dynamic(name);
    	_dynamic.addProperty("doc", doc);
    	_dynamic.addAttribute("event", type);
	}
	/**
	 * Null until executionCallback has run.
	 */
	Dynamic getDynamic(){
		return _dynamic;
	}
}

/**
 * Returns whatever the callback has built by the time w.show returns, or null if the wizard is
 * missing or the callback has not run.
 */
public Dynamic getNewDynamic(){

	Wizard w = Wizard.getWizard("Dynamic.create", null);
	Container parent = _frame.getContentPane();
	if (w == null) { XMLException.show_error(parent, "Can't find Wizard: Dynamic.create"); return null;}
	DynamicGenerator dg = new DynamicGenerator();
	w.show(true, dg);
	return dg.getDynamic();
}

/**
 * Prints a message and always returns null.
 */
public MMLContainer getNewContainer(){
	System.out.println("Creating new Container ");
	return null;
}

/**
 * Removal happens only after confirmation; removeCurrentNode acts on the current selection.
 */
public void deleteSelection(){
	XMLComponent c = getSelectedComponent();
	Container parent = _frame.getContentPane();
	if (c != null){
	if (XMLException.show_confirm(parent, "Are you sure you want to remove this Component?")){
		System.out.println("Removong selected component ");	
		removeCurrentNode();
		_changesMade = true;
		}
  }else
   		SimIO.show_warning(parent, "Must select a component to delete.");
}

//----------------------------------------------------------------------------
// class methods
//----------------------------------------------------------------------------

public void setStandAlone(boolean sa) {_standAlone = sa;}

//----------------------------------------------------------------------------
// view methods
//----------------------------------------------------------------------------

public void display(){
	_frame  = new JFrame("MML Tree");
	// Closing the window does nothing by itself, so that the listener below can route it through
	// dispose(), which may ask to save and may cancel.
	_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	
	WindowListener l = new WindowAdapter(){
		public void windowClosing(WindowEvent e){dispose();}
		};
	_frame.addWindowListener(l);
    Border loweredBorder = BorderFactory.createLoweredBevelBorder();
    
	Container c = _frame.getContentPane();
	// The content pane stacks from top to bottom: doc area, buttons, tree panel, link table.
	BoxLayout blx = new BoxLayout(c, BoxLayout.Y_AXIS);
	c.setLayout(blx);
//--------------------------------------------------------------------------------
// document panel	
	_DocText.setMargin(new Insets(4,4,4,4));
	_DocText.setWrapStyleWord(true);
	_DocText.setLineWrap(true);
	_DocText.setBackground(new Color(0, 0, 200));
	_DocText.setForeground(Color.yellow);
	JScrollPane sp1 = new JScrollPane();
	sp1.getViewport().setView(_DocText);
	sp1.setPreferredSize(new Dimension(300,50));
	sp1.setBorder(loweredBorder);
	// Selecting a tree node refreshes the doc area.
	addTreeSelectionListener(new DocListener(_DocText));
	c.add(sp1);	
//--------------------------------------------------------------------------------
// buttons panel
	JPanel buttonsPanel = new JPanel(false);
	BoxLayout bly = new BoxLayout(buttonsPanel, BoxLayout.X_AXIS);
	buttonsPanel.setLayout(bly);

	Insets bi = new Insets(1,1,1,1);
	Icon icon = SimIO.loadIcon("Compound.gif");
	JButton aButton = new JButton(icon);
	aButton.setMargin(bi);
	aButton.setToolTipText("add child Compound");
	aButton.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
		addElementToSelection(kCompound);
	}});
	buttonsPanel.add(aButton);
	
	icon = SimIO.loadIcon("Atom.gif");
	aButton = new JButton(icon);
	aButton.setMargin(bi);
	aButton.setToolTipText("add child Atom");
	aButton.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	addElementToSelection(kAtom);
	}});
	buttonsPanel.add(aButton);
	
	icon = SimIO.loadIcon("Dynamic.gif");
	aButton = new JButton(icon);
	aButton.setMargin(bi);
	aButton.setToolTipText("add child Dynamic");
	aButton.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	addElementToSelection(kDynamic);
	}});
	buttonsPanel.add(aButton);
	
	buttonsPanel.add(Box.createHorizontalStrut(12));

	icon = SimIO.loadIcon("edit.gif");
	aButton = new JButton(icon);
	aButton.setMargin(bi);
	aButton.setToolTipText("configure element");
	aButton.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){editSelection();}});
	buttonsPanel.add(aButton);

	icon = SimIO.loadIcon("link.gif");
	aButton = new JButton(icon);
	aButton.setMargin(bi);
	aButton.setToolTipText("Link elements");
	aButton.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){linkSelection();}});
	buttonsPanel.add(aButton);

	icon = SimIO.loadIcon("delete.gif");
	aButton = new JButton(icon);
	aButton.setMargin(bi);
	aButton.setToolTipText("delete element");
	aButton.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){deleteSelection();}});
	buttonsPanel.add(aButton);

	icon = SimIO.loadIcon("close.gif");
	aButton = new JButton(icon);
	aButton.setMargin(bi);
	aButton.setToolTipText("close tool");
	// The close button shares Quit's logic, so it asks to save when changes are pending.
	aButton.addActionListener(new QuitAction());
	buttonsPanel.add(aButton);

	buttonsPanel.add(Box.createHorizontalGlue());

	c.add(buttonsPanel);


//--------------------------------------------------------------------------------
// tree display panel

	JPanel pV = getDisplayPanel();
	// Unbounded maximum size lets the tree panel take any extra height that BoxLayout hands out,
	// while the link table below is capped at 100.
	pV.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
	c.add(pV);

//--------------------------------------------------------------------------------
// property link table  

	PropertyTable pt1 = PropertyTable.getTablePanel(160,600);
	pt1.setHeaders("Ports", "Links");
	JScrollPane scrollpane2 = new JScrollPane();
	scrollpane2.getViewport().setView(pt1);
	scrollpane2.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));
	scrollpane2.setPreferredSize(new Dimension(Short.MAX_VALUE,100));
	scrollpane2.setBorder(BorderFactory.createLoweredBevelBorder());
    // Selecting a node refills the Ports/Links table.
    addTreeSelectionListener(new LinkListener(pt1));
	c.add(scrollpane2);

//--------------------------------------------------------------------------------

	XMLComponent firstProject = (XMLComponent)((XMLContainer)getRoot()).getChild(0);
	 if (firstProject != null) {
		expandPath(XMLTree.getPath(firstProject));
	    }
	_frame.setJMenuBar( constructMenuBar());

	_frame.setSize(500,600); 
    Dimension paneSize = _frame.getSize();
    Dimension screenSize = _frame.getToolkit().getScreenSize();
    // Centres the frame; on a 1280x1024 screen the 500x600 frame lands at (390, 212).
    _frame.setLocation((screenSize.width - paneSize.width) / 2,
	  (screenSize.height - paneSize.height) / 2);
    _frame.setVisible(true);
} 
//---------------------------------------------------------------------------------------------------------
// menu definitions for frame
//---------------------------------------------------------------------------------------------------------
private JMenuBar constructMenuBar(){
JMenuBar menuBar = new JMenuBar();
	// File Menu
   	JMenu      	menu      = new JMenu("File"); 
   	menu.setBackground(Color.lightGray);
   	menuBar.add( menu );
   	JMenuItem menuItem = menu.add(new JMenuItem("Open"));
    menuItem.addActionListener(new OpenAction()); 
   	menuItem = menu.add(new JMenuItem("Close"));
    menuItem.addActionListener(new CloseAction()); 
   	menu.addSeparator();
   	menuItem = menu.add(new JMenuItem("Save as..."));
    menuItem.addActionListener(new CopyAction()); 
   	menuItem = menu.add(new JMenuItem("Save"));
    menuItem.addActionListener(new SaveAction()); 
    menu.addSeparator();
    menuItem = menu.add(new JMenuItem("Quit"));
    menuItem.addActionListener(new QuitAction()); 

	// Help Menu
   	menu      	= new JMenu("Help"); 
   	menuBar.add( menu );
   	menuItem = menu.add(new JMenuItem("Show selector help doc"));
    // The help item has an empty handler, so choosing it does nothing.
    menuItem.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		}
	});

	return menuBar;  
}
//---------------------------------------------------------------------------------------------------------
// actions
//---------------------------------------------------------------------------------------------------------
public void setRootName(String root_name){
   // A null name leaves both the name and the directory unchanged.
   if (root_name == null) return;
   if (root_name.startsWith("file:"))  root_name = root_name.substring(5);
   // Only '/' counts as a separator. For example, "file:/home/u/m/a.xml" loses its "file:" prefix
   // and gives name "a.xml" and path "/home/u/m/", with the trailing slash kept. A name with no
   // '/' gets user.dir, which has no trailing slash.
   int li = root_name.lastIndexOf('/');     // lastIndex of /
   if (li == -1){
   	_root_name = root_name;
   	_root_path = System.getProperty("user.dir");
   }else{
   	_root_name = root_name.substring(li+1);
   	_root_path = root_name.substring(0, li+1);
   }
   System.out.println("Setting root name: "+_root_name+", location = "+_root_path);
}

public void save(String new_path){
		XMLComponent c = getRoot();
		// An empty tree returns early and leaves _changesMade as it was.
		if (c == null) return;
		String root_tag = "mml";
		String path;
		// Save As passes its chosen directory here, but _root_path is not updated, so a later
		// plain Save writes to the original directory again.
		path = (new_path == null)? _root_path : new_path;
		// Creates any missing parent directories before the namespace is set and the file is
		// written under "mml".
		new File(path).mkdirs();
		c.setNamespace(path);	
		System.out.println("Writing xml: "+_root_name+", location: "+path);
		c.writeXML(_root_name, root_tag, 1);
		_changesMade = false;
}
//---------------------------------------------------------------------------------------------------------
// menu and button action classes
//---------------------------------------------------------------------------------------------------------
class OpenAction implements ActionListener{
	public void actionPerformed(ActionEvent e){
		// The chooser opens in the current model's directory.
		JFileChooser chooser = new JFileChooser(_root_path);
		int returnVal = chooser.showDialog(_frame.getContentPane(), "select");
		if(returnVal == JFileChooser.APPROVE_OPTION) {
		   String path = chooser.getSelectedFile().getAbsolutePath();
		   // Unsaved changes are asked about as Close asks; cancel and a closed dialog keep the
		   // open tree.
		   if (_changesMade){
			   int rv = JOptionPane.showConfirmDialog(_frame.getContentPane(), "Save changes before opening?", "JST confirm", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			   if (rv == JOptionPane.YES_OPTION) save(null);
			   // Yes saves first and then continues; no continues without saving; cancel or a
			   // closed dialog returns before parsing.
			   if (rv != JOptionPane.YES_OPTION && rv != JOptionPane.NO_OPTION) return;
		   }
		   XMLParser p = null;
		   try{
			// The parser is given a fresh MMLHandler; if it cannot be created, the message is
			// printed and the open tree is kept.
			p = XMLParser.getParser(null, new MMLHandler());
		   }catch(XMLException err){System.out.println(err.getMessage());return;}
		   // A file that does not parse leaves the open tree unchanged.
		   if (!p.parse(path)){ XMLException.show_error(_frame.getContentPane(), "Can't read "+path); return; }
		   // The new root and file name replace the old ones only after a successful parse, and
		   // the new tree starts with no unsaved changes.
		   setRoot((XMLContainer)p.getRootComponent());
		   setRootName(path);
		   _changesMade = false;
		}
	}
}

/**
 * Clearing the model keeps the frame open; with no pending changes it still asks before clearing.
 */
class CloseAction implements ActionListener{
	public void actionPerformed(ActionEvent e){
		if (_changesMade){
			int rv = JOptionPane.showConfirmDialog(_frame.getContentPane(), "Save changes before closing?", "JST confirm", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			SimIO.print("Got response: "+rv);
			if (rv == JOptionPane.YES_OPTION) save(null);
			// Only yes (after saving) and no clear the model; cancel and a closed dialog
			// (CLOSED_OPTION) keep it.
			if (rv == JOptionPane.YES_OPTION || rv == JOptionPane.NO_OPTION){
				clear();
				_changesMade = false;
			}
		}else{
			int rv = JOptionPane.showConfirmDialog(_frame.getContentPane(), "Are youe sure you want to close this model?", "JST confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			SimIO.print("Got response: "+rv);
			if (rv == JOptionPane.YES_OPTION) clear();
		}
	}
}

class SaveAction implements ActionListener{
	public void actionPerformed(ActionEvent e){
	save(null);
	}
}

class CopyAction implements ActionListener{
	public void actionPerformed(ActionEvent e){
		// The directory the user picks arrives in UpdateDirectoryAction as the action command.
		DirectoryChooser dc = DirectoryChooser.create(_root_path);
        dc.addActionListener(new UpdateDirectoryAction());
        dc.show(true);
	}
}

class UpdateDirectoryAction implements ActionListener{
	public void actionPerformed(ActionEvent e){
    	// The file keeps its current name _root_name and is written into the chosen directory.
    	String dir = e.getActionCommand();
    	save(dir);
	}
}
    
/**
 * Only disposes the frame. System.exit is reached only through MMLTree.dispose from the window's
 * close handler. When not stand-alone and nothing has changed, the frame closes without asking.
 */
class QuitAction implements ActionListener{
	public void actionPerformed(ActionEvent e){
		if (_changesMade){
			int rv = JOptionPane.showConfirmDialog(_frame.getContentPane(), "Save changes before quitting?", "JST confirm", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (rv == JOptionPane.YES_OPTION) save(null);
			// The same comparison as in CloseAction: yes (after saving) and no dispose the frame;
			// cancel and a closed dialog keep it.
			if (rv == JOptionPane.YES_OPTION || rv == JOptionPane.NO_OPTION){
				_frame.dispose();
			}
		}else{
		  if (_standAlone){
			int rv = JOptionPane.showConfirmDialog(_frame.getContentPane(), "Are you sure you want to quit?", "JST confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (rv == JOptionPane.YES_OPTION) _frame.dispose();
		  }else{
		    _frame.dispose();
		  }
		}
	}
}

//---------------------------------------------------------------------------------------------------------
} // end class
