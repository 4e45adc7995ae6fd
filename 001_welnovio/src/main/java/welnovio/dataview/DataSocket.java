/*
 * Runs a TCP server that reads simulation data from one remote sender at a time. The data is a
 * stream of one-byte codes, each followed by a fixed layout of fields. init opens the ServerSocket
 * and start runs run() on its own thread. run accepts a connection and feeds each code to
 * processCode, which decodes the fields with readShort, readInt, readFloat and readString and then
 * creates datasets, adds data entries, builds and fills TimeGraph windows, or shuts down. All
 * multi-byte reads follow _byte_format, which code 100 can change partway through the stream.
 * Status and host are shown on a ViewserverControlPanel if one is set, otherwise on this class's
 * own Swing panel.
 */
package welnovio.dataview;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import welnovio.TGraph.TimeGraph;
import welnovio.util.AppletController;
import welnovio.util.AttributeValuePair;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.DisposableListDataListener;
import welnovio.util.SimIO;

/** Implements a server for accepting simulation
 * data from a remote client over a network connection. The client
 * must know the host address and port to which to establish a
 * socket connection.  The data flow is uni-directional from the
 * remote client (sender) to the server, which reads byte codes
 * followed by their data packets from the connection.
 */
public class DataSocket implements Runnable, AppletController { 
  /**
   * When true, readBytesIntoBuffer prints the first 20 bytes of each buffer it fills.
   */
  boolean _debug = false;
  // ********** Instance variables ***********//
  protected static final int _maxNViewers = 70;
  protected ServerSocket _data_server;
  protected Socket _socket;
  protected Thread _dsThread;
  protected DataInputStream _istream;
  protected AttributeValuePair _inet_addr, _status;
  protected OutputStream _ostream;
  /**
   * Scratch buffer for readString; resizeBuffer only ever grows it, and each string read
   * overwrites it from the start.
   */
  protected byte[] _byte_buffer = new byte[1000];  
  /**
   * Holds raw byte values (0..255) read one at a time by readBytesIntoIntBuffer, which readShort
   * and readInt then assemble.
   */
  protected static int[] _tmp_buff = new int[8];
  /**
   * Filled by code 6 and then handed to the graph by setGraphDataFromBuffer, so the two steps must
   * run back to back.
   */
  protected float[] _float_buffer = new float[10];
  protected float[] _p2_array; // for creating floats out of shorts
  protected float[] _scale = new float[2];
  protected float _time;
  protected int _p2_array_offset;
  /**
   * Byte order and float encoding for all later reads: above 0 means big-endian shorts and ints, 0
   * or below means little-endian; below 2 means floats arrive as a mantissa/exponent short pair, 2
   * or more means IEEE bits. For example, the default 1 gives big-endian with short pairs.
   */
  protected byte _byte_format = 1;
  protected Vector _viewers = new Vector(_maxNViewers,10);
  protected Vector _graphs = new Vector(_maxNViewers,10);
  protected int _port;
  protected ViewserverControlPanel _view_control;
  protected JFrame _control_panel_frame;
  /**
   * run's outer loop keeps listening while _server_open holds, and its inner loop reads codes
   * while _socket_open holds; closeSocket, closeServer and stop clear them.
   */
  protected boolean _socket_open, _server_open;
  protected boolean _use_control_panel = false;

  static final private byte BYTES = 0x01;
  static final private byte SHORTS = 0x02;
  static final private byte INTS = 0x03;
  static final private byte FLOATS = 0x04;

  // ********** Constructor(s) ***********//
  /**
   * Create a DataSocket object on a specified port.
   */ 
  public DataSocket(int port) {
    _port = port;
    // setSize pads with nulls, so elementAt on any index below 70 returns null for an empty slot
    // instead of throwing.
    _viewers.setSize(_maxNViewers);
    _graphs.setSize(_maxNViewers);
    /* Table of powers of two starting at 2^-30, indexed by
       exponent plus offset */
    _p2_array_offset = 30; // use this to offset idexes
    // With offset 30 and size 50, slot i holds 2^(i-30), covering 2^-30 through 2^19.
    initialize_p2_array(50);
  }

  /**
   * Set this before a connection arrives: while it is non-null, set_status and set_inet_addr
   * report to it, and run does not exit the JVM when it ends. Always returns 0.
   */
  public int setViewserverControlPanel(ViewserverControlPanel net_control) {
    _view_control = net_control;
    return 0;
  }
  // ********** Instance methods ***********//
  /** Create a ServerSocket with the port given in the constructor.
      If the attempt to open a ServerSocket at the specified port
      fails, try successively increased ports, starting at the
      specified port, for up to 50 attempts.
  @return true if successful, else false.
  */
  public boolean init() {
    // cnt++ < 50 allows 50 tries, on ports _port through _port+49. On success _port keeps the port
    // that opened, so getPort reports it; for example, if 10776 is busy the server listens on
    // 10777.
    int cnt = 0;
    if ( _use_control_panel )
      open_control_panel(); // do this before attempting to init Socket

    while( cnt++ < 50 ) {
      try {
	_data_server = new ServerSocket(_port);  
	SimIO.print("Starting socket listener on port " +_port);
	_server_open = true;
	return true;
      } catch (IOException ioex) {
	SimIO.print("Problem opening socket listener on port " + _port + " : "
		    + ioex.getMessage());
	_server_open = false;
	_port++;
	continue;
      }
    }
    return false;
  }
   
  void open_control_panel() {
    int infolen = 12;
    JPanel panel = new JPanel( true );
    JFrame frame = new JFrame("Socket Control Panel");
    frame.getContentPane().add( "Center", panel );
    panel.setLayout( new GridLayout(0,1) );
    
    // Closing the window closes the connection and the server, then ends the whole JVM.
    frame.addWindowListener (new WindowAdapter () {
	public void windowClosing (WindowEvent e) {
	  try {
	    shutdown(); 
	  } catch( IOException ioex ) 
	    { SimIO.print(ioex.toString()); }
	  System.exit (0);
	}
      });

    _inet_addr = AttributeValuePair.New( "host:", false, infolen );     
    panel.add( _inet_addr );

    AttributeValuePair port = AttributeValuePair.New( "port:", false, infolen );
    port.setValue( java.lang.Integer.toString(_port) );
    panel.add( port );

    _status = AttributeValuePair.New( "status:", false, infolen );
    panel.add( _status );
    
    JButton aButton;
    ShutdownAction shutdownAction;
    aButton = new JButton( "shutdown" ); 
    shutdownAction = new ShutdownAction(); 
    aButton.addActionListener( shutdownAction );
    panel.add( aButton );
    
    frame.pack();
    // Called once the fields exist; before any connection this shows " (no connection) ".
    set_inet_addr();
    frame.show();
    _control_panel_frame = frame;
  }

  /**
   * The shutdown button does the same as closing the window: close both sockets, then exit.
   */
  class ShutdownAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      try {
	shutdown(); 
      } catch( IOException ioex ) 
	{ SimIO.print(ioex.toString()); }
      System.exit (0);
    }
  }

  /**
   * When there is no view control and the panel was never opened, _status and the frame are null;
   * the NullPointerException is caught, so the status is simply not shown.
   */
  void set_status( String status ) {
    if( _view_control != null ) 
      _view_control.set_status( status );
    else
      try {
	_status.setValue( status );
	_control_panel_frame.repaint();
      } catch( NullPointerException err ) {}      
  }

  void set_inet_addr() {
    String s = getInetAddress();
    SimIO.print(" Setting INet addr to " + s);
    if( _view_control != null )
      _view_control.set_inet_addr( s );
    else
      try {
	_inet_addr.setValue( s );
	_control_panel_frame.repaint();
      } catch( NullPointerException err) {}
  }
  
  /**
   * Gives the peer address of the current connection, or a placeholder string while none is open.
   */
  public String getInetAddress() {
    try {
      if ( _socket_open ) {
	InetAddress addr = _socket.getInetAddress();
	return addr.toString();
      } else {
	return " (no connection) ";
      }
    } catch ( NullPointerException err ) {
      return " (error) ";
    }
  }
  
  public int getPort() {
    return _port;
  }

  /**
   * Loop per connection: accept, then read codes until processCode returns negative, then listen
   * again if the server is still open. Any IOException from the reads ends the outer loop, and
   * with it the server thread; this includes an EOFException from a read timeout.
   */
  public void run()  {
    while( _server_open ) {
      SimIO.print("Listening...");
      set_status( "Listening..." );
      try {
	_socket = _data_server.accept();
	_istream = new DataInputStream( _socket.getInputStream() );
	_ostream = _socket.getOutputStream();
	_socket_open = true;
	set_inet_addr();
      } catch (IOException ioex) {
	SimIO.print("Problem getting socket connection: "+ioex.getMessage());
	_socket_open = false;
      }
      SimIO.print("Got connection on port "+_port);
      set_status( "Connected");
      try {
	while ( _socket_open  ) {
	  int dv;
	  do { 
	    // read returns -1 at end of stream; processCode treats -1 as the peer closing and returns
	    // negative, which ends this do-loop.
	    dv = _istream.read();
	  } while ( processCode( dv ) >= 0 );
	  // After code -1 or 101, _socket_open is already false, so this pause is followed by leaving
	  // the inner loop.
	  try { Thread.sleep(100); }
	  catch (InterruptedException ex) {}
	}
      } catch (IOException ioex) {
	SimIO.print("Problem reading socket input stream: "
		    + ioex.getMessage());
	break;
      }
    }
    set_status( "Server Shutdown" );
    // the viewserver panel's Disconnect keeps the panel; the socket alone ends the program
    if ( _view_control == null ) System.exit(0);
  }

  /**
   * The flag check makes repeated calls no-ops, so shutdown after a peer close does not close the
   * stream twice.
   */
  public void closeSocket() throws IOException {
    if ( _socket_open ) {
      _socket_open = false;
      _istream.close();
      _socket.close();
      set_inet_addr();
    }
  }

  /**
   * If run is blocked in accept, closing the ServerSocket makes accept throw, which ends run's
   * loop.
   */
  public void closeServer() throws IOException {
    if ( _server_open ) {
      _server_open = false;
      try {
	_data_server.close();
      } catch (NullPointerException err) {}
      _data_server = null;
    }
  }

  public void start() {
    _dsThread = new Thread(this);
    _dsThread.start();
  }

  /**
   * Only clears the flags; a thread blocked in accept or read notices them only after that call
   * returns.
   */
  public void stop() {
    _socket_open = _server_open = false;
  }

  public void shutdown() throws IOException {
    closeSocket();
    closeServer();
  }
  
  public void initSimulation(String proj_name, String model_name,
			     String proj_path) {
    SimIO.print("Initializing simulation, project: " + proj_name +
		",  Model: " + model_name +
		",  projpath: " + proj_path);
    DataSet.initSimulation(proj_name, model_name, proj_path);
  }

  /**
   * @param byteCode
   * @return 1: code processed, keep reading; -1: socket closed or server shut down
   */
  public int processCode(int byteCode) throws IOException {
    // Codes not matched below consume only their code byte and return 1, so reading continues with
    // the next byte.
    int rv = 1;
    SimIO.print(" Processing byteCode: " + Integer.toString(byteCode));
    switch(byteCode) {
    case -1:
      closeSocket();
      rv = -1;
      break;
    case 8:
    case 9:
    case 10:
    case 11: {
      // Dataset header: shorts for index, name length and category length; bytes for dims, adim,
      // format and region-map flag; ints for L0, L1 and L2; then the two strings.
      int dsetIndex = readShort();
      int namelen = readShort();
      int catslen = readShort();
      byte dims = readByte();
      byte adim = readByte();
      byte format = readByte();
      byte hasRegionMap = readByte();
      int L0, L1, L2;
      L0 = readInt();
      L1 = readInt();
      L2 = readInt();
      String name, cats;
      name = readString(namelen);
      cats = readString(catslen);
      int map_size = L0*L1;
      byte[] region_map = null;
      if ( hasRegionMap > 0 ) {
	// The product is taken in long so that overflow is caught: for example, L0=100 and L1=200 give
	// 20000 bytes, while a negative product or one over Integer.MAX_VALUE throws an IOException.
	map_size = checkSize((long) L0 * (long) L1);
	// the map grows as its bytes arrive: a size that is not sent takes no memory
	region_map = _istream.readNBytes(map_size);
	if ( region_map.length < map_size )
	  throw new EOFException("Incomplete region map: got " + region_map.length
				 + " of " + map_size);
      }
      // codes 11..8 map to modes 0..3
      byte mode = (byte) (11 - byteCode);
      createDataset(dsetIndex, L0, L1, L2, dims, adim,
		    name, cats, region_map, format, mode);
      break;
    }
    case 12: {
      // Entry layout: format byte, index short, info length short, buffer length int, info text,
      // four floats (max, min, time, dt), then that many shorts.
      byte format = readByte();
      int dsetIndex = readShort();
      int info_size = readShort();
      int buff_size = checkSize(readInt());
      // An info length of 0 or less gives " " instead of reading any text.
      String info = (info_size > 0) ?
	readString(info_size) :
	" ";
      float max = readFloat();
      float min = readFloat();
      float time = readFloat();
      float dt = readFloat();
      short[] buffer = new short[buff_size];
      for( int i = 0; i < buff_size; i++ )
	buffer[i] = readShort();
      addDataEntry(dsetIndex, buffer, buff_size, info,
		   max, min, time, dt, format);
      break;
    }
    case 4: {
      // Graph layout: ints t0 and tf, floats dt, ymin and ymax, then bytes for units, name length,
      // graph index and overwrite flag, then the name. The graph index is signed, so values above
      // 127 arrive negative and createGraph rejects them.
      int t0 = readInt();
      int tf = readInt();
      float dt = readFloat();
      float ymin = readFloat();
      float ymax = readFloat();
      byte units = readByte();
      byte namelen = readByte();
      byte dsetIndex = readByte();
      byte overwrite = readByte();
      String name;
      name = readString(namelen);
      createGraph(t0, tf, dt, ymin, ymax, name, dsetIndex, units,
		  (overwrite!=0));
      break;
    }
    case 5: {
      byte namelen = readByte();
      String color;
      // The color is always a fixed five-byte field; trim strips padding, so "red  " becomes
      // "red".
      color = readString(5).trim();
      byte graph_index = readByte();
      byte component_index = readByte();
      String name;
      name = readString(namelen);
      addGraphComponent(graph_index, component_index, color, name);
      break;
    }
    case 6: {
      byte graph_index = readByte();
      byte component_index = readByte();
      int start_index = readInt();
      // npoints comes from a signed int; a negative count throws here before the buffer is
      // resized.
      int npoints = checkSize(readInt());
      resizeFloatBuffer (npoints);
      for(int i = 0; i < npoints; i++)
	_float_buffer[i] = readFloat();
      setGraphDataFromBuffer(graph_index, component_index, start_index,
			     npoints);
      break;
    }
    case 13: {
      byte namelen = readByte();
      // Three strings, each with a one-byte length in front; a length of 0 gives null.
      String proj_name = readString(namelen);
      namelen = readByte();
      String model_name = readString(namelen);
      namelen = readByte();
      String proj_path = readString(namelen);
      initSimulation(proj_name, model_name, proj_path);
      break;
    }
    case 100: {
      byte bf = readByte();
      // Applies to every multi-byte value read after this code, including floats.
      _byte_format = bf;
      break;
    }
    case 101: {
      // Closes both sockets, so run's outer loop ends after this returns.
      shutdown();
      rv = -1;
      break;
    }
    } // end switch(byteCode)
    return rv;
  }
   
  public int readBytesIntoBuffer(byte[] buffer, int num_bytes, int timeout) 
    throws IOException
  {
    // Returns the count actually read, which is less than num_bytes only after a timeout.
    int bytes_read = 0, cnt = 0;
    do {
      // read returns -1 at end of stream; only positive counts are added.
      int new_bytes =  _istream.read(buffer, bytes_read, num_bytes - bytes_read);
      if( new_bytes > 0 ) bytes_read += new_bytes;
      if( bytes_read == num_bytes )
	break;
      try { Thread.sleep(1000); } 
      catch (InterruptedException ex) { }
      // cnt is checked after each one-second sleep, so a timeout of 100 gives up after 101 waits,
      // about 101 seconds.
      if( cnt++ == timeout  ) {
	SimIO.print("Timeout in readBytesIntoBuffer:" );
	SimIO.print("Incomplete buffer: got " + bytes_read 
		    + " of " +num_bytes );
	break;
      }
    } while( true );     
    
    if ( _debug ) {
      System.out.println("\n readBytesIntoBuffer dump: " );
      // The dump assumes the buffer has at least 20 bytes, which holds for _byte_buffer because it
      // starts at 1000 and only grows.
      for ( int i = 0; i < 20; i++ )
	System.out.print( " " + buffer[i] );
    }
    return bytes_read;
  }

  public int readBytesIntoIntBuffer(int[] buffer, int num_bytes, int timeout)
    throws IOException
  {
    int val, i;
    // Reads one byte at a time. After end of stream, read keeps returning -1, so a closed peer
    // costs up to timeout one-second retries before the short count is returned.
    for( i = 0; i < num_bytes; i++ ) {
      val = _istream.read();
      if ( val < 0 ) {
	int cnt = 0;
	do {
	  // A negative timeout never breaks and waits without limit; with 100, it retries 100 times.
	  if( cnt++ >= timeout && timeout >= 0 )
	    break;
	  try { Thread.sleep(1000); } 
	  catch (InterruptedException ex) { }
	  val = _istream.read();
	} while ( val < 0 );
	if ( val < 0 ) break; // timed out: the count tells the caller
      }
      buffer[i] = val;
    }
    return i;
    }

  public void createDataset(int dsetIndex, int L0, int L1, int L2,
			    byte dims, byte adim, String name, String cats, 
			    byte[] region_map, byte format, byte mode)
  {
    DataSet.create(dsetIndex, L0, L1, L2, dims, adim, name, cats,
		   region_map, format, mode);
  }
    
  public void addDataEntry(int dsetIndex, short[] data, int buff_size,
			   String info, float max, float min, float time, 
			   float dt, byte format)
  {
    DataEntry de;
    // The entry is stored only if the dataset exists and setDataSize accepts buff_size.
    DataSet ds = DataSet.getDataSet(dsetIndex);
    if( ds == null ) {
      SimIO.print("Attempt to add data to null dataset: " + info
                      + ", index = " + dsetIndex );
    } else if ( ds.setDataSize(buff_size) ) {
      de = new DataEntry(data, info, max, min, time, dt);
      de.setFormat(format);
      ds.addEntry(de);
      SimIO.print("Adding entry to dataSet " + ds.toString()
		  + ", bounds(" + min + "," + max + "), ( index = "
		  + dsetIndex + " ), ( size = " + buff_size
		  + " ), ( format = " + format
		  + " ): " + info
		  + ", ival[0] = " + data[0] 
		  + ", fval[0] = " + de.getValue(0) );
      test_data_entry( data, info );
    } else {
      SimIO.print("Inconsistent or Illegal DataEntry size:" + ds.toString() 
		  + ", size = " + buff_size + ", format = " + format
                  + ", index = " + dsetIndex );
    }
    // Datasets whose browse() value is 1 or 2 are also passed to the view control, whether or not
    // the entry was stored.
    if ( (_view_control != null) && (ds != null) && (ds.browse() > 0) 
	 && (ds.browse() < 3) ) {
      _view_control.browse( ds );
      SimIO.print( "Add browse data entry " + dsetIndex + ", " + info
		   + ":  val = " + data[0] );
    }
  }

  /**
   * Logs the unsigned range of the raw shorts and the last value. The -1 starting values mean
   * "unset" for min and max, so an empty array prints -1 for both and -999 for ival.
   */
  void test_data_entry( short[] data, String info )
  {
    int max = -1;
    int min = -1;
    int max_uns_short = 65536; // (two to the 16)
    int ival = -999;
    for( int i = 0; i < data.length; i++ ) {
      short raster_val = data[i];
      if ( raster_val < 0 )
	ival = max_uns_short + (int)raster_val; // same as (max_uns_short - (int) -raster_val)
      else
	ival = (int) raster_val;
      if ( min < 0 || ival < min )
	min = ival;
      if ( max < 0 || ival > max )
	max = ival;
    }
    SimIO.print( "Got data entry " + info + ":  max = " + max + " , min = " + min
		 + ", ival = " + ival );
  }

  public void createGraph(int t0, int tf, float dt, float ymin, float ymax, 
			  String name, byte index, byte units,
			  boolean overwrite) 
   {
     if ( index < 0 ) {
       SimIO.print("Warning: Can't create graph: Illegal index " + index);
       return;
     }
     // Slots past the vector size count as empty, just like null slots.
     TimeGraph tg = ( index < _graphs.size() ) ?
       (TimeGraph) _graphs.elementAt(index) : null;
     // With overwrite, an existing graph is disposed and rebuilt; without it, the existing graph
     // is enlarged to the new range.
     if ( tg != null && overwrite ) {
       tg.dispose();
       tg = null;
     } 

     if ( tg == null ) {
       tg = new TimeGraph(t0, tf, dt, ymin, ymax, units, this);
       if( index >= _graphs.size() )
	 _graphs.setSize(index+16);
       _graphs.setElementAt( tg, index );
       SimIO.print("Created Graph " + name + ", index = " + index);
     } else {
       tg.Enlarge(t0, tf, dt, ymin, ymax, units);
     }
     tg.show(name);
   }

  public void addGraphComponent(int graph_index, int component_index, 
				String color, String name)
   {
     // Negative or out-of-range indexes and empty slots only log a warning.
     TimeGraph tg = ( graph_index >= 0 && graph_index < _graphs.size() ) ?
       (TimeGraph) _graphs.elementAt(graph_index) : null;
     if ( tg == null ) {
       SimIO.print("Warning; Can't create graph component: Unavailable Graph.");
       return;
     }
     tg.addComponent( component_index, color, name );
   }

  public void setGraphDataFromBuffer(int graph_index, int component_index, 
				     int start_index, int npoints)
   {
     TimeGraph tg = ( graph_index >= 0 && graph_index < _graphs.size() ) ?
       (TimeGraph) _graphs.elementAt(graph_index) : null;
     if ( tg == null ) {
       SimIO.print("Warning: Attempt to send data to unavailable Graph.");
       return;
     }
     // Passes the shared buffer filled by the code-6 reads just before this call; only the first
     // npoints values are meant.
     tg.setDataValues( component_index, start_index, npoints, _float_buffer );
   }

   public static void main(String[] args) {
     // Used when no argument is given or the argument does not parse, after the message is
     // printed.
     int port = 10776;
     if ( args.length == 0 ) {
       SimIO.print("Usage: welnovio.dataview.DataSocket <port>");
     } else {
       try {
	 port = Integer.parseInt( args[0] );
       } catch (NumberFormatException ex) {
	 SimIO.print("Port argument must be an integer.");
       }
     }
     DataSocket mv = new DataSocket(port);
     if ( mv.init() )
       mv.start();
   }

   /**
    * Grows only, and does not keep the old contents, so it is only called before the buffer is
    * refilled.
    */
   private final void resizeBuffer(int size) {
     if (_byte_buffer.length < size) {
       _byte_buffer = new byte[size];
     }
   }

   private final void resizeFloatBuffer(int size) {
     if (_float_buffer.length < size) {
       _float_buffer = new float[size];
     }
   }

  /**
   * Rejects negative sizes and sizes above Integer.MAX_VALUE with an IOException, which ends run's
   * loop.
   */
  private static int checkSize(long size) throws IOException {
    if (size < 0 || size > Integer.MAX_VALUE)
      throw new IOException("Invalid data size received: " + size);
    return (int) size;
  }

  private final String readString(int size) throws IOException {
    // A length of 0 gives null, not an empty string; a negative length throws in checkSize.
    if (size == 0) return null;
    checkSize(size);
    resizeBuffer(size);
    readBytesIntoBuffer(_byte_buffer, size, 100);
    // The bytes are decoded with the platform default charset.
    return new String(_byte_buffer, 0, size);
  }

    public final void printBytes(byte val)
     {
       // Prints the low 8 bits, most significant first, one print call per bit: 5 gives 00000101.
       for (int i = 7; i >= 0; i--)
	 if (((val >> i) & 0x01) == 1) SimIO.print("1");
	 else SimIO.print("0");
     }    

    public final void printBytes(int val)
     {
       for (int i = 7; i >= 0; i--)
	 if (((val >> i) & 0x01) == 1) SimIO.print("1");
	 else SimIO.print("0");
     }

  public final short readShort() throws IOException {
    // The timeout is 100 one-second retries per byte.
    int br = readBytesIntoIntBuffer(_tmp_buff, 2, 100);
	if ( br < 2 ) {
	  throw new EOFException("Timed out waiting for data send");
	}
    // Big-endian example: bytes 0x12, 0x34 give 0x1234 = 4660. Little-endian reads the same bytes
    // as 0x3412. The cast to short makes 0xFF, 0xFE give -2.
    if (_byte_format > 0) return (short)((_tmp_buff[0] << 8) + (_tmp_buff[1] << 0));
    else return (short)((_tmp_buff[1] << 8) + (_tmp_buff[0] << 0));
  }

  public final int readInt() throws IOException{
      int br = readBytesIntoIntBuffer(_tmp_buff, 4, 100);
	if ( br < 4 ) throw new EOFException("Timed out waiting for data send");
    // Big-endian example: bytes 0x00, 0x00, 0x01, 0x02 give 258.
    if (_byte_format > 0) return ((_tmp_buff[0] << 24) + (_tmp_buff[1] << 16) 
				  + (_tmp_buff[2] << 8) + (_tmp_buff[3] << 0));
    else return ((_tmp_buff[3] << 24) + (_tmp_buff[2] << 16)
		 + (_tmp_buff[1] << 8) + (_tmp_buff[0] << 0));
  }

  /**
   * Starts at 2^-offset and doubles for each slot, so _p2_array_offset must be set before this is
   * called.
   */
  private void initialize_p2_array( int size ) {
    _p2_array = new float[ size ];
    float val = (float) Math.pow(2, -_p2_array_offset ); 
    for( int i = 0; i< size; i++ ) {
      _p2_array[i] = val;
      val = (float) (val * 2.0);
    }
      
  }

  public final float readFloat() throws IOException {
    float rv;
    if ( _byte_format  < 2 ) {
      // mantissa and power-of-two exponent sent as two shorts
      short s0 = readShort();
      short s1 = readShort();
      try {
	rv = s0 * _p2_array[ s1 + _p2_array_offset ];
      } catch ( ArrayIndexOutOfBoundsException ex ) {
	// Exponents outside the table, below -30 or above 19, are computed directly.
	rv = (float) (s0 * Math.pow( 2, s1 ) );
      }
    } else {
      // Here _byte_format is 2 or more, so readInt reads big-endian: bytes 3F 80 00 00 give 1.0f.
      rv = Float.intBitsToFloat( readInt() ); // convert from integer bits
                                              // (retaining the same bit pattern)
    }
    return rv;
  }

  public final byte readByte() throws IOException{
    // Reads a signed byte with no timeout; DataInputStream throws EOFException at end of stream.
    return _istream.readByte();
  }

  public final void writeByte(byte b) throws IOException {
    // Only valid while a connection is open, because run sets _ostream when it accepts one.
    _ostream.write(b);
  }
  /**
   * when a created frame is closing 
   */
  public void notifyDisposed(Frame frame) {
  }
  
  /**
     when a created frame is closing (i.e., hidden, so it can again be shown)
   */
  public void notifyHidden(Frame frame) {
  }

  /** 
   * when a created frame is closing and should be destroyed
   */
  public void notifyDestroyed(DisposableListDataListener app) {
    // The viewer list is searched first and then the graphs; the slot is set to null rather than
    // removed, so other indexes keep their places.
    int index = _viewers.indexOf( app );
    if ( index >= 0 ) {
      if ( index >= _viewers.size() )
	_viewers.setSize( index+16 );
      _viewers.setElementAt( null, index );
      SimIO.print("Removed viewer at index " + index);
    } else {
       index = _graphs.indexOf( app );
      if ( index >= 0 ) {
	_graphs.setElementAt( null, index );
	SimIO.print("Removed Graph at index " + index);
      }
    }
     
  }
   
}
