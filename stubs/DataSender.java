/*
 * DataSender: a stand-in for the simulation server. The real server cannot be
 * had, so this single-file program (JDK only) plays its part in two modes.
 *
 * Sender mode: java stubs/DataSender.java HOST PORT [STEPS] [WIDTH] [HEIGHT] [DELAY_MS]
 *   Connects to a running viewserver (the TCP server, see welnovio.dataview.DataSocket)
 *   and sends a simulation computed step by step from its arguments, in the byte
 *   protocol that DataSocket.processCode reads. Defaults: STEPS 10, WIDTH 60,
 *   HEIGHT 40, DELAY_MS 200. Messages: 100 (byte format 2: big-endian, IEEE floats),
 *   13 (new simulation), 11/11/11/11/10 (datasets 0..4), 4 + 5 (time graph 0 with
 *   three lines), then per step: 12 for each dataset and 6 for each graph line. The
 *   socket is then closed; code 101 (viewserver shutdown) is never sent.
 *
 * Server mode: java stubs/DataSender.java serve PORT[+] PROJECTS_DIR (PORT+: the first
 *   free port from PORT up)
 *   Serves the SNP line protocol (see SnpServer below) to one client at a time and
 *   accepts again after the client quits. Projects are the subdirectories of
 *   PROJECTS_DIR (name and doc in <P>/project.txt), models the subdirectories
 *   <P>/<M> holding an MML file <M>_module.xml. When asked ("COMM SME exec NV host
 *   port") it connects back to the client's viewserver and sends data with the
 *   sender code of this class. Sign-in is a plain stand-in: USER/PASS accept what
 *   they are given. Sample project: stubs/workspace/projects/demo.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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

  /** Codes 100 (byte format 2) and 13 (new simulation: project, model, path). */
  void start(String project, String model, String path) throws IOException {
    out.writeByte(100);
    out.writeByte(2);
    System.out.println("sent byte format 2 (big-endian, IEEE floats)");
    String[] sim = { project, model, path };
    out.writeByte(13);
    for (String s : sim) {
      byte[] b = bytes(s, 127);                          // length is a signed byte
      out.writeByte(b.length);
      out.write(b);
    }
    System.out.println("sent simulation start '" + sim[0] + "' / '" + sim[1] + "'");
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
    start("Stand-in project", "Bump and wave " + width + "x" + height,
          System.getProperty("user.dir"));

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
    if (args.length > 0 && args[0].equals("serve")) {
      if (args.length != 3) {
        System.err.println("usage: java stubs/DataSender.java serve PORT[+] PROJECTS_DIR");
        System.exit(2);
      }
      new SnpServer(new File(args[2])).serve(Integer.parseInt(args[1].replace("+", "")), args[1].endsWith("+"));
      return;
    }
    if (args.length < 2) {
      System.err.println("usage: java stubs/DataSender.java HOST PORT [STEPS] [WIDTH] [HEIGHT] [DELAY_MS]\n"
          + "   or: java stubs/DataSender.java serve PORT PROJECTS_DIR");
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

/**
 * One model read from an MML file (<mml> holding the module compounds), with its simulated state.
 * Modules are the compounds that directly hold atoms; their variables are those atoms.
 * Attributes of <mml>: name, rows, cols (grid of spatial variables), dt, t0, stop.
 *
 * Values are computed, never canned. For atom number k (0-based, file order) of module M,
 * at time t and cell (x = column, y = row; a scalar has the single cell x = y = 0):
 *   aux / flux:  a = 1 + 0.5 sin(0.4 t + k + 0.3 x) cos(0.2 y - 0.1 t), recomputed every step;
 *   state:       s(t0) = 1 + k + 0.5 sin(0.3 x) cos(0.3 y),
 *                s(t + h) = s(t) + h (sum of M's aux/flux values at that cell - 0.1 s(t))
 *                (explicit Euler; a spatial source read by a scalar state counts with its
 *                mean, a scalar source counts in every cell);
 *   an atom with only "init" dynamics keeps its initial value (1 + k for aux/flux).
 * A value set by the client replaces the current one (a state carries it on).
 */
class Model {
  static class Var {
    String module, id, type, doc = "";
    boolean spatial, imp, exp;
    int k;
    Element atom;
    final List<String[]> dyn = new ArrayList<>();      // {id, event, equation}
    double[] v;                                         // current values, index x + y * cols
    String name() { return module + "." + id; }
    boolean state() { return type.equals("state"); }
    boolean dynamic() { return dyn.stream().anyMatch(d -> !d[1].equals("init")); }
  }

  final String project, id;
  String name, doc = "";
  int rows, cols;
  double dt, t0, stop, time;
  final Map<String, Var> vars = new LinkedHashMap<>();              // by "module.var"
  final Map<String, List<Var>> modules = new LinkedHashMap<>();
  final List<String> problems = new ArrayList<>();                  // bad port modes, unresolvable links

  Model(File file, String project, String id) throws Exception {
    this.project = project; this.id = id;
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
        .getDocumentElement();
    Element top = root;
    name = attr(top, "name", attr(top, "id", id));
    for (Element d : kids(top, "doc")) doc = d.getTextContent().trim();
    rows = Integer.parseInt(attr(top, "rows", "1"));
    cols = Integer.parseInt(attr(top, "cols", "1"));
    dt = Double.parseDouble(attr(top, "dt", "1.0"));
    t0 = Double.parseDouble(attr(top, "t0", "0.0"));
    stop = Double.parseDouble(attr(top, "stop", "100"));
    walk(top);
    reset();
  }

  static String attr(Element e, String a, String def) { return e.hasAttribute(a) ? e.getAttribute(a) : def; }

  static List<Element> kids(Element e, String tag) {                // direct child elements
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
    return l;
  }

  static boolean hasPort(Element e, String id, boolean input) {
    if (!input && e.getTagName().equals("atom") && id.equals("out")) return true;  // every atom's own output
    for (Element p : kids(e, "port"))
      if (p.getAttribute("id").equals(id) && p.getAttribute("mode").equals(input ? "input" : "output")) return true;
    return false;
  }

  void walk(Element c) {
    String cid = c.getAttribute("id");
    for (Element a : kids(c, "atom")) {
      Var v = new Var();
      v.module = cid; v.id = a.getAttribute("id"); v.type = attr(a, "type", "aux"); v.atom = a;
      v.spatial = "true".equals(a.getAttribute("spatial")); v.k = vars.size();
      v.imp = hasPort(c, v.id, true); v.exp = hasPort(c, v.id, false);
      for (Element d : kids(a, "doc")) v.doc = d.getTextContent().trim().replaceAll("\\s+", " ");
      for (Element d : kids(a, "dynamic")) {
        List<Element> eq = kids(d, "equation");
        String text = (eq.isEmpty() ? d : eq.get(0)).getTextContent().trim().replaceAll("\\s+", " ");
        v.dyn.add(new String[] { d.getAttribute("id"), attr(d, "event", "update"), text });
      }
      vars.put(v.name(), v);
      modules.computeIfAbsent(cid, x -> new ArrayList<>()).add(v);
    }
    List<Element> ports = new ArrayList<>(kids(c, "port"));
    for (Element a : kids(c, "atom")) ports.addAll(kids(a, "port"));
    for (Element p : ports)                              // the client exits on any other mode
      if (!p.getAttribute("mode").matches("input|output"))
        problems.add("port " + p.getAttribute("id") + " in " + cid + " has mode '" + p.getAttribute("mode") + "'");
    for (Element l : kids(c, "link"))                    // the rules the client's MMLContainer applies
      if (!linkEnd(c, l.getAttribute("origin"), true) || !linkEnd(c, l.getAttribute("destination"), false))
        problems.add("unresolvable link " + l.getAttribute("origin") + " -> "
            + l.getAttribute("destination") + " in compound " + cid);
    for (Element sub : kids(c, "compound")) walk(sub);
  }

  /** origin this.p: own input p; origin x.p: child x's output p; destinations the mirror image. */
  static boolean linkEnd(Element c, String ref, boolean origin) {
    int dot = ref.indexOf('.');
    if (dot < 0) return false;
    String x = ref.substring(0, dot), p = ref.substring(dot + 1);
    if (x.equals("this") || x.equals(c.getAttribute("id"))) return hasPort(c, p, origin);
    for (Element k : kids(c, null))
      if ((k.getTagName().equals("compound") || k.getTagName().equals("atom")) && k.getAttribute("id").equals(x))
        return hasPort(k, p, !origin);
    return false;
  }

  double aux(Var v, int i, double t) {
    int x = v.spatial ? i % cols : 0, y = v.spatial ? i / cols : 0;
    return 1 + 0.5 * Math.sin(0.4 * t + v.k + 0.3 * x) * Math.cos(0.2 * y - 0.1 * t);
  }

  void reset() {
    time = t0;
    for (Var v : vars.values()) {
      v.v = new double[v.spatial ? rows * cols : 1];
      for (int i = 0; i < v.v.length; i++)
        v.v[i] = v.state() ? 1 + v.k + (v.spatial ? 0.5 * Math.sin(0.3 * (i % cols)) * Math.cos(0.3 * (i / cols)) : 0)
               : v.dynamic() ? aux(v, i, time) : 1 + v.k;
    }
  }

  void step(double h) {
    Map<Var, double[]> next = new HashMap<>();
    for (Var s : vars.values()) {
      if (!s.state() || !s.dynamic()) continue;
      double[] n = s.v.clone();
      for (int i = 0; i < n.length; i++) {
        double in = 0;
        for (Var a : modules.get(s.module))
          if (!a.state()) in += a.v.length == 1 ? a.v[0] : s.spatial ? a.v[i] : mean(a.v);
        n[i] += h * (in - 0.1 * s.v[i]);
      }
      next.put(s, n);
    }
    time += h;
    for (Var v : vars.values())
      if (next.containsKey(v)) v.v = next.get(v);
      else if (!v.state() && v.dynamic()) for (int i = 0; i < v.v.length; i++) v.v[i] = aux(v, i, time);
  }

  static double mean(double[] a) { return Arrays.stream(a).average().orElse(0); }

  /** Ids of the model's variables named (whole words) right of '=' in the equation(s). */
  String dependencies(Var v, String action) {
    Set<String> deps = new LinkedHashSet<>();
    for (String[] d : v.dyn) {
      if (action != null && !d[0].equals(action)) continue;
      String rhs = d[2].substring(d[2].indexOf('=') + 1);
      for (Var o : vars.values())
        if (Pattern.compile("(?<![\\w.])" + Pattern.quote(o.id) + "(?![\\w])").matcher(rhs).find()) deps.add(o.id);
    }
    return String.join(" ", deps);
  }
}

/**
 * The stand-in SNP server: one client at a time, lines end with CR LF, replies are
 * "DDD text" or "DDD-first line" / further lines / "DDD last line" (every line at least
 * 4 characters). Commands (reply 200 unless said otherwise):
 *   USER u -> 331, PASS p -> 230 (any values), TOUT n, INTF i, CNFG x -> 200, PNUM -> "1",
 *   LISP -> project ids, PROJ p -> 200 | 550, PINF -> project.txt (name line, doc lines),
 *   LISM -> model ids, MODL m -> 200 | 550 (m = model id, MINF name, or P.M),
 *   MINF -> model name (+ doc lines), RUNM -> loads the selected model; a client started
 *     without -sni sends no PROJ/MODL (it only sets its model locally), so then the first
 *     model of the first project is run (COMM before RUNM loads that one too),
 *   NINF/NWAR/NERR -> count, INFO/WARN/ERRO n -> message n (0-based); the queues hold the
 *     messages of the last RUNM, COMM or CNFG,
 *   COMM words -> see comm(); ANSW -> the result of the last COMM, QUIT -> 221 then close,
 *   anything else -> 500.
 */
class SnpServer {
  interface IO { void run() throws IOException; }

  final File dir;
  String project, model, result = "";
  Model m;
  final List<String> info = new ArrayList<>(), warn = new ArrayList<>(), err = new ArrayList<>();
  final Map<String, Map<String, String>> config = new HashMap<>();  // object -> id -> "id args"
  final Map<String, int[]> shown = new LinkedHashMap<>();           // variable -> {dataset index, code}
  int nextIndex;
  Socket vs;
  DataOutputStream vout;
  DataSender sender;

  SnpServer(File dir) { this.dir = dir; }

  /** With firstFree, the first port from port up that no other server holds. */
  void serve(int port, boolean firstFree) throws IOException {
    ServerSocket bound = null;
    while (bound == null) {
      try {
        bound = new ServerSocket(port);
      } catch (BindException e) {
        if (!firstFree) throw e;
        port++;
      }
    }
    try (ServerSocket ss = bound) {
      System.out.println("serving SNP on port " + port + ", projects in " + dir.getAbsolutePath());
      for (;;) {
        try (Socket s = ss.accept()) {
          session(s);
        } catch (IOException e) {
          System.out.println("connection lost: " + e.getMessage());
        } finally {
          closeViewserver();
        }
      }
    }
  }

  void session(Socket s) throws IOException {
    project = model = null; m = null; result = ""; nextIndex = 0;
    info.clear(); warn.clear(); err.clear(); config.clear(); shown.clear();
    System.out.println("client " + s.getRemoteSocketAddress() + " connected");
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
    OutputStream out = s.getOutputStream();
    out.write(r(220, "stand-in SNP server ready").getBytes(StandardCharsets.ISO_8859_1));
    for (String line; (line = in.readLine()) != null; ) {
      int sp = line.indexOf(' ');
      String code = (sp < 0 ? line : line.substring(0, sp)).trim().toUpperCase();
      String reply = handle(code, sp < 0 ? "" : line.substring(sp + 1));
      out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      int n = reply.split("\r\n").length;
      System.out.println("<- " + (code.equals("PASS") ? "PASS ***" : line) + "  -> "
          + reply.substring(0, reply.indexOf('\r')) + (n > 1 ? "  (+" + (n - 1) + " lines)" : ""));
      if (code.equals("QUIT")) return;
    }
    System.out.println("client closed the connection");
  }

  static String r(int code, String text) { return fmt(code, List.of(text)); }

  /** Blank lines are left out (the client would skip them); middle lines are sent whole. */
  static String fmt(int code, List<String> text) {
    List<String> ls = new ArrayList<>();
    for (String t : text) for (String l : t.split("\r?\n|\r")) if (!l.isBlank()) ls.add(l.stripTrailing());
    if (ls.isEmpty()) ls.add("");
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < ls.size(); i++) {
      String l = ls.get(i);
      if (i == 0) b.append(code).append(ls.size() == 1 ? ' ' : '-').append(l);
      else if (i == ls.size() - 1) b.append(code).append(' ').append(l);
      else b.append(String.format("%-4s", l.startsWith(code + " ") ? " " + l : l));
      b.append("\r\n");
    }
    return b.toString();
  }

  List<String> subdirs(File d) {
    File[] fs = d.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
    List<String> l = new ArrayList<>();
    if (fs != null) for (File f : fs) l.add(f.getName());
    Collections.sort(l);
    return l;
  }

  List<String> projects() { return subdirs(dir); }

  List<String> models(String p) {
    List<String> l = new ArrayList<>();
    if (p != null) {
      for (String d : subdirs(new File(dir, p))) if (file(p, d).isFile()) l.add(d);
      for (String d : subdirs(new File(dir, p + "/Models"))) if (file(p, d).isFile() && !l.contains(d)) l.add(d);
    }
    return l;
  }

  /** P/M/M_module.xml, or in a workbench's project P/Models/M_module.xml. */
  File file(String p, String mod) {
    File f = new File(dir, p + "/" + mod + "/" + mod + "_module.xml");
    return f.isFile() ? f : new File(dir, p + "/Models/" + mod + "_module.xml");
  }

  String curProject() { return project != null ? project : projects().stream().findFirst().orElse(null); }

  String curModel() { return model != null ? model : models(curProject()).stream().findFirst().orElse(null); }

  List<String> projectText(String p) {
    try {
      List<String> l = Files.readAllLines(new File(dir, p + "/project.txt").toPath(), StandardCharsets.UTF_8);
      if (!l.isEmpty() && !l.get(0).isBlank()) return l;
    } catch (IOException e) { /* no project.txt: the id */ }
    return List.of(p);
  }

  /**
   * Records the configuration commands of the model's first scenario (a folder beside the model
   * file holding a file of the same name) as if the client had sent them: for each atom's
   * <config name=N><arg value=V/>...</config>, the command "N V ...".
   */
  void loadConfiguration(File modelFile) throws Exception {
    File[] scenarios = modelFile.getParentFile().listFiles(f -> new File(f, modelFile.getName()).isFile());
    if (scenarios == null || scenarios.length == 0) return;
    Arrays.sort(scenarios);
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(scenarios[0], modelFile.getName())).getDocumentElement();
    for (Element c : Model.kids(root, "compound"))
      for (Element a : Model.kids(c, "atom"))
        for (Element cf : Model.kids(a, "config")) {
          StringBuilder cmd = new StringBuilder(cf.getAttribute("name"));
          for (Element arg : Model.kids(cf, "arg")) cmd.append(' ').append(arg.getAttribute("value"));
          config.computeIfAbsent(c.getAttribute("id") + "." + a.getAttribute("id"), x -> new LinkedHashMap<>())
              .put(cf.getAttribute("name"), cmd.toString());
        }
  }

  Model load(String p, String mod) throws Exception {
    if (mod == null) throw new IOException("no model in " + dir);
    return new Model(file(p, mod), p, mod);
  }

  Model model() {
    try {
      if (m == null) {
        m = load(curProject(), curModel());
        loadConfiguration(file(curProject(), curModel()));
      }
      return m;
    } catch (Exception e) { throw new IllegalStateException("cannot load model: " + e.getMessage()); }
  }

  String handle(String code, String arg) {
    String a = arg.trim();
    switch (code) {
      case "USER": return r(331, "password required for " + a);
      case "PASS": return r(230, "signed in");
      case "TOUT": case "INTF": return r(200, code + " " + a + " ok");
      case "CNFG": info.clear(); warn.clear(); err.clear(); result = ""; return r(200, "ok");
      case "PNUM": return r(200, "1");
      case "LISP": return r(200, String.join(" ", projects()));
      case "PROJ":
        if (!projects().contains(a)) return r(550, "unknown project " + a);
        project = a; model = null;
        return r(200, "project " + a);
      case "PINF": return curProject() == null ? r(550, "no projects") : fmt(200, projectText(curProject()));
      case "LISM": return r(200, String.join(" ", models(curProject())));
      case "MODL": return selectModel(a);
      case "MINF":
        try {
          Model x = load(curProject(), curModel());
          return fmt(200, List.of(x.name, x.doc));
        } catch (Exception e) { return curModel() == null ? r(550, "no model") : r(200, curModel()); }
      case "RUNM":
        info.clear(); warn.clear(); err.clear();
        try {
          m = load(curProject(), curModel());
          config.clear();
          loadConfiguration(file(curProject(), curModel()));
        } catch (Exception e) { return r(550, "cannot load model: " + e.getMessage()); }
        shown.clear();
        info.add("model " + m.project + "." + m.id + " (" + m.name + ") loaded: " + m.modules.size()
            + " modules, " + m.vars.size() + " variables" + (model == null ? " (no MODL given: first model)" : ""));
        err.addAll(m.problems);
        return r(200, "running " + m.project + "." + m.id);
      case "NINF": case "NWAR": case "NERR":
        return r(200, Integer.toString((code.equals("NINF") ? info : code.equals("NWAR") ? warn : err).size()));
      case "INFO": case "WARN": case "ERRO":
        try {
          return r(200, (code.equals("INFO") ? info : code.equals("WARN") ? warn : err).get(Integer.parseInt(a)));
        } catch (RuntimeException e) { return r(501, "no message " + a); }
      case "COMM":
        info.clear(); warn.clear(); err.clear();
        try {
          return comm(a.split("\\s+"));
        } catch (IllegalStateException e) { result = e.getMessage(); return r(550, result);
        } catch (RuntimeException e) { result = "bad arguments: " + a; return r(501, result); }
      case "ANSW": return r(200, result);
      case "QUIT": return r(221, "bye");
      default: return r(500, "unknown command " + code);
    }
  }

  String selectModel(String a) {
    String p = curProject();
    for (String id : models(p)) {
      String name = id;
      try { name = load(p, id).name; } catch (Exception e) { /* fall back to the id */ }
      if (a.equals(id) || a.equals(name)) { project = p; model = id; return r(200, "model " + p + "." + id); }
    }
    int dot = a.indexOf('.');                            // also "P.M"
    if (dot > 0 && models(a.substring(0, dot)).contains(a.substring(dot + 1))) {
      project = a.substring(0, dot); model = a.substring(dot + 1);
      return r(200, "model " + a);
    }
    return r(550, "unknown model " + a);
  }

  static String f(double d) { return Float.toString((float) d); }

  static String b(boolean x) { return x ? "1" : "0"; }

  /**
   * COMM words: reply "200 ok" and keep the result for ANSW (500 unknown command, 501 bad
   * arguments, 550 unknown object; the result is then the error text). Results:
   *   SME dt | t0 -> float;  SME run T -> steps to T;  SME restart | open, exit, SME exec SC n -> ok;
   *   SME module_list, M variable_list, SME parameter_list (non-spatial) -> ids;
   *   SME exec NV HOST PORT -> connects to the viewserver (450 when it cannot);
   *   M.V i spatial|scalar|dynamic|constant|import|export|flux|state|ignored|clamped -> 1/0,
   *     i min|max -> float, i size -> "rows cols" ("1 1" scalar), other infos -> text;
   *   M.V info actions -> dynamic ids, info actioninfo A -> equation,
   *     info dependencies [A] -> variable ids;  M.V exec ROW COL -> the value there;
   *   M.V exec dv x|e|f -> dataset code 10|9|11 + entry;  M.V set [-r COL -c ROW] VALUE;
   *   OBJ c ID ARGS -> recorded (M.V c DD also displays), OBJ exec k ID -> deleted,
   *     OBJ exec CS a|m|v c -> the recorded commands of OBJ, "; " separated.
   */
  String comm(String[] w) {
    String o = w[0], c = w.length > 1 ? w[1] : "", res = "ok";
    if (o.equals("exit")) { closeViewserver(); result = res; return r(200, "ok"); }
    Model m = model();
    Model.Var v = m.vars.get(o);
    if (o.isEmpty() || !(o.equals("SME") || v != null || m.modules.containsKey(o)))
      return r(550, result = "unknown object " + o);
    if (c.equals("c")) {                                 // record a configuration command
      config.computeIfAbsent(o, x -> new LinkedHashMap<>())
          .put(w[2], String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
      if (v != null && w[2].equals("DD")) display(v, 10);   // the client's Animate
    } else if (c.equals("exec") && w[2].equals("k")) {
      Map<String, String> cm = config.get(o);
      if (cm == null || cm.remove(w[3]) == null) res = "no configuration command " + w[3] + " for " + o;
    } else if (c.equals("exec") && w[2].equals("CS")) {
      res = String.join("; ", config.getOrDefault(o, Map.of()).values());
    } else if (o.equals("SME")) {
      switch (c) {
        case "dt": res = f(m.dt); break;
        case "t0": res = f(m.t0); break;
        case "run": run(m, Double.parseDouble(w[2])); break;
        case "restart":
          m.reset();
          info.add("restart at t=" + f(m.time));
          for (String n : shown.keySet()) entry(m.vars.get(n));
          break;
        case "open": info.add("model " + m.name + " open"); break;
        case "module_list": res = String.join(" ", m.modules.keySet()); break;
        case "parameter_list":
          res = String.join(" ", m.vars.values().stream().filter(x -> !x.spatial).map(x -> x.id).toList());
          break;
        case "exec":
          if (w[2].equals("NV")) return connect(m, w[3], Integer.parseInt(w[4]));
          else if (w[2].equals("SC")) info.add("configuration saved as " + (w.length > 3 ? w[3] : ""));
          else if (w[2].equals("DB")) res = "no debugger in the stand-in server";
          else return r(500, result = "unknown command SME exec " + w[2]);
          break;
        default: return r(500, result = "unknown command SME " + c);
      }
    } else if (v == null) {                              // a module
      if (!c.equals("variable_list")) return r(500, result = "unknown command " + o + " " + c);
      res = String.join(" ", m.modules.get(o).stream().map(x -> x.id).toList());
    } else if (c.equals("i")) {
      res = varInfo(m, v, w[2]);
    } else if (c.equals("info") && w[2].equals("actions")) {
      res = String.join(" ", v.dyn.stream().map(d -> d[0]).toList());
    } else if (c.equals("info") && w[2].equals("actioninfo")) {
      res = v.dyn.stream().filter(d -> d[0].equals(w[3])).map(d -> d[2]).findFirst().orElse("");
    } else if (c.equals("info") && w[2].equals("dependencies")) {
      res = m.dependencies(v, w.length > 3 ? w[3] : null);
    } else if (c.equals("exec") && w[2].equals("dv")) {    // x show, e edit and show, f no show
      display(v, w[3].equals("e") ? 9 : w[3].equals("x") ? 10 : 11);
    } else if (c.equals("exec") && w.length == 4) {        // dump: row column
      int y = Integer.parseInt(w[2]), x = Integer.parseInt(w[3]);
      res = !v.spatial ? f(v.v[0]) : y >= 0 && y < m.rows && x >= 0 && x < m.cols ? f(v.v[x + y * m.cols])
          : "cell " + y + " " + x + " out of range " + m.rows + " " + m.cols;
    } else if (c.equals("set")) {
      set(m, v, w);
    } else {
      return r(500, result = "unknown command " + o + " " + c);
    }
    result = res;
    return r(200, "ok");
  }

  String varInfo(Model m, Model.Var v, String what) {
    switch (what) {
      case "spatial": return b(v.spatial);
      case "scalar": return b(!v.spatial);
      case "dynamic": return b(v.dynamic());
      case "constant": return b(!v.dynamic());
      case "import": return b(v.imp);
      case "export": return b(v.exp);
      case "flux": return b(v.type.equals("flux"));
      case "state": return b(v.state());
      case "ignored": case "clamped": return b("true".equals(v.atom.getAttribute(what)));
      case "min": return f(Arrays.stream(v.v).min().orElse(0));
      case "max": return f(Arrays.stream(v.v).max().orElse(0));
      case "size": return v.spatial ? m.rows + " " + m.cols : "1 1";
      case "type": return v.type;
      case "doc": return v.doc;
      case "value": return f(Model.mean(v.v));
      default: return v.atom.hasAttribute(what) ? v.atom.getAttribute(what) : "unknown info " + what;
    }
  }

  /** "set VALUE" sets every cell; "set -r X -c Y VALUE" one cell (the client sends the column after -r). */
  void set(Model m, Model.Var v, String[] w) {
    int x = -1, y = -1;
    for (int i = 2; i < w.length - 2; i++) {
      if (w[i].equals("-r")) x = Integer.parseInt(w[i + 1]);
      if (w[i].equals("-c")) y = Integer.parseInt(w[i + 1]);
    }
    if (w.length < 3) throw new IllegalArgumentException();
    double d = Double.parseDouble(w[w.length - 1]);
    if (!v.spatial || x < 0 && y < 0) Arrays.fill(v.v, d);
    else if (x >= 0 && x < m.cols && y >= 0 && y < m.rows) v.v[x + y * m.cols] = d;
    else throw new IllegalArgumentException("cell out of range");
    if (shown.containsKey(v.name())) entry(v);
  }

  void run(Model m, double t) {
    if (Double.isNaN(t) || (t - m.time) / m.dt > 100_000) throw new IllegalArgumentException();
    if (t <= m.time) info.add("time stays at t=" + f(m.time));
    while (t - m.time > 1e-9 * Math.max(1, Math.abs(t))) {  // step by dt, the last step lands on t
      m.step(Math.min(m.dt, t - m.time));
      info.add("step to t=" + f(m.time));
      if (m.time > m.stop) warn.add("t=" + f(m.time) + " is past the stop time " + f(m.stop));
      for (String n : shown.keySet()) entry(m.vars.get(n));
    }
  }

  /** Connects to the client's viewserver and sends codes 100 and 13 (then datasets already asked for). */
  String connect(Model m, String host, int port) {
    closeViewserver();
    Socket s = new Socket();
    try {
      InetAddress a;
      try { a = InetAddress.getByName(host); } catch (UnknownHostException e) { a = InetAddress.getByName("127.0.0.1"); }
      s.connect(new InetSocketAddress(a, port), 5000);
      vs = s;
      vout = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
      sender = new DataSender(vout, 1, m.cols, m.rows);
      nextIndex = 0;
      String pname = projectText(m.project).get(0).trim();
      send(() -> sender.start(pname, m.name, new File(dir, m.project).getAbsolutePath()));
      info.add("viewserver " + a.getHostAddress() + ":" + port + " connected");
    } catch (IOException e) {
      try { s.close(); } catch (IOException e2) { /* closing anyway */ }
      err.add("cannot connect to viewserver " + host + ":" + port + ": " + e.getMessage());
      return r(450, result = err.get(0));
    }
    Map<String, int[]> again = new LinkedHashMap<>(shown);
    shown.clear();
    again.forEach((n, d) -> display(m.vars.get(n), d[1]));
    result = "ok";
    return r(200, "ok");
  }

  /** Codes 9/10/11: define the variable's dataset (first time or mode changed), then send its entry. */
  void display(Model.Var v, int code) {
    int[] d = shown.get(v.name());
    if (vout == null) {
      shown.put(v.name(), new int[] { -1, code });
      info.add(v.name() + " will be sent once a viewserver is connected (SME exec NV)");
      return;
    }
    if (d == null || d[1] != code) {
      int index = d == null ? nextIndex++ : d[0];
      shown.put(v.name(), new int[] { index, code });
      // named after the variable, as the client looks it up; the entries' labels name its module too
      send(() -> sender.defineDataset(code, index, v.id, v.type, v.spatial ? 2 : 0,
          v.spatial ? m.cols : 1, v.spatial ? m.rows : 1, null));
    }
    entry(v);
  }

  /** Code 12 with the variable's current values; the label "mod.var(t=...)" names the variable. */
  void entry(Model.Var v) {
    int[] d = shown.get(v.name());
    if (d != null && d[0] >= 0)
      send(() -> sender.sendEntry(d[0], v.name() + "(t=" + f(m.time) + ")", v.v, null, (float) m.time, (float) m.dt));
  }

  void send(IO a) {
    if (vout == null) return;
    try {
      a.run();
      vout.flush();
    } catch (IOException e) {
      err.add("viewserver connection lost: " + e.getMessage());
      closeViewserver();
    }
  }

  void closeViewserver() {
    if (vs != null) try { vs.close(); } catch (IOException e) { /* gone already */ }
    vs = null; vout = null; sender = null;
  }
}
