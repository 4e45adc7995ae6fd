package welnovio.dataview;

import java.applet.Applet;
import java.awt.Frame;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import welnovio.TGraph.TimeGraph;
import welnovio.util.AppContainer;
import welnovio.util.AppletController;
import welnovio.util.SimIO;

public class DataSocket
implements Runnable, AppletController
{

  // max number of viewers allowed
  protected static final int _maxNViewers = 70;
  
  protected ServerSocket _data_server;
  protected Socket _socket;

  // thread to run this application
  protected Thread _dsThread;

  // input and output streams for sending data between the client and server
  protected DataInputStream _istream;
  protected OutputStream _ostream;
  
  // communication buffers
  protected byte[] _byte_buffer = new byte [1000];
  protected static int[] _tmp_buff = new int[8];
  protected float[] _float_buffer = new float [10];
  protected float[] _p2_array;
  protected float[] _scale = new float [2];
  protected float _time;
  protected int _p2_array_offset;

  // switch to keep track of byte format: 0 = little-endian, > 0 = big-endian;
  // < 2 = floats sent as integer pairs, >= 2 = floats sent as raw bits
  protected byte _byte_format = 1;

  // vector of all viewers connected to this instance
  protected Vector _viewers = new Vector (_maxNViewers, 10);
  protected Vector _graphs = new Vector (_maxNViewers, 10);
  protected int _port;

  protected boolean _socket_open;
  protected boolean _server_open;

  private static final byte BYTES = 1;
  private static final byte SHORTS = 2;
  private static final byte INTS = 3;
  private static final byte FLOATS = 4;

  public DataSocket(int port) {
    _port = port;
    _viewers.setSize(_maxNViewers);
    _graphs.setSize(_maxNViewers);

    // create an array of powers of 2 for reading floats
    // sent as an integer pair (mantissa, exponent):
    // entry k holds 2^(k - offset), so exponents -30 to 19 are covered
    _p2_array_offset = 30;
    initialize_p2_array(50);
  }

  public void add2DAnimatorDataArray (byte index, Object data, int data_size,
				      String info, float[] scale,
				      float time) {
    // add an image to the animation

    // find the correct animation
    AnimationViewer mv = (index >= 0 && index < _viewers.size()) ?
      (AnimationViewer) _viewers.elementAt(index) : null;
    
    if (mv == null) {
      // an animator is not found
      SimIO.print("Warning: Attempt to send data to unavailable Animator.");
      return;
    }

    // add the new data to the animation
    mv.CreateImage(data, info, scale, time);
    
    SimIO.print("Added data array to Animator " + index + 
		" size = " + data_size + " info = " + info);
  }

  public void add3DAnimatorDataArray (byte index, float[] data, int data_size, 
				      String info, byte autoscale) {
    // create and add an image to the 3D animation 
  }

  public void addGraphComponent(int graph_index, int component_index, 
            String color, String title) {
    TimeGraph tg = (graph_index >= 0 && graph_index < _graphs.size()) ?
      (TimeGraph) _graphs.elementAt(graph_index) : null;
    if (tg == null) {
      // porbably should create an alert window here ...
      SimIO.print("Warning; Can't create graph component: Unavailable Graph.");
      return;
    }

    // add the component
    tg.addComponent(component_index, color, title);
  }

  public void closeServer() throws IOException {
  	Thread t = Thread.currentThread();
  	SimIO.print("Closing server on " + t);
    _data_server.close();    
    _server_open = false;    
  }

  public void closeSocket() throws IOException {
    Thread t = Thread.currentThread();
    SimIO.print("Closing socket on " + t);
    _istream.close();
    _socket.close();
    _socket_open = false;
  }

  public final int countActiveApps () {
    // count the viewers in use
    int cnt = 0;
    for (int i=0; i<_maxNViewers; i++) {
      if (_graphs.elementAt(i) != null) cnt++;
      if (_viewers.elementAt(i) != null) cnt++;
    }
    return cnt;
  }

  public void create2DAnimator(int width, int height, int dataType,
			       String name, byte index,
			       byte[] region_map) {
    if (index < 0 || index >= _viewers.size()) {
      SimIO.print("Warning: Can't create Animator: Illegal index " + index);
      return;
    }
    // create a 2D animation from the AnimationViewer class
    AnimationViewer mv = new AnimationViewer (width, height,
					      dataType, name,
					      region_map);

    // add mv to the viewers vector
    _viewers.setElementAt(mv, index);

    // print notice
    SimIO.print("Created 2D Animator " + name + ", index = " + index);
  }

  public void create3DAnimator(int width, int height, int max_images,
			       String name, byte index,
			       byte[] region_map) {
    // cannot create a 3D animator from this (as yet) version of the AnimationViewer
  }

  public void createGraph (int t0, int tf, float dt, 
			   float ymin, float ymax,
			   String name, byte index, byte units) {
    if (index < 0 || index >= _graphs.size()) {
      SimIO.print("Warning: Can't create graph: Illegal index " + index);
      return;
    }
    // create a graph / strip chart
    TimeGraph tg = (TimeGraph) _graphs.elementAt(index);
    if (tg == null) {
      // create a new graph
      tg = new TimeGraph(t0, tf, dt, ymin, ymax, units, this);
      AppContainer ac = new AppContainer(name, tg, this);

      // show this applet
      ac.setVisible(true);

      // add tg to the graphs vector
      _graphs.setElementAt(tg, index);

      // print notice
      SimIO.print("Created Graph " + name + ", index = " + index);
    }
    else {
      // resize the existing graph
      tg.Enlarge(t0, tf, dt, ymin, ymax, units);
    }    
  }

  public final int destroyAll() {
    // destroy all instances of Animator and Graph components
    // and return the count	

    // count the viewers use
    int cnt = 0;
    Applet app;
    for (int i=0; i<_maxNViewers; i++) {
      app = (Applet) _graphs.elementAt(i);
      if (app != null) {
	app.stop();
	app.destroy();
	_graphs.setElementAt(null, i);
	cnt++;
      }
      app = (Applet) _viewers.elementAt(i);
      if (app != null) {
	app.stop();
	app.destroy();
	_viewers.setElementAt(null, i);
	cnt++;
      }
    }
    return cnt;
  }

  public boolean init() {
    try {
      _data_server = new ServerSocket(_port);
      SimIO.print("Starting socket listener on port " + _port);
      _server_open = true;
      return true;
    }
    catch (IOException ioex) {
      SimIO.print("Problem opening socket listener: " + ioex.getMessage());
      return false;
    }
  }

  private void initialize_p2_array (int size) {
    _p2_array = new float[size];
    float val = (float) Math.pow(2, - _p2_array_offset);
    for (int i=0; i<size; i++) {
      _p2_array[i] = val;
      val = (float) (val * 2.0);
    }
  }

  public static void main(String argv[]) {
    int port = 10776;

    if (argv.length == 0) {
      SimIO.print("Usage: welnovio.dataview.DataSocket <port>");  // don't i18n
    }
    else {
      try {
        port = Integer.parseInt(argv[0]);
      }
      catch (NumberFormatException e) {
        SimIO.print("Port argument must be an integer.");  // don't i18n
      }
    }

    DataSocket mv = new DataSocket(port);

    if (mv.init()) {
      mv.start();
    }
  }

  public void notifyDestroyed(Applet applet) {
    int index = _viewers.indexOf(applet);
    if (index >= 0) {
      _viewers.setElementAt(null, index);
    }
    else {
      index = _graphs.indexOf(applet);
      if (index >= 0) {
        _graphs.setElementAt(null, index);
      }
    }
  }
  
  public void notifyDisposed(Frame frame) {
  } 
  
  public void notifyHidden (Frame frame) {
  } 

  public final void printBytes (byte val) {
    for (int i=7; i>=0; i--) {
      if (((val >> i) & 1) == 1) SimIO.print("1");
      else SimIO.print("0");
    }
  }
  
  public final void printBytes (int val) {
    for (int i=7; i>=0; i--) {
      if (((val >> i) & 1) == 1) SimIO.print("1");
      else SimIO.print("0");
    }
  }

  public int processCode(int byteCode)
  throws IOException {
    int rv = 1;  // processed / data available

    // process a command from a remote client
    SimIO.print(" Processing byteCode: " + Integer.toString(byteCode));

    switch (byteCode) {
      case (100) : {

        // determine byte format:
        byte bf = readByte();
        if (bf > 0) {
          byte rb = 0;
          _byte_format = SHORTS;

          // test bige endian -- check both integers and floats
          int itest = readInt();
          float ftest = readFloat();
          if (itest == -12345 && ftest == -12345) rb = 1;
          else _byte_format = BYTES;

          writeByte(rb);
          _istream = new DataInputStream(_socket.getInputStream());

        }
        else {
          _byte_format = bf;
        }
      } break;
      case (2) : {
        // start a new animation
        int width = readInt();
        int height = readInt();
        /* byte dtype = */ readByte();
        byte namelen = readByte();
        byte dsetIndex = readByte();
        String name = readString(namelen);

        int map_size = checkArea(width, height);
        // the map grows as its bytes arrive: a size that is not sent takes no memory
        byte[] region_map = _istream.readNBytes(map_size);
        if (region_map.length < map_size)
          throw new EOFException("Incomplete region map: got " + region_map.length + " of " + map_size);

        // create the new animator
        int dType = 1;
        create2DAnimator(width, height, dType, name, dsetIndex, region_map);
      } break;
      case (3) : {
        // add a 2D data array to animation
        byte index = readByte();
        int buff_size = checkSize(readInt());
        int info_size = readByte();
        String info = readString(info_size);
        _scale[0] = readFloat();
        _scale[1] = readFloat();
        _time = readFloat();

        short[] buffer = new short [buff_size];
        for (int i=0; i<buff_size; i++) buffer[i] = readShort();

        add2DAnimatorDataArray(index, buffer, buff_size, info, _scale, _time);

      } break;
      case (4) : {

        // create a graph object
        int t0 = readInt();
        int tf = readInt();
        float dt = readFloat();
        float ymin = readFloat(); 
        float ymax = readFloat();
        byte units = readByte();
        byte namelen = readByte();
        byte dsetIndex = readByte();
        String name = readString(namelen);

        // create the new graph
        createGraph(t0, tf, dt, ymin, ymax, name, dsetIndex, units);
      } break;
      case (5) : {
        // add a component to a graph
        byte namelen = readByte();
        String color = readString(5);
        byte graph_index = readByte();  
        byte component_index = readByte();
        String title = readString(namelen);
        addGraphComponent(graph_index, component_index, color, title);
      } break;
      case (6) : {
        // set the data values in a graph
        byte graph_index = readByte();  
        byte component_index = readByte();
        int start_index = readInt();
        int npoints = checkSize(readInt());

        resizeFloatBuffer(npoints);
        int i;
        for (i=0; i<npoints; i++) _float_buffer[i] = readFloat();
        setGraphDataFromBuffer(graph_index, component_index,
             start_index, npoints);

      } break;
      case (7) : {
        // create a 3D animation (not implemented)
        int width = readInt();
        int height = readInt();
        /* int max_images = */ readInt();
        byte namelen = readByte();
        /* byte dsetIndex = */ readByte();
        /* String name = */ readString(namelen);

        int map_size = checkArea(width, height);
        // the map grows as its bytes arrive: a size that is not sent takes no memory
        byte[] region_map = _istream.readNBytes(map_size);
        if (region_map.length < map_size)
          throw new EOFException("Incomplete region map: got " + region_map.length + " of " + map_size);

      } break;
      case (8) : {
        // add a 3D data array (not implemented)
        /* byte index = */ readByte();
        /* byte dType = */ readByte();
        readByte();
        int buff_size = checkSize(readInt());
        int info_size = readByte();
        /* String info = */ readString(info_size);

        float[] buffer = new float [buff_size];
        for (int i=0; i<buff_size; i++) buffer[i] = readFloat();

      } break;
      case (-1) : {
        // close down the socket, and close the server
        closeSocket();
        closeServer();
        rv = -1;
      } break;
      case (-2) : {
        // close down the socket, while maintaining server connection
        closeSocket();
        rv = -1;
      } break;
      default : {}
    }
    return rv;
  }

  public final byte readByte() throws IOException {
    return _istream.readByte();
  }

  public int readBytesIntoBuffer(byte[] buffer, int num_bytes, int timeout)
  throws IOException {

    int cnt = 0;
    int bytes_read = 0;
    int new_bytes;

    do {
      new_bytes = _istream.read(buffer, bytes_read, num_bytes-bytes_read);
      if (new_bytes > 0) bytes_read += new_bytes;
      if (bytes_read == num_bytes) return bytes_read;
      try{Thread.sleep(1000);} catch (InterruptedException ie) {}
    } while (cnt ++ != timeout);

    SimIO.print("Timeout in readBytesIntoBuffer:");
    SimIO.print("Incomplete buffer: got " + bytes_read +
		" of " + num_bytes);

    return bytes_read;
  }

  public int readBytesIntoIntBuffer(int[] buffer, int num_bytes, int timeout)
  throws IOException {

    int val;
    int i = 0;
    while (i < num_bytes) {
      val = _istream.read();
      if (val < 0) {
        // retry until data arrives or the timeout expires (a negative timeout waits forever)
        int cnt = 0;
        while (cnt++ < timeout || timeout < 0) {
          try{Thread.sleep(1000);} catch (InterruptedException ie) {}
          val = _istream.read();
          if (val >= 0) break;
        }
        if (val < 0) break;  // timed out: the count tells the caller
      }
      buffer[i++] = val;
    }
    return i;
  }

  public final float readFloat() throws IOException {
    float rv;
    if (_byte_format < SHORTS) {
      short s0 = readShort();  // bits for 2^i term
      short s1 = readShort();  // i + offset
      try {
        rv = s0 * _p2_array[s1 + _p2_array_offset];
      }
      catch (ArrayIndexOutOfBoundsException aiex) {
        rv = (float) (s0 * Math.pow(2, s1));
      }
    }
    else {
      rv = Float.intBitsToFloat (readInt());
    }
    return rv;
  }

  public final int readInt() throws IOException {
    int br = readBytesIntoIntBuffer(_tmp_buff, 4, 100);
    if (br < 4) throw new EOFException("Timed out waiting for data send");
    if (_byte_format > 0) return ((_tmp_buff[0] << 24) + (_tmp_buff[1] << 16)
          + (_tmp_buff[2] << 8) + _tmp_buff[3]);
    else return ((_tmp_buff[3] << 24) + (_tmp_buff[2] << 16)
          + (_tmp_buff[1] << 8) + _tmp_buff[0]);
  }

  public final short readShort() throws IOException {
    int br = readBytesIntoIntBuffer(_tmp_buff, 2, 100);
    if (br < 2) throw new EOFException("Timed out waiting for data send");
    if (_byte_format > 0) return (short) ((_tmp_buff[0] << 8) + _tmp_buff[1]);
    else return (short) ((_tmp_buff[1] << 8) + _tmp_buff[0]);
  }

  private static int checkSize(int size) throws IOException {
    if (size < 0) throw new IOException("Invalid data size: " + size);
    return size;
  }

  private static int checkArea(int width, int height) throws IOException {
    long area = (long) checkSize(width) * (long) checkSize(height);
    if (area > Integer.MAX_VALUE)
      throw new IOException("Invalid data size: " + width + " x " + height);
    return (int) area;
  }

  private final String readString(int size)
  throws IOException {
    checkSize(size);
    resizeBuffer(size);
    readBytesIntoBuffer(_byte_buffer, size, 100);
    return new String(_byte_buffer, 0, size);
  }

  private final void resizeBuffer(int size) {
    if (_byte_buffer.length < size) _byte_buffer = new byte[size];
  }

  private final void resizeFloatBuffer(int size) {
    if (_float_buffer.length < size) _float_buffer = new float[size];
  }

  public void run() {
    while (_server_open) {
      
      try {
        _socket = _data_server.accept();
        _istream = new DataInputStream(_socket.getInputStream());
        _ostream = _socket.getOutputStream();
        _socket_open = true;
      }
      catch (IOException ioex) {
        SimIO.print("Problem getting socket connection: " + 
        ioex.getMessage());
        _socket_open = false;
        break;
      }
      
      SimIO.print("Got connection on port " + _port);
      
      int dv;

      try {
        while (_socket_open) {
          // command bytes are signed (0xFF: -1, 0xFE: -2); the end of input closes the socket alone
          do dv = _istream.read();
          while (processCode(dv < 0 ? -2 : (byte) dv) >= 0);
          try{Thread.sleep(100);} catch (InterruptedException ie) {}
        }
      }
      catch (IOException ioex) {
        SimIO.print("Problem reading socket input stream: " + 
          ioex.getMessage());
        break;
      }
    }
    System.exit(0);
  }

  public void setGraphDataFromBuffer (int graph_index, int component_index,
				      int start_index, int npoints) {
    // set the data values in a given graph componnent
    TimeGraph tg = (graph_index >= 0 && graph_index < _graphs.size()) ?
      (TimeGraph) _graphs.elementAt(graph_index) : null;
    if (tg == null) {
      // porbably should create an alert window here ...
      SimIO.print("Warning: Attempt to sned data to unavailable Graph.");
      return;
    }

    // set the component's data values
    tg.setDataValues(component_index, start_index, npoints, _float_buffer);
  }

  public void start() {
    _dsThread = new Thread(this);
    _dsThread.start();
  }

  public void stop() {
    _socket_open = false;
    _server_open = false;
  }

  public final void writeByte (byte b) throws IOException {
    _ostream.write(b);
  }

} // end of class DataSocket
