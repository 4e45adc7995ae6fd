/*
 * Shows 2D datasets as rows of image cells in a JTable backed by an ImageDataTableModel, with a
 * text index column first and one image column per entry. addDataSet grows one shared cell size to
 * the largest image added, hands the dataset to the model, and registers this component so that
 * later entries arrive through intervalAdded, which relabels the columns and refreshes the table.
 * init builds the cell renderers, sizes the columns from the shared size and the magnification,
 * and adds the options panel; show calls init, then adds a menu bar and opens a window. Buttons
 * and menu items work through inner ActionListeners that read the table selection or a text field,
 * call the model, and repaint.
 */
package welnovio.dataview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import welnovio.util.AttributeValuePair;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.DisposableListDataListener;
import welnovio.util.SimIO;
import welnovio.util.TextPaneTableCellRenderer;

/**
 * ImageTable provides a tabular view of dataset images.
 *
 */
public class ImageTable extends JComponent implements
                  DisposableListDataListener {

    /**
     * The inner actions read the selected row and column from this table; row i is the dataset at
     * index i in the model.
     */
    protected JTable              _table;
    protected ImageDataTableModel _dataModel;

    /**
     * Largest size(0) and size(1) over all accepted datasets, starting at 0 and only ever growing,
     * so every cell can use one size; formatColumns multiplies them by _mag_factor.
     */
    private int     _data_width;
    private int     _data_height;
    private boolean _debug;

    /**
     * Starts at 2.0 and is replaced only when the magnification field parses as a float.
     */
    private float            _mag_factor;
    /**
     * Text fields built by constructOptionsPanel, so they stay null until init runs; that is why
     * addDataSet checks _timeStep before writing to it.
     */
    private AttributeValuePair _timeOffset;
    private AttributeValuePair _timeStep;
    private AttributeValuePair _magFactor;
    /**
     * Built on the first manual rescale and reused by every later rescale window;
     * ManualScaleSetAction reads them when Set is clicked.
     */
    private AttributeValuePair _rescaleMax;
    private AttributeValuePair _rescaleMin;

    /**
     * Created in init and attached to the columns by formatColumns, so formatColumns needs init to
     * have run first.
     */
    private TextPaneTableCellRenderer _indexColumnRenderer;
    private DefaultTableCellRenderer  _dataColumnRenderer;

    protected String _helpText;

    /**
     * Only the window made by show sets this; otherwise it stays null, which Quit and dispose
     * check for.
     */
    private JFrame _frame;

    /**
     * Builds only the model and the table; renderers, panels and column formatting wait for init.
     */
    public ImageTable() {
        super();

        _dataModel    = new ImageDataTableModel();
        _table        = new JTable(_dataModel);
        _mag_factor   = (float)2.;
        _debug        = false;
        _data_width   = _data_height = 0;
    }

    /**
     * Accepts only datasets with two dimensions and grows the shared cell size. Example: adding
     * 150x100 and then 80x120 leaves a 150x120 cell size, applied to the columns when
     * formatColumns next runs.
     */
    public void addDataSet(DataSet d) {

        if (d.dims() != 2) {
            SimIO.print("This viewer only accepts 2D dataSets, ignoring "+ d);
            return;
        }
        //
        // Resize the images to be the max of images added
        // This that we can use one cell size for all the images
        //

        if (_data_width < d.size(0))
            _data_width = d.size(0);
        if (_data_height < d.size(1))
            _data_height = d.size(1);

        // The model returns a time step, which is shown in the timestep field once the options
        // panel exists.
        float dt = _dataModel.addDataSet(d);
        if (_timeStep != null)
            _timeStep.setValue(Float.toString(dt));

        // Register for notification of new entries
        d.addEntryDataListener(this);

    }


    /**
     * Renderers are created before formatColumns uses them, and images are magnified only after
     * the columns are sized to match.
     */
    public synchronized void init() {

        //
        // Add renderer for image-row index column and data columns
        //
        _indexColumnRenderer = new TextPaneTableCellRenderer();
        _indexColumnRenderer.setFontSize((float)10.);

        // Image cells hold ImageIcon values; a null value clears the icon and sets the
        // background to black.
        _dataColumnRenderer = new DefaultTableCellRenderer() {
            // Casts the cell value to ImageIcon, so data cells must hold ImageIcons or null; null
            // also paints the cell background black.
            public void setValue(Object value) {
                ImageIcon i = (ImageIcon)value;
                setIcon(i);
                if (i == null)
                    setBackground(Color.black);
            }
            // The icon is drawn at the cell origin through ImageIconJ2D before the label's own
            // painting, so any non-null icon here must be an ImageIconJ2D.
            public void paint(Graphics g) {
                ImageIconJ2D image = (ImageIconJ2D)
                    getIcon();
                if (image != null)
                    image.paintIcon(this, g,0,0);
                super.paint(g);
            }
        };
        _dataColumnRenderer.setHorizontalAlignment(SwingConstants.RIGHT);


        // Adjust the table look
        formatColumns();

        //
        // place table so it can be scrolled
        //
        JScrollPane scrollpane = new JScrollPane(_table);
        // Preferred size of 600x350 pixels; the table scrolls within it when rows or columns
        // overflow.
        scrollpane.setPreferredSize(new Dimension(600, 350));
        //
        // set the border of the scroll pane
        //
        scrollpane.setBorder(
                        BorderFactory.createLoweredBevelBorder()
        );
        setLayout(new BorderLayout());

        add("Center",scrollpane);
        add("South",constructOptionsPanel());

        // Runs after formatColumns, so the model's images are scaled with the same factor that
        // sized the rows and columns.
        _dataModel.magnifyImages(_mag_factor);

    }

    public Vector dataSets() {
        return _dataModel.dataSets();
    }

    public DataSet getDataSet() {
        // Returns the model's first dataset; with no datasets, Vector.get(0) throws
        // ArrayIndexOutOfBoundsException.
        return (DataSet)(dataSets()).get(0);  // return first dataSet for now
    }

    // -------------------------------------------------------------------
    // Options panel
    // -------------------------------------------------------------------
    private JPanel constructOptionsPanel() {

        // offsets panel occupies the south part of the table window
        JPanel borderPane = new JPanel(false);
        // Two stacked rows: magnification and the rescale/smoothing buttons on top, time offset
        // and timestep below.
        borderPane.setLayout(new GridLayout(2,1));
        JPanel     offsetsPanel = new JPanel(false); // Container
        BoxLayout  boxLayout    = new BoxLayout(offsetsPanel,BoxLayout.X_AXIS);
        offsetsPanel.setLayout(boxLayout);
        //
        // place offset panel ( BorderLayout.SOUTH, ->table window)
        //
        borderPane.add(offsetsPanel);


        // place magnification panel on left
        JPanel magPanel = new JPanel(new FlowLayout());
        //
        // organize control panel, set border
        //
        magPanel.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
        magPanel.setBorder(
                         BorderFactory.createEtchedBorder()
        );
        offsetsPanel.add(magPanel);

        _magFactor =  AttributeValuePair.New("magnification:", true, 5);
        // The field starts with the current factor, 2.0 unless changed.
        _magFactor.setValue(Float.toString(_mag_factor));
        magPanel.add(_magFactor);

        JButton aButton = new JButton("set");
        aButton.addActionListener(new GetMagAction());
        magPanel.add(aButton);

        JPanel buttonsPanel = new JPanel(new FlowLayout());
        //
        // organize control panel, set border
        //
        buttonsPanel.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
        buttonsPanel.setBorder(
                    BorderFactory.createEtchedBorder()
        );
        offsetsPanel.add(buttonsPanel);

        aButton = new JButton("rescale");
        aButton.addActionListener(new RescaleAction());
        buttonsPanel.add(aButton);

        aButton = new JButton("toggle smoothing");
        aButton.addActionListener(new SmoothAction());
        buttonsPanel.add(aButton);

        // The variable is reused to build the second row of the grid.
        offsetsPanel = new JPanel(false); // Container
        boxLayout    = new BoxLayout(offsetsPanel,BoxLayout.X_AXIS);
        offsetsPanel.setLayout(boxLayout);
        borderPane.add(offsetsPanel);


        // place time offsets panel on  right

        JPanel timePanel = new JPanel(new FlowLayout());
        //
        // organize control panel, set border
        //
        timePanel.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
        timePanel.setBorder(
                          BorderFactory.createEtchedBorder()
        );
        offsetsPanel.add(timePanel);

        _timeOffset =  AttributeValuePair.New("time offset:", true, 5);
        _timeOffset.setValue("0");
        timePanel.add(_timeOffset);

        aButton = new JButton("set");
        aButton.addActionListener(new GetOffsetsAction());
        timePanel.add(aButton);


        JPanel dtPanel = new JPanel(new FlowLayout());
        //
        // organize control panel, set border
        //
        dtPanel.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
        dtPanel.setBorder(
                    BorderFactory.createEtchedBorder()
        );
        offsetsPanel.add(dtPanel);

        _timeStep    = AttributeValuePair.New("timestep:", true, 5);
        // Starts with the model's current time step; addDataSet overwrites it with each new
        // dataset's step.
        _timeStep.setValue(Float.toString(_dataModel.getTimeStep()));
        dtPanel.add(_timeStep);

        aButton = new JButton("set");
        aButton.addActionListener(new GetTimeStepAction());
        dtPanel.add(aButton);

        return borderPane;
    }

    // -------------------------------------------------------------------
    // Menu bar
    // -------------------------------------------------------------------
    // Construct a menu bar
    private JMenuBar constructMenuBar() {
        // Builds the File, View and Help menus; only show attaches it to a window.
        JMenuBar menuBar = new JMenuBar();

        //
        // File menu --------------------------------------------------
        //
        JMenu menu = new JMenu("File");
        menu.setBackground(Color.lightGray);
        menuBar.add(menu);

        JMenuItem menuItem;
        menuItem = menu.add(new JMenuItem("Add selected DataSet(s)"));
        menuItem.addActionListener(new AddDataSetAction());

        menuItem = menu.add(new JMenuItem("Delete row (DataSet)"));
        menuItem.addActionListener(new DeleteDataSetAction());

        menuItem = menu.add(new JMenuItem("Save"));

        menuItem = menu.add(new JMenuItem("Quit"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Quit disposes only the window made by show.
                if (_frame != null)
                    _frame.dispose();
            }
        });

        //
        // view menu --------------------------------------------------
        //
        menu =new JMenu("View");
        menuBar.add(menu);

        menuItem = menu.add(new JMenuItem("Manual rescale"));
        menuItem.addActionListener(new ManualScaleAction());

        menuItem = menu.add(new JMenuItem("Toggle grayscale"));
        menuItem.addActionListener(new ToggleGrayscaleScaleAction());

 
        menuItem = menu.add(new JMenuItem("1"));

        menuItem = menu.add(new JMenuItem("2"));

        menuItem = menu.add(new JMenuItem("3"));



        //
        // help menu --------------------------------------------------
        //
        menu = new JMenu("Help");

        menuBar.add(menu);

        // Any exception while loading help is swallowed, leaving the help item in the menu with no
        // action.
        try {
            menuItem = menu.add(new JMenuItem("ImageTable help"));

            HelpBroker hb = SimIO.getHelpBroker("SME", "VimageTable");

            menuItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
        } catch (Exception err) {
        }
        return menuBar;

    }

    /**
     * Builds the usage text for selection-based rescaling, magnification and time offset into
     * _helpText.
     */
    void generateHelpText() {
        _helpText = new String() +
        "  To Scale images: \n" +
        "  1. Use mouse to select image or row ( click on first (TEXT) panel in row ), \n" +
        "  2. Click on rescale button to rescale row based on selected image, \n" +
        "  3. Use 'Manual rescale' under View menu to manually rescale selected image or row \n" +
        "  4. Select row and click on rescale button to reset default scaling \n"  +
        "  Magnify images by entering mag factor in magnification panel. \n" +
        " \n" +
        "   Setting the time offset changes the display window such that the first \n" +
        "    column of images corresponds to the time (offset) specified.  " ;
    }

    // -------------------------------------------------------------------
    // Column formatting
    // -------------------------------------------------------------------

    public void formatColumns() {

        //
        // Let the table distribute width changes over all columns
        //

        _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);


        // With automatic column creation off, the table keeps these column objects, with their
        // renderers and widths, when the model changes its structure.
        _table.setAutoCreateColumnsFromModel(false);

        _table.setCellSelectionEnabled(true);

        // Example: a 150x100 image at magnification 2 gives a 205-pixel row height and 300-pixel
        // image columns, set to width 303, minimum 300 and maximum 306.
        int imageHeight = (int) (_data_height * _mag_factor + 5); // +5 for border room
        _table.setRowHeight(imageHeight);

        int imageWidth = (int) (_data_width * _mag_factor);

        SimIO.print("format Columns: w: "+ imageWidth + " , h : " + imageHeight );

        TableColumn tableColumn   = null;
        TableColumnModel cm = _table.getColumnModel();
        // Index column gets the text renderer, the rest the image renderer
        for (int columnIndex = 0; columnIndex < _dataModel.getColumnCount(); columnIndex++) {
	    tableColumn = cm.getColumn(columnIndex);


            if (columnIndex == 0) {

                // Column 0 is the text index column, held between 120 and 125 pixels whatever the
                // magnification.
                tableColumn.setCellRenderer(_indexColumnRenderer);
                tableColumn.setWidth(120);
                tableColumn.setMinWidth(120);
                tableColumn.setMaxWidth(125);
                tableColumn.setPreferredWidth(122);
            } else {
                tableColumn.setCellRenderer(_dataColumnRenderer);

                tableColumn.setWidth(imageWidth+3);       /* +3 for border room*/
                tableColumn.setMinWidth(imageWidth);
                tableColumn.setMaxWidth(imageWidth + 6);  /*// 2x border*/
                tableColumn.setPreferredWidth(imageWidth + 3); /* +3 for border room*/
            }
        }

        // Passing -1 spreads the width change over all columns under the resize mode set above.
        _table.sizeColumnsToFit(-1);
        _table.revalidate();
        _table.repaint();
    }

    /**
     * Copies the model's current column names into the headers, starting at column 1 so the index
     * column's header stays as it is.
     */
    public void resetColumnLabels() {
        TableColumn tableColumn   = null;
        TableColumnModel cm = _table.getColumnModel();
        // change column names to label times on images
        for (int columnIndex = 1; columnIndex < _dataModel.getColumnCount(); columnIndex++) {
	    tableColumn = cm.getColumn(columnIndex);

            String columnName = _dataModel.getColumnName(columnIndex);
            tableColumn.setHeaderValue(columnName);
        }
    }

    /**
     * Parses the magnification field, sizes the columns and then magnifies the images; unparsable
     * text puts the current factor back into the field.
     */
    class GetMagAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            String magText = _magFactor.getValue();
            try {

                Float f = Float.valueOf(magText);
                _mag_factor = f.floatValue();
                formatColumns();
                _dataModel.magnifyImages(_mag_factor);
            } catch (NumberFormatException err) {
                SimIO.print(" NumberFormatException ");
                _magFactor.setValue(Float.toString(_mag_factor));
            }

            repaint();
        }
    }

    /**
     * Needs a selected cell. Column 0 rescales the row with its dataset's full data range, while
     * an image column uses that entry's own min and max; either way the whole row is scaled, with
     * a null entry passed to the model.
     */
    class RescaleAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            int col = _table.getSelectedColumn();
            if (col < 0) {
                SimIO.beep();
                return;
            }

            int row = _table.getSelectedRow();
            if (row < 0) {
                SimIO.beep();
                return;
            }

            DataSet d = _dataModel.getDataSet(row);
            if (d == null) {
                SimIO.beep();
                return;
            }

            float max;
            float min;

            if (col > 0) {
                DataEntry id = _dataModel.getDataEntryAt(d, col);
                if (id == null) {
                    SimIO.beep();
                    return;
                }
                max = id.max();
                min = id.min();

            } else {
                max = d.getDataMax();
                min = d.getDataMin();
            }

            _dataModel.scaleImages(d, null, row, max, min);

            repaint();
        }
    }

    /**
     * Passes the selected row as it is, which is -1 when nothing is selected.
     */
    class SmoothAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            int row = _table.getSelectedRow();
            _dataModel.toggleSmoothing(row);
            repaint();
        }
    }


    /**
     * A parsed offset goes to the model and the headers are relabelled; unparsable text resets the
     * field to 0 without changing the model's offset.
     */
    class GetOffsetsAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String offsetText = _timeOffset.getValue();
            try {

                Float f = Float.valueOf(offsetText);
                _dataModel.setTimeOffset(f.floatValue());
                resetColumnLabels();
            } catch (NumberFormatException err) {
                SimIO.print(" NumberFormatException ");
                _timeOffset.setValue("0");
            }

            repaint();
        }
    }

    /**
     * Beeps when no row is selected; otherwise the model removes that row's dataset.
     */
    class DeleteDataSetAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int row = _table.getSelectedRow();
            if (row < 0) {
                SimIO.beep();
                return;
            }

            _dataModel.deleteRow(row);

            repaint();
        }
    }




    /**
     * Collects the selected datasets from the node tree into a Vector with capacity and increment
     * 16, then adds each; addDataSet skips any that are not 2D.
     */
    class AddDataSetAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            // Start with a vector of dataSets
            int grow = 16;
            Vector ds = new Vector(grow,grow);
            // Add dataSet(s) in node tree to this vector
            int nSelections = DataSet.getTreeDataSetSelections(ds, -1);

            // A count of zero or less means nothing was selected.
            if (nSelections <= 0) {
                SimIO.beep();
                return;
            }

            // Add all dataSets
            for (int i = 0; i < ds.size(); i++) {
                DataSet d = (DataSet) ds.elementAt(i);
                addDataSet(d);
            }
            repaint();
        }
    }

    class ToggleGrayscaleScaleAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            // Toggles grayscale on the ImageIconJ2D class rather than on one image, and repaints
            // nothing here.
            ImageIconJ2D.toggleGrayscale();
        }
    }


    // ----------------------------------------------------------------------


    class GetTimeStepAction implements ActionListener {
        /**
         * A parsed step goes to the model and the headers are relabelled; unparsable text resets
         * the field to 0 and beeps, leaving the model's step as it was.
         */
        public void actionPerformed(ActionEvent e) {
            String stepText = _timeStep.getValue();
            try {

	        Float f = Float.valueOf(stepText);
                SimIO.print(" Setting timestep: " + f.floatValue());
                _dataModel.setTimeStep(f.floatValue());
                resetColumnLabels();
            } catch (NumberFormatException err) {
                SimIO.print(" NumberFormatException ");
                _timeStep.setValue("0");
            SimIO.beep();
            }
            repaint();
        }
    }



    /**
     * Picks the starting values for the rescale window: the row's existing Scale first, then the
     * selected image's range, then the whole dataset's range.
     */
    class ManualScaleAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            int col = _table.getSelectedColumn();
            if (col < 0) {
                SimIO.beep();
                return;
            }

            int row = _table.getSelectedRow();
            if (row < 0) {
                SimIO.beep();
                return;
            }

            DataSet d = _dataModel.getDataSet(row);
            if (d == null) {
                SimIO.beep();
                return;
            }

            float max;
            float min;
            DataEntry id = null ;
            if (col > 0) {
                id = _dataModel.getDataEntryAt(d, col);
                if (id == null) {
                    SimIO.beep();
                    return;
                }
            }

            Scale scale   = _dataModel.getScale(row);
            if (scale != null) {
                max = scale._max;
                min = scale._min;

            }
            else if (id != null) {
                max = id.max();
                min = id.min();

            } else {
                max = d.getDataMax();
                min = d.getDataMin();
            }

            open_manual_scale_panel( max, min, d, id, row);

        }
    }

    /**
     * Captures the window and the target row when the window opens, but reads the shared max and
     * min fields only when Set is clicked.
     */
    class ManualScaleSetAction implements ActionListener {

        JFrame   _frame;
        DataSet  _d;
        DataEntry _id;
        int _row;
        ManualScaleSetAction(JFrame frame, DataSet d, DataEntry id, int row) {
            _frame = frame;
            _d     = d;
            _id    = id;
            _row   = row;
        }

        public void actionPerformed(ActionEvent e) {
            // Both values must parse before anything is scaled; on failure the window stays open
            // so the user can fix them.
            try {

            String max = _rescaleMax.getValue();
            Float fmax = Float.valueOf(max);

            String min = _rescaleMin.getValue();
            Float fmin = Float.valueOf(min);

            _dataModel.scaleImages(_d , _id, _row, fmax.floatValue(),
                                   fmin.floatValue());

            repaint();
            _frame.setVisible(false);
            _frame.dispose();

            } catch (NumberFormatException ex) {
                SimIO.print(" NumberFormatException in ManualScaleSetAction ");
                SimIO.beep();
            }

        }
    }

    /**
     * Closes the rescale window without changing any scale.
     */
    class ManualScaleCancelAction implements ActionListener {

        JFrame _frame;
        ManualScaleCancelAction(JFrame frame) {
            _frame = frame;
        }

        public void actionPerformed(ActionEvent e) {
            _frame.setVisible(false);
            _frame.dispose();
        }
    }

    /**
     * Each call opens a new window. Swing lets a component have only one parent, so adding the
     * reused max and min fields here takes them out of any earlier rescale window.
     */
    void open_manual_scale_panel(float max, float min, DataSet d, DataEntry id, int row) {

        int infolen = 12;
        JPanel panel = new JPanel(true);
        JFrame frame = new JFrame("Manual ReScale");
        frame.getContentPane().add("Center", panel);
        panel.setLayout(new GridLayout(0,1));

        // window listener that takes no action on closing
        frame.addWindowListener(
          new WindowAdapter() {
            // This handler does nothing, so closing the window only hides it, as a JFrame does by
            // default.
            public void windowClosing(WindowEvent e) {
            }
          }
        );

       // The field is made once and then reused, with its value refreshed on every opening.
       if (_rescaleMax == null)
       _rescaleMax =  AttributeValuePair.New( "Max value:",
                                              true, infolen);
       _rescaleMax.setValue(Float.toString(max));

       panel.add(_rescaleMax);

       if (_rescaleMin == null)
          _rescaleMin =  AttributeValuePair.New("Min value:", true, infolen);
       _rescaleMin.setValue(Float.toString(min));

        panel.add(_rescaleMin);


        JPanel buttonPanel = new JPanel(false);
        buttonPanel.setLayout(new FlowLayout());
        panel.add(buttonPanel);

        JButton aButton = new JButton("Set");
        aButton.addActionListener(new ManualScaleSetAction(frame, d, id, row) );
        buttonPanel.add(aButton);

        aButton = new JButton("Cancel");
        aButton.addActionListener(new ManualScaleCancelAction(frame) );
        buttonPanel.add(aButton);

        frame.pack();
        frame.show();

    }


    /**
     * Only the window made by show is disposed; the component itself is left as it is.
     */
    public void dispose() {

        if (_frame != null) {
            _frame.dispose();
        }
    }

    public void destroy() {

    }

    /**
     * The model decides whether new entries changed the columns; only then are headers relabelled
     * and the table told its data changed. The component repaints in either case.
     */
    public void intervalAdded(ListDataEvent e) {

        if (_dataModel.intervalAdded(e)) {
            resetColumnLabels();
            _dataModel.fireTableDataChanged();
        }
        repaint();
    }

    public void intervalRemoved(ListDataEvent e) {
    }
    public void contentsChanged(ListDataEvent e){}

    /**
     * Calls init before adding this component to the frame, so pack sizes the window from the
     * finished scroll pane and options panel.
     */
    public  JFrame show(String name )     {

        // Create and show a frame for testing.
        _frame = new JFrame(name);

        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // WindowAdapter has no dispose method, so this calls ImageTable.dispose, which
                // disposes _frame.
                dispose();
            }
        };
        _frame.addWindowListener(l);

        init();
        _frame.getContentPane().add(this);

        _frame.setJMenuBar(constructMenuBar());
        _frame.setBackground(Color.lightGray);   // background - behind images

        _frame.pack();
        _frame.setVisible(true);

        return _frame;
    }


    /**
     * Demo with five 150x100 images; the dataset is added before show so the cell size is known
     * when init formats the columns.
     */
    public static void main(String[] args) {

        int width = 150;
        int height = 100;
        int max_images = 5;

        ImageTable imageTable = new ImageTable();

        DataSet ds = DataSet.create2DDemo(max_images,width,height);
        imageTable.addDataSet(ds);
        JFrame frame = imageTable.show("Image Table");

        // Both closing and closed events end the process.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        };
        frame.addWindowListener(l);
    }
}
