/*
 * DataSender: a stand-in for the simulation server's data sender. The real
 * server cannot be had, so this small program plays its part: it connects to
 * a running viewserver (the TCP server, see welnovio.dataview.DataSocket) and
 * sends a simulation computed step by step from its arguments, in the byte
 * protocol that DataSocket.processCode reads.
 *
 * Run:   java stubs/DataSender.java HOST PORT [STEPS] [WIDTH] [HEIGHT] [DELAY_MS]
 * Defaults: STEPS 10, WIDTH 60, HEIGHT 40, DELAY_MS 200.
 *
 * Messages: 100 (byte format 2: big-endian, IEEE floats), 13 (new simulation),
 * 11/11/11/11/10 (datasets 0..4), 4 + 5 (time graph 0 with three lines), then
 * per step: 12 for each dataset and 6 for each graph line. The socket is then
 * closed; code 101 (viewserver shutdown) is never sent.
 */
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DataSender {
  static final float DT = 1.0f;                  // simulated time per step
  static final String[] LINE_NAMES = { "amplitude", "growth", "centre wave" };
  static final String[] LINE_COLOURS = { "red", "blue", "green" };

  final int steps, width, height;
  final DataOutputStream out;
  final byte[] disc;                             // region map of dataset 3

  DataSender(DataOutputStream out, int steps, int width, int height) {
    this.out = out; this.steps = steps; this.width = width; this.height = height;
    disc = new byte[width * height];
    double r = Math.min(width, height) / 2.0;
    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++) {
        double dx = x + 0.5 - width / 2.0, dy = y + 0.5 - height / 2.0;
        disc[x + y * width] = (byte) (dx * dx + dy * dy <= r * r ? 1 : 0);
      }
  }

  // ---- the simulation: closed formulas of step t and cell x,y ----
  double growth(int t) { return 1 - Math.exp(-3.0 * (t + 1) / steps); }
  double amplitude(int t) { return 1 + growth(t); }
  double wavePhase(int t) { return 0.6 * t; }

  double seriesValue(double time) { return Math.sin(time) * Math.exp(-0.05 * time); }

  double bump(int t, int x, int y) {            // Gaussian bump crossing the map
    double cx = (width - 1) * (t + 0.5) / steps, cy = (height - 1) / 2.0;
    double s = Math.max(1.0, Math.min(width, height) / 6.0);
    double dx = x - cx, dy = y - cy;
    return amplitude(t) * Math.exp(-(dx * dx + dy * dy) / (2 * s * s));
  }

  double wave(int t, int x, int y) {            // ring wave spreading from the centre
    double r = Math.hypot(x + 0.5 - width / 2.0, y + 0.5 - height / 2.0);
    return Math.cos(r / 3.0 - wavePhase(t));
  }

  double ripple(int t, int x, int y) {          // drifting ripple pattern
    return Math.sin(x * 6.0 / width + 0.4 * t) * Math.cos(y * 4.0 / height - 0.3 * t) + 0.1 * t;
  }

  // ---- protocol helpers ----
  static byte[] bytes(String s, int max) {
    byte[] b = s.getBytes(StandardCharsets.US_ASCII);
    if (b.length > max) b = java.util.Arrays.copyOf(b, max);
    return b;
  }

  void defineDataset(int code, int index, String name, String cats, int dims,
                     int l0, int l1, byte[] map) throws IOException {
    byte[] n = bytes(name, Short.MAX_VALUE), c = bytes(cats, Short.MAX_VALUE);
    out.writeByte(code);
    out.writeShort(index);
    out.writeShort(n.length);
    out.writeShort(c.length);
    out.writeByte(dims);        // dims
    out.writeByte(dims);        // adim: array dimension, same as dims here
    out.writeByte(0);           // format 0: full raster
    out.writeByte(map != null ? 1 : 0);
    out.writeInt(l0);
    out.writeInt(l1);
    out.writeInt(1);            // L2
    out.write(n);
    out.write(c);
    if (map != null) out.write(map);        // L0*L1 bytes, >0 = active
    System.out.println("sent dataset " + index + " '" + name + "' " + l0 + "x" + l1
        + " mode " + (11 - code) + (map != null ? " with region map" : ""));
  }

  /** Code 12: quantizes values (inactive cells where mask[i] == 0 get level 0). */
  void sendEntry(int index, String info, double[] v, byte[] mask, float time, float dt)
      throws IOException {
    double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
    for (int i = 0; i < v.length; i++)
      if (mask == null || mask[i] > 0) { max = Math.max(max, v[i]); min = Math.min(min, v[i]); }
    if (max < min) { max = 1; min = 0; }                // no active cell at all
    if (max == min) min = max > 0 ? 0 : max - 1;        // constant data: every level 65535
    byte[] in = bytes(info, Short.MAX_VALUE);
    out.writeByte(12);
    out.writeByte(0);                                   // entry format: full raster
    out.writeShort(index);
    out.writeShort(in.length);
    out.writeInt(v.length);                             // buff_size (count of shorts)
    out.write(in);
    out.writeFloat((float) max);
    out.writeFloat((float) min);
    out.writeFloat(time);
    out.writeFloat(dt);
    for (int i = 0; i < v.length; i++) {
      int u = 0;
      if (mask == null || mask[i] > 0)
        u = Math.max(1, (int) Math.round((v[i] - min) / (max - min) * 65535));
      out.writeShort(u);                                // unsigned 16-bit level
    }
  }

  double[] field(int t, int which) {
    double[] v = new double[width * height];
    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++)
        v[x + y * width] = which == 2 ? bump(t, x, y) : which == 3 ? wave(t, x, y) : ripple(t, x, y);
    return v;
  }

  double lineValue(int line, int t) {
    return line == 0 ? amplitude(t) : line == 1 ? growth(t) : Math.cos(wavePhase(t));
  }

  void run(long delayMs) throws IOException, InterruptedException {
    out.writeByte(100);
    out.writeByte(2);
    System.out.println("sent byte format 2 (big-endian, IEEE floats)");

    String[] sim = { "Stand-in project", "Bump and wave " + width + "x" + height,
                     System.getProperty("user.dir") };
    out.writeByte(13);
    for (String s : sim) {
      byte[] b = bytes(s, 127);                          // length is a signed byte
      out.writeByte(b.length);
      out.write(b);
    }
    System.out.println("sent simulation start '" + sim[0] + "' / '" + sim[1] + "'");

    defineDataset(11, 0, "growth", "parameter", 0, 1, 1, null);
    defineDataset(11, 1, "signal", "series", 1, steps, 1, null);
    defineDataset(11, 2, "bump", "height", 2, width, height, null);
    defineDataset(11, 3, "wave", "disc", 2, width, height, disc);
    defineDataset(10, 4, "ripple", "browsed", 2, width, height, null);

    double ymin = Double.POSITIVE_INFINITY, ymax = Double.NEGATIVE_INFINITY;
    for (int l = 0; l < LINE_NAMES.length; l++)
      for (int t = 0; t < steps; t++) {
        ymin = Math.min(ymin, lineValue(l, t)); ymax = Math.max(ymax, lineValue(l, t));
      }
    double pad = 0.05 * Math.max(ymax - ymin, 1e-3);
    byte[] title = bytes("Stand-in simulation", 127);
    out.writeByte(4);
    out.writeInt(0);                                   // t0
    out.writeInt(Math.max(1, steps - 1));             // tf
    out.writeFloat(DT);
    out.writeFloat((float) (ymin - pad));
    out.writeFloat((float) (ymax + pad));
    out.writeByte(1);                                  // units: seconds
    out.writeByte(title.length);
    out.writeByte(0);                                  // graph index
    out.writeByte(1);                                  // overwrite
    out.write(title);
    for (int l = 0; l < LINE_NAMES.length; l++) {
      byte[] label = bytes(LINE_NAMES[l], 127);
      out.writeByte(5);
      out.writeByte(label.length);
      out.write(bytes(String.format("%-5s", LINE_COLOURS[l]), 5));  // exactly 5 bytes
      out.writeByte(0);                                // graph index
      out.writeByte(l);                                // component index
      out.write(label);
    }
    System.out.println("sent graph 0 '" + new String(title, StandardCharsets.US_ASCII)
        + "' with " + LINE_NAMES.length + " lines, y " + (float) (ymin - pad) + ".." + (float) (ymax + pad));
    out.flush();

    for (int t = 0; t < steps; t++) {
      float time = t * DT;
      sendEntry(0, "growth(" + t + ")", new double[] { growth(t) }, null, time, DT);
      double[] s = new double[steps];
      for (int k = 0; k < steps; k++) s[k] = seriesValue(time + k * DT / steps);
      sendEntry(1, "signal(" + t + ")", s, null, time, DT / steps);
      sendEntry(2, "bump(" + t + ")", field(t, 2), null, time, DT);
      sendEntry(3, "wave(" + t + ")", field(t, 3), disc, time, DT);
      sendEntry(4, "ripple(" + t + ")", field(t, 4), null, time, DT);
      for (int l = 0; l < LINE_NAMES.length; l++) {
        out.writeByte(6);
        out.writeByte(0);                              // graph index
        out.writeByte(l);                              // component index
        out.writeInt(t);                               // start index
        out.writeInt(1);                               // npoints
        out.writeFloat((float) lineValue(l, t));
      }
      out.flush();
      System.out.println("sent step " + t + " (time " + time + "): 5 entries, "
          + LINE_NAMES.length + " graph points");
      if (t < steps - 1) Thread.sleep(delayMs);
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: java stubs/DataSender.java HOST PORT [STEPS] [WIDTH] [HEIGHT] [DELAY_MS]");
      System.exit(2);
    }
    String host = args[0];
    int port = Integer.parseInt(args[1]);
    int steps = args.length > 2 ? Integer.parseInt(args[2]) : 10;
    int width = args.length > 3 ? Integer.parseInt(args[3]) : 60;
    int height = args.length > 4 ? Integer.parseInt(args[4]) : 40;
    long delay = args.length > 5 ? Long.parseLong(args[5]) : 200;
    if (steps < 1 || width < 1 || height < 1 || delay < 0 || (long) width * height > 16_000_000) {
      System.err.println("STEPS, WIDTH and HEIGHT must be positive (WIDTH*HEIGHT at most 16e6), DELAY_MS >= 0");
      System.exit(2);
    }
    try (Socket socket = new Socket(host, port)) {
      System.out.println("connected to " + host + ":" + port + ", " + steps + " steps, map "
          + width + "x" + height);
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      new DataSender(out, steps, width, height).run(delay);
      out.flush();
    }
    System.out.println("done, socket closed");
  }
}
