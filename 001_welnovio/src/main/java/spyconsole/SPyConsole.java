package spyconsole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.InputStream;
import java.io.Writer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.python.core.CompileMode;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.util.InteractiveConsole;

import welnovio.python.SPyInterface;

/**
 * An interactive Python console: a transcript of what was typed and printed, and a line to type
 * into. Lines run one at a time in a thread of their own, so that a line may wait (for a choice
 * in a tree, say) without holding up the window.
 */
public class SPyConsole extends InteractiveConsole
{
  protected DefaultStyledDocument _document = SPyInterface.getDocument(new StyleContext());
  protected JTextPane _transcript = new JTextPane(_document);
  protected JTextField _input = new JTextField();
  protected JLabel _prompt = new JLabel(">>> ");
  protected JFrame _frame;
  protected Vector _initCommands = new Vector();
  protected ExecutorService _runner = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "Python console");
    t.setDaemon(true);
    return t;
  });
  protected SimpleAttributeSet _errorStyle = new SimpleAttributeSet();

  public SPyConsole()
  {
    StyleConstants.setForeground(_errorStyle, Color.red);
    _transcript.setEditable(false);
    setOut(writer(null));
    setErr(writer(_errorStyle));
    _input.addActionListener(e -> {
      String line = _input.getText();
      _input.setText("");
      executeCommand(line);
    });
  }

  Writer writer(SimpleAttributeSet style)
  {
    return new Writer() {
      public void write(char[] text, int offset, int length) {
        SPyConsole.this.append(new String(text, offset, length), style);
      }
      public void flush() {}
      public void close() {}
    };
  }

  void append(String text, SimpleAttributeSet style)
  {
    SwingUtilities.invokeLater(() -> {
      try {
        _document.insertString(_document.getLength(), text, style);
        _transcript.setCaretPosition(_document.getLength());
      } catch (BadLocationException err) {
        System.out.println(text);
      }
    });
  }

  /**
   * The transcript with the input line under it.
   */
  public JScrollPane getConsolePanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(_transcript, BorderLayout.CENTER);
    JPanel line = new JPanel(new BorderLayout());
    line.add(_prompt, BorderLayout.WEST);
    line.add(_input, BorderLayout.CENTER);
    panel.add(line, BorderLayout.SOUTH);
    return new JScrollPane(panel);
  }

  public void setAppFrame(JFrame frame)
  {
    _frame = frame;
  }

  public String getLocalNameSpace()
  {
    return "__main__";
  }

  public void output(String message)
  {
    append(message + "\n", null);
  }

  public void error(String message)
  {
    append(message + "\n", _errorStyle);
  }

  public void addInitCommand(String command)
  {
    _initCommands.add(command);
  }

  /**
   * Each argument names a script file to run after the start-up lines.
   */
  public void processArgs(String[] args)
  {
    for (int i = 0; args != null && i < args.length; i++) {
      String file = args[i];
      _initCommands.add("execfile(" + Py.newString(file).__repr__() + ")");
    }
  }

  /**
   * Runs the start-up lines and returns; the console then runs what is typed.
   */
  public void runShell()
  {
    for (int i = 0; i < _initCommands.size(); i++) executeCommand((String) _initCommands.get(i));
  }

  /**
   * Runs the line as if it were typed. Called off the event thread, it returns once the line has
   * run.
   *
   * @return false if the line waits for more lines (a block), true otherwise
   */
  public boolean executeCommand(String line)
  {
    Future<Boolean> done = _runner.submit(() -> {
      append((buffer.length() > 0 ? "... " : ">>> ") + line + "\n", null);
      boolean more;
      try {
        more = push(line);
      } catch (PyException err) {
        resetbuffer();
        error(err.toString());
        more = false;
      }
      String prompt = more ? "... " : ">>> ";
      SwingUtilities.invokeLater(() -> _prompt.setText(prompt));
      return !more;
    });
    if (SwingUtilities.isEventDispatchThread()) return true;
    try {
      return done.get();
    } catch (Exception err) {
      return false;
    }
  }

  /**
   * Compiles the script read from the stream.
   *
   * @return the code, or null (after showing the error) if it does not compile
   */
  public PyObject compile(InputStream script, String filename)
  {
    try {
      // from the stream itself: compiling from a Reader marks the console's shared flags as
      // Unicode source, and later execfile calls of streams then fail
      return Py.compile_flags(script, filename, CompileMode.exec, cflags);
    } catch (PyException err) {
      error(err.toString());
      return null;
    }
  }

  /**
   * The transcript.
   */
  public String getText()
  {
    return _transcript.getText();
  }
}
