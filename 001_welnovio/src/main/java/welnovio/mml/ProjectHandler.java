/*
 * Reads a workbench file into a tree whose root holds workspaces, which hold projects, which hold
 * models and scenarios, and shows that tree in a Workspace Manager window. Parsing calls back
 * getComponentFromName for each element, and the workspace and project made last stay current so
 * that later elements and menu actions attach to them. The add methods insert through model(), so
 * a shown tree updates at once. The window's buttons and menus are nested classes that reach back
 * into the handler's fields, and wizard callbacks turn the wizard's answers into add calls. They
 * set _changes_made, so destroy writes the file back; readXML is meant to run before showTreeView,
 * as main does.
 */
package welnovio.mml;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import welnovio.util.QueuedExecutable;
import welnovio.util.SimIO;
import welnovio.wizard.Wizard;
import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;
import welnovio.xml.XMLParser;
import welnovio.xml.XMLTree;
import welnovio.xml.XMLTreeModel;

import org.xml.sax.Attributes;

/**
 * The Workspace Manager. It reads a workbench, the file NAME.xml of the workbench directory,
 * into a tree of WorkSpaces (level 1), Projects (level 2) and Models (level 3), and parses
 * project descriptions given as XML. Reading and the getters need no display; the window is
 * built by showTreeView. Its actions are the nested classes below.
 */
public class ProjectHandler extends XMLHandler implements TreeSelectionListener
{
  String _name;
  /**
   * Set by showTreeView and null before it, so earlier error dialogs get no parent and dispose
   * does nothing.
   */
  Component _dialog;
  /**
   * Null until showTreeView; model() falls back to a fresh tree model while it is, and every tree
   * action reads it.
   */
  XMLTree _projDataTree;
  /**
   * Set by the removing, documenting and wizard actions; only destroy reads it, and it clears it
   * after writing.
   */
  boolean _changes_made = false;
  /**
   * Set only by SelectModelAction; showTreeView returns it.
   */
  boolean _modelSelected = false;
  boolean _debug = false;
  Model _selectedModel;
  Project _selectedProject;
  /**
   * Base of the directories that the project wizards give new projects, as ROOT/workspace/ID.
   */
  String _root_directory = SimIO.getCodebase();
  /**
   * Changed by parsing (the workspace read last), by tree selection, and by workSpace() when it
   * falls back.
   */
  WorkSpace _current_workspace;
  /**
   * Changed by parsing, by tree selection and by a successful addProject; AddModelAction needs it
   * set.
   */
  Project _current_project;

  public ProjectHandler(String name, int mode)
  {
    super();
    _name = name;
    // The root starts empty and is named after the workbench; readXML fills it.
    _tree_root = new WorkSpaceRoot(name);
  }

  public static ProjectHandler create(String workBench, Object parent)
  {
    // The tree stays empty until readXML is called.
    return new ProjectHandler(workBench, 1);
  }

  public String getWorkBenchName()
  {
    return _name;
  }

  /**
   * Reads the workbench file.
   */
  public void readXML()
  {
    try {
      // The parser calls getComponentFromName for each element; for workbench "SME" this reads
      // WORKBENCH_DIR/SME.xml.
      XMLParser.getParser(null, this).parse(SimIO.getWorkbenchDirectory() + "/" + _name + ".xml");
    } catch (XMLException err) {
      // Parse errors are shown in a dialog, not thrown, so the caller goes on with whatever part
      // of the tree was built.
      XMLException.show_error(null, err.getMessage());
    }
  }

  /**
   * readXML reads synchronously, so the read is complete once it has returned.
   */
  public void blockUntilReadCompleted()
  {
  }

  /**
   * @return the workspace with this id, or null
   */
  public WorkSpace getWorkSpace(String id)
  {
    // The root's children come from parsing or addWorkSpace; the cast assumes that every one of
    // them is a WorkSpace.
    return (WorkSpace) _tree_root.getChild(id);
  }

  /**
   * Maps each parsed element to the component it becomes; a name outside these five yields null.
   */
  public XMLComponent getComponentFromName(String name, Attributes atts, XMLComponent parent,
          boolean create)
  {
    try {
      if (name.equals("workbench")) {
        // The workbench element fills the existing root rather than making a new one, so the root
        // built in the constructor stays the tree's root.
        _tree_root.importAttributes(atts, false);
        return _tree_root;
      } else if (name.equals("workspace")) {
        // Becomes current so that the projects that follow attach to it.
        return _current_workspace = new WorkSpace(atts, _tree_root);
      } else if (name.equals("project")) {
        // A project outside any workspace element goes to workSpace(): the current workspace, the
        // first one, or a new one.
        return _current_project = new Project(atts,
                (parent instanceof WorkSpace) ? (WorkSpace) parent : workSpace());
      } else if (name.equals("model")) {
        return new Model(atts, (XMLContainer) parent);
      } else if (name.equals("scenario")) {
        return new Scenario(atts, (XMLContainer) parent);
      }
    } catch (XMLException err) {
      // A bad element is printed, and the handler's _current_Component is returned in its place.
      System.out.println(err.getMessage());
      return _current_Component;
    }
    return null;
  }

  /**
   * The current workspace, else the first one, else a new one named after the workbench.
   */
  WorkSpace workSpace()
  {
    // Falls back to the root's first child; the null check below covers getting none.
    if (_current_workspace == null) {
      _current_workspace = (WorkSpace) _tree_root.getChild(0);
    }
    if (_current_workspace == null) {
      _current_workspace = new WorkSpace(_name);
      // Added through model() so that a shown tree displays the new workspace.
      model().addChild(_tree_root, _current_workspace);
    }
    return _current_workspace;
  }

  /**
   * The shown tree's model, so that additions show; without a window, a model of the tree.
   */
  XMLTreeModel model()
  {
    // Each call without a window wraps the root in a new model, so additions go into the root even
    // though nothing is shown.
    return (_projDataTree != null) ? (XMLTreeModel) _projDataTree.getModel()
            : new XMLTreeModel(_tree_root);
  }

  void describe(XMLComponent c, String name, String doc)
  {
    // Null arguments are skipped, so a missing name or doc leaves no attribute or property at all.
    if (name != null) c.addAttribute("name", name);
    if (doc != null) c.addProperty("doc", doc);
  }

  /**
   * @return the new workspace, or null if it could not be added
   */
  public WorkSpace addWorkSpace(String id, String name, String doc, String owner, boolean isPublic)
  {
    WorkSpace ws = new WorkSpace(id);
    describe(ws, name, doc);
    if (owner != null) ws.addAttribute("owner", owner);
    // Stored as the string "true" or "false".
    ws.addAttribute("public", String.valueOf(isPublic));
    return model().addChild(_tree_root, ws) ? ws : null;
  }

  /**
   * Adds a project to ws, or where ws is null to the current workspace, and makes it current.
   *
   * @return the new project, or null if it could not be added
   */
  public Project addProject(WorkSpace ws, String id, String name, String dir, String doc)
  {
    Project p = new Project(id);
    describe(p, name, doc);
    if (dir != null) p.addAttribute("directory", dir);
    // A null ws means the current workspace, falling back as in workSpace().
    if (!model().addChild(ws != null ? ws : workSpace(), p)) return null;
    // Becomes current only once it has been added, so later addModel calls from the menu target
    // it.
    return _current_project = p;
  }

  /**
   * @return the new model, or null if it could not be added
   */
  public Model addModel(Project p, String id, String name, String doc)
  {
    Model m = new Model(id);
    describe(m, name, doc);
    return model().addChild(p, m) ? m : null;
  }

  /**
   * Gives the project read last the id the server knows it by.
   */
  public void overrideCurrentProjectAcro(String acro)
  {
    // Must follow reading or adding a project, or _current_project is null here.
    _current_project.setID(acro);
  }

  public boolean hasModels()
  {
    // Any child counts, whether model or scenario.
    return _current_project != null && _current_project.getChildCount() > 0;
  }

  public Project selectedProject()
  {
    return _selectedProject;
  }

  public Model selectedModel()
  {
    return _selectedModel;
  }

  /**
   * Shows the Workspace Manager window; a modal one returns once it is closed.
   *
   * @return whether a model was selected
   */
  public boolean showTreeView(boolean modal)
  {
    // With modal true, setVisible below blocks until the dialog is disposed, so the returned flag
    // then reflects the user's choice.
    JDialog dialog = new JDialog((Frame) null, "Workspace Manager: " + _name, modal);
    _dialog = dialog;
    // A new tree view over the same root each time, so the window shows the current state of the
    // data.
    _projDataTree = new XMLTree(_tree_root);
    _projDataTree.addTreeSelectionListener(this);
    // Closing the window must go through WindowCloser, so that destroy saves the changes before
    // the dialog goes away.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowCloser(this));

    JMenu menu = new JMenu("File");
    menu.add(new JMenuItem(new ViewAction(this, "View model", null)));
    menu.add(item("New workspace...", new NewWSAction(this)));
    menu.add(item("Add project...", new AddProjectAction(this)));
    menu.add(item("Add model...", new AddModelAction(this)));
    menu.add(item("Copy project...", new CopyProjectAction(this)));
    menu.addSeparator();
    JMenuItem close = new JMenuItem(new CloseAction(this));
    // CloseAction is built with no name, so the item's text is set here.
    close.setText("Close");
    menu.add(close);
    JMenuBar bar = new JMenuBar();
    bar.add(menu);
    dialog.setJMenuBar(bar);

    JToolBar tools = new JToolBar();
    tools.add(button("model.gif", "View", new QueuedViewAction(this, "View", null)));
    tools.add(button("edit.gif", "Document", new DocumentAction(this, "Document", null)));
    tools.add(button("delete.gif", "Remove", new RemoveAction(this)));
    tools.add(button("Input.gif", "Select model", new SelectModelAction(this, "Select model", null)));
    tools.add(button("close.gif", "Close", new QueuedCloseAction(this)));

    Container c = dialog.getContentPane();
    c.add(tools, BorderLayout.NORTH);
    c.add(_projDataTree.getDisplayPanel(), BorderLayout.CENTER);
    dialog.setSize(560, 500);
    dialog.setVisible(true);
    // A non-modal dialog returns at once, before the user can select anything.
    return _modelSelected;
  }

  JMenuItem item(String text, ActionListener l)
  {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(l);
    return item;
  }

  ToolButton button(String icon, String text, ActionListener l)
  {
    ToolButton b = new ToolButton(this, SimIO.loadIcon(icon));
    b.setText(text);
    b.addActionListener(l);
    return b;
  }

  /**
   * The selection's workspace and project become the current ones.
   */
  public void valueChanged(TreeSelectionEvent e)
  {
    // Levels follow the tree: 1 is the workspace, 2 the project of the selected node.
    _current_workspace = (WorkSpace) _projDataTree.getSelectedNode(null, 1);
    _current_project = (Project) _projDataTree.getSelectedNode(null, 2);
  }

  /**
   * Opens the selected model's MML file, Models/ID_module.xml of its project, in the MML Tree
   * editor; a model with no file yet opens empty, and the editor's Save writes the file.
   */
  public void view_selected_object()
  {
    // Level 3 is the model of the selection; null when the selection is not at or below a model.
    XMLComponent model = _projDataTree.getSelectedNode(null, 3);
    if (model == null) {
      XMLException.show_error(_dialog, "Must select a Model.");
      return;
    }
    // For project directory "wb/P1" and model id "M2" this gives "wb/P1/Models/M2_module.xml".
    String path = ((Project) model.getParent()).getDirectory() + "/Models/" + model.ID() + "_module.xml";
    try {
      XMLParser p = XMLParser.getParser(null, new MMLHandler());
      if (!new File(path).exists()) {
        // A new file starts as an "mml" root holding a single Compound named after the model.
        XMLContainer root = new XMLContainer("mml");
        root.addChild(new Compound(model.ID()));
        new MMLTree(path, root).display();
      } else if (p.parse(path)) {
        new MMLTree(path, (XMLContainer) p.getRootComponent()).display();
      } else {
        // parse returning false means the file exists but could not be read.
        XMLException.show_error(_dialog, "Can't read " + path);
      }
    } catch (XMLException err) {
      XMLException.show_error(_dialog, err.getMessage());
    }
  }

  /**
   * Writes the workbench file back if anything changed, and closes the window.
   */
  public void destroy()
  {
    if (_changes_made) {
      // Writes the same NAME.xml that readXML parsed, into the workbench directory.
      _tree_root.setNamespace(SimIO.getWorkbenchDirectory());
      _tree_root.writeXML(_name + ".xml", "workbench", 1);
      // Cleared so that a later destroy does not write the same tree again.
      _changes_made = false;
    }
    // The window closes whether or not anything was written.
    dispose();
  }

  public void dispose()
  {
    // _dialog always holds the JDialog made by showTreeView, hence the cast.
    if (_dialog != null) {
      ((Window) _dialog).dispose();
    }
  }

  static class ViewAction extends AbstractAction {
    private final ProjectHandler handler;

    ViewAction(ProjectHandler handler, String name, Icon icon) {
      super(name, icon);
      this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
      handler.view_selected_object();
    }
  }

  static class CloseAction extends AbstractAction {
    private final ProjectHandler handler;

    CloseAction(ProjectHandler handler) {
      this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
      // Confirmed closing saves the changes and then ends the whole JVM, not just the window.
      if(XMLException.show_confirm(handler._dialog, "Are you sure you want to close the Workspace Manager?")) {
        handler.destroy();
        System.exit(0);
      }
    }
  }

  static class WindowCloser extends WindowAdapter {
    private final ProjectHandler handler;

    WindowCloser(ProjectHandler handler) {
      this.handler = handler;
    }

    public void windowClosing(WindowEvent e) {
      // Closing from the window frame saves but neither asks first nor exits the JVM.
      handler.destroy();
    }
  }

  static class QueuedViewAction extends QueuedExecutable {
    private final ProjectHandler handler;

    QueuedViewAction(ProjectHandler handler, String name, Icon icon) {
      super(name, icon);
      this.handler = handler;
    }

    public void execute() {
      handler.view_selected_object();
    }
  }

  static class DocumentAction extends QueuedExecutable {
    private final ProjectHandler handler;

    DocumentAction(ProjectHandler handler, String name, Icon icon) {
      super(name, icon);
      this.handler = handler;
    }

    public void execute() {
      TreePath spath = handler._projDataTree.getSelectionPath();
      XMLComponent c1 = spath == null ? null : (XMLComponent) spath.getLastPathComponent();
      if(c1 != null) {
        System.out.println("Editing node: " + c1.ID());
        // Only a confirmed edit reloads the tree and marks the workbench as changed.
        if(c1.editDocumentation()) {
          //Reload the Tree with the new data set
          handler._projDataTree.reload();
          // The reload drops the selection, so the path saved beforehand is selected again.
          handler._projDataTree.setSelectionPath(spath);
          handler._changes_made = true;
        }
      } else XMLException.show_error(handler._dialog, "Must select something.");
    }
  }

  static class RemoveAction extends QueuedExecutable {
    private final ProjectHandler handler;

    RemoveAction(ProjectHandler handler) {
      this.handler = handler;
    }

    public void execute() {
      XMLComponent c1 = handler._projDataTree.getSelectedNode();
      if(c1 != null) {
        //Only remove objects if current user owns them...
        if(c1.isOwner()) {
          if(XMLException.show_confirm(handler._dialog, "Are you sure you want to remove this Component?")) {
            System.out.println("Removing component "+c1.ID());
            handler._projDataTree.removeCurrentNode();
            handler._changes_made = true;
          }
        } else XMLException.show_error(handler._dialog, "Can't remove a component that you don't own.");
      } else XMLException.show_error(handler._dialog, "Must select something.");
    }
  }

  static class QueuedCloseAction extends QueuedExecutable {
    private final ProjectHandler handler;

    QueuedCloseAction(ProjectHandler handler) {
      this.handler = handler;
    }

    public void execute() {
      // Same confirmation, save and exit as CloseAction.
      if(XMLException.show_confirm(handler._dialog, "Are you sure you want to close the Workspace Manager?")) {
        handler.destroy();
        System.exit(0);
      }
    }
  }

  static class SelectModelAction extends QueuedExecutable {
    private final ProjectHandler handler;

    SelectModelAction(ProjectHandler handler, String name, Icon icon) {
      super(name, icon);
      this.handler = handler;
    }

    public void execute() {
      // 3 is the model level of the tree
      XMLComponent comp = handler._projDataTree.getSelectedNode(null, 3);
      if(comp != null) {
        System.out.println("Selected node: " + comp.ID());
        // The parent of a level-3 model is its project.
        handler._selectedModel = (Model)comp;
        handler._selectedProject = (Project) (comp.getParent());
        handler._modelSelected = true;
        // Closes the window without destroy, so unsaved changes are not written here; a modal
        // showTreeView then returns true.
        handler.dispose();
      } else XMLException.show_error(handler._dialog, "Must select a Model.");
    }
  }

  static class ToolButton extends JButton {
    private final ProjectHandler handler;

    ToolButton(ProjectHandler handler, Icon icon) {
      super(icon);
      this.handler = handler;
    }

    public float getAlignmentY() {
      // Centres the button vertically within the toolbar.
      return 0.5F;
    }
  }

  void runWizard(String name, ScriptExecutable callback)
  {
    // A null wizard means no wizard is found under that name.
    Wizard w = Wizard.getWizard(name, null);
    if (w == null) {
      XMLException.show_error(_dialog, "Can't find Wizard: " + name);
    } else {
      // The wizard passes its answers to the callback's executionCallback.
      w.show(true, callback);
    }
  }

  /**
   * A menu action that runs a wizard; its handler field is what the wizard's callback reads.
   */
  abstract static class WizardAction implements ActionListener
  {
    /**
     * Callbacks reach the handler through this field, as action.handler.
     */
    ProjectHandler handler;

    WizardAction(ProjectHandler handler)
    {
      this.handler = handler;
    }
  }

  static class NewWSAction extends WizardAction
  {
    NewWSAction(ProjectHandler handler)
    {
      super(handler);
    }

    public void actionPerformed(ActionEvent e)
    {
      // A new callback per run, each tied to this action and so to its handler.
      handler.runWizard("WorkSpace.create", new NewWSCallback(this, true));
    }
  }

  static class NewWSCallback extends ScriptExecutable {
    private final ProjectHandler.NewWSAction action;

    NewWSCallback(ProjectHandler.NewWSAction action, boolean wait) {
      super(wait);
      this.action = action;
    }

    public void executionCallback(String stdout, String stderr, XMLComponent executer) {
      String name = (String) executer.getDataProperty("WorkSpace.name", "value");
      String id = (String) executer.getDataProperty("WorkSpace.id", "value");
      String doc = (String) executer.getDataProperty("WorkSpace.doc", "value");
      String owner = (String) executer.getDataProperty("WorkSpace.owner", "value");
      String public_mode = (String) executer.getDataProperty("WorkSpace.mode", "value");

      if(action.handler._debug) System.out.println("Adding Workspace: " + name + "; " + id + " (" + doc + ") ");
      // Boolean.valueOf is true only for "true" in any letter case; null or any other text gives a
      // private workspace.
      WorkSpace ws = action.handler.addWorkSpace(id, name, doc, owner, Boolean.valueOf(public_mode).booleanValue());
      // Marked as changed only when the workspace was added.
      if(ws != null) action.handler._changes_made = true;
    }
  }

  static class AddProjectAction extends WizardAction
  {
    AddProjectAction(ProjectHandler handler)
    {
      super(handler);
    }

    public void actionPerformed(ActionEvent e)
    {
      handler.runWizard("Project.create", new AddProjectCallback(this, true));
    }
  }

  static class AddProjectCallback extends ScriptExecutable {
    private final ProjectHandler.AddProjectAction action;

    AddProjectCallback(ProjectHandler.AddProjectAction action, boolean wait) {
      super(wait);
      this.action = action;
    }

    public void executionCallback(String stdout, String stderr, XMLComponent executer) {
      String name = (String) executer.getDataProperty("Project.name", "value");
      String id = (String) executer.getDataProperty("Project.id", "value");
      String doc = (String) executer.getDataProperty("Project.doc", "value");
      // For root "/opt/app" and id "P1", the directory is "/opt/app/workspace/P1".
      String pdir = action.handler._root_directory + "/workspace/" + id;
      // With no current workspace, addProject uses workSpace() instead.
      action.handler.addProject(action.handler._current_workspace, id, name, pdir, doc);
      // Set even when addProject returns null.
      action.handler._changes_made = true;
    }
  }

  static class AddModelAction extends WizardAction
  {
    AddModelAction(ProjectHandler handler)
    {
      super(handler);
    }

    public void actionPerformed(ActionEvent e)
    {
      // The wizard only runs once a project is current, from selection, reading or an earlier
      // addProject.
      if (handler._current_project == null) {
        XMLException.show_error(handler._dialog, "Must select a Project.");
      } else {
        handler.runWizard("Model.create", new AddModelCallback(this, true));
      }
    }
  }

  static class AddModelCallback extends ScriptExecutable {
    private final ProjectHandler.AddModelAction action;

    AddModelCallback(ProjectHandler.AddModelAction action, boolean wait) {
      super(wait);
      this.action = action;
    }

    public void executionCallback(String stdout, String stderr, XMLComponent executer) {
      String name = (String) executer.getDataProperty("Model.name", "value");
      String id = (String) executer.getDataProperty("Model.id", "value");
      String doc = (String) executer.getDataProperty("Model.doc", "value");
      // The model goes to the project current when the callback runs, not when the wizard was
      // opened.
      action.handler.addModel(action.handler._current_project, id, name, doc);
      action.handler._changes_made = true;
    }
  }

  static class CopyProjectAction extends WizardAction
  {
    CopyProjectAction(ProjectHandler handler)
    {
      super(handler);
    }

    public void actionPerformed(ActionEvent e)
    {
      handler.runWizard("Project.copy", new CopyProjectCallback(this, true));
    }
  }

  static class CopyProjectCallback extends ScriptExecutable {
    private final ProjectHandler.CopyProjectAction action;

    CopyProjectCallback(ProjectHandler.CopyProjectAction action, boolean wait) {
      super(wait);
      this.action = action;
    }

    public void executionCallback(String stdout, String stderr, XMLComponent executer) {
      String name = (String) executer.getDataProperty("Project.name", "value");
      String id = (String) executer.getDataProperty("Project.id", "value");
      String doc = (String) executer.getDataProperty("Project.doc", "value");
      String pdir = action.handler._root_directory + "/workspace/" + id;
      // Records the copy as a new project with its own directory, built from the id exactly as in
      // AddProjectCallback.
      action.handler.addProject(action.handler._current_workspace, id, name, pdir, doc);
      action.handler._changes_made = true;
    }
  }

  /**
   * Starts the Workspace Manager on the workbench named by the argument, SME by default.
   */
  public static void main(String[] args)
  {
    // With no argument the workbench "SME" is used.
    ProjectHandler handler = create(args.length > 0 ? args[0] : "SME", null);
    handler.readXML();
    // Non-modal, so main returns at once; the process ends through the Close action's System.exit.
    handler.showTreeView(false);
  }
}
