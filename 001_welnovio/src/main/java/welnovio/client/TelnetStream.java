/*
 * Turns a TCP socket into a line-based client for a text protocol whose replies start with a
 * three-digit code, and strips Telnet framing along the way. open resolves the host, retries until
 * a socket is made and wraps its streams, and close releases them. getResponse calls
 * getTelnetString once per line, and each call refills the shared _buffer with one
 * CR/LF-terminated line. It gathers those lines into a Response until a line repeats the first
 * code followed by a space. Telnet option requests are refused through writeCommand, and EOF or a
 * 421 reply goes to processEOF. Reading or writing before open, or after close, raises
 * SNPException 109.
 */
package welnovio.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import welnovio.util.ByteBuffer;
import welnovio.util.SimIO;

public class TelnetStream 
{
    /**
     * Telnet command byte values: IAC starts every command in the stream, and WILL, WONT, DO and
     * DONT are answered in getTelnetString.
     */
    public static final int IAC        =  255;
    public static final int DONT       =  254;
    public static final int DO         =  253;
    public static final int WONT       =  252;
    public static final int WILL       =  251;
    public static final int SB         =  250;
    public static final int GA         =  249;
    public static final int EL         =  248;
    public static final int EC         =  247;
    public static final int AYT        =  246;
    public static final int AO         =  245;
    public static final int IP         =  244;
    public static final int BREAK      =  243;
    public static final int DM         =  242;
    public static final int NOP        =  241;
    public static final int SE         =  240;
    public static final int EOR        =  239;
    public static final int ABORT      =  238;
    public static final int SUSP       =  237;
    public static final int xEOF       =  236;
    /**
     * This is the value InputStream.read returns at end of stream, not a Telnet code; the Telnet
     * end-of-file command is xEOF.
     */
    public static final int EOF        =  -1;
 
    /**
     * Sentinel -1, used both as the port before a connection and as Response.printMode for replies
     * read with Response.kIgnore.
     */
    public static final int kDontPrint   = -1;
    //-----------------------------------------------------------------------
    // member vars
    
    Socket _socket; 
    InetAddress _remoteIAddr; 
    InetAddress _localIAddr; 
    BufferedInputStream _is; 
    BufferedOutputStream _os; 

    /**
     * Holds only the most recent line read, because getTelnetString clears it first.
     */
    ByteBuffer _buffer = new ByteBuffer(256, 256);
    
    // names filled in after successful connection
    String gActualHostName;
    String gActualLocalHostName;
    String gIPStr;
    int gPortNumberUsed = kDontPrint;
    
    // for diagnostics
    int _debug = 0;
    /**
     * True from the start of open until its streams are set up; processEOF uses it to decide
     * whether to close.
     */
    boolean gAttemptingConnection = false;
    boolean gConnected = false;
    

    /**
     * Byte values of '0', '-' and ' ' used to parse reply lines: first digit minus _zero gives the
     * code class, a dash in column 4 marks a continuation, a space ends one.
     */
    byte _dash,
         _zero,
         _space;
    
    /**
     * CR LF bytes, appended by writeLine after each message.
     */
    byte[] _line_terminator; 
    
    /**
     * Only prepares the reference bytes; no connection is made until open.
     */
    public TelnetStream() {
        getReferenceByteValues();
    }
    //-----------------------------------------------------------------------
    // Connect to host:port, retrying every 400 ms. After 50 failed attempts
    // the user is asked whether to keep trying.

    int  open(String host, int port) throws UnknownHostException, SNPException {
        
        // A second open while connected leaves the existing socket untouched.
        if (gConnected) {

            return 1;
        }
        
        gAttemptingConnection = true;
        
        gActualHostName = host;
        gPortNumberUsed = port;
        // An unresolvable host throws UnknownHostException to the caller before any attempt; the
        // given name is then replaced by the resolved one.
        _remoteIAddr = InetAddress.getByName(host);
        gActualHostName = _remoteIAddr.getHostName();
        gIPStr = _remoteIAddr.getHostAddress();
        
  
        int count = 0;
        IOException ex = null;
        for ( ; ; ) 
        {
            try {
                _socket = new Socket(_remoteIAddr, gPortNumberUsed);
            } catch (IOException e) {
                // A failed connect is not reported; it just leads to another attempt.
                _socket = null;
            }
            if (_socket != null) break;
            
            // wait 400 ms. 
            try { Thread.sleep(400); } 
            catch (InterruptedException e) { }
            
            // count is tested before it is incremented, so the prompt first appears on the 52nd
            // failed attempt and, since count is never reset, after every later failure; a return
            // of 0 ends open with SNPException 106.
            if (count++ > 50) {
                int cont = SimIO.show_confirm2(null,
                        "Attempting to connect to host "
                        + _remoteIAddr + " on port " + port
                        + ":  no response yet. Continue trying?");
                if (cont == 0) {
                    throw new SNPException(106, ex);
                }
            }
        }
 
        // next, initialize member variables from socket
 
        _localIAddr = _socket.getLocalAddress();
        gActualLocalHostName = _localIAddr.getHostName();
 
        // If the streams cannot be obtained, SNPException 104 is thrown with gConnected still
        // false and gAttemptingConnection still true.
        try {
            _is  = new BufferedInputStream(_socket.getInputStream());
            _os = new BufferedOutputStream(_socket.getOutputStream());
        } catch (IOException err) {
            throw new SNPException(104, err);
        }
        gConnected=true;
        gAttemptingConnection = false;

        SimIO.print("Opened socket connection, " + gActualLocalHostName 
                    + " -> " + gActualHostName );
        
        return 1;
    }
    public String getLocalHostName() {
        return gActualLocalHostName;
    }
    public String getRemoteHostName() {
        return gActualHostName;
    }
    public void close() throws IOException
    {
        if (!gConnected) return;
        
        // Closing a socket's stream also closes the socket.
        if (_is != null) _is.close();
        if (_os != null) _os.close();
        _os = null;
        _is = null;
        gConnected = false;
    } 

    /**
     * Uses the platform default charset, so the reference bytes match what String.getBytes gives
     * elsewhere.
     */
    public void getReferenceByteValues() {
        String s = "0- ";
        byte[] cbytes = s.getBytes();
        _zero   = cbytes[0];
        _dash   = cbytes[1];
        _space  = cbytes[2];
        s = "\r\n";
        _line_terminator = s.getBytes();
    }

    //-----------------------------------------------------------
    // read one line of a response into _buffer; a continuation
    // line has a dash "-" in column 4.
    //
    // Also handles some Telnet cruft:
    //
    //   - CR/LF ends the line, CR/NULL becomes a single CR.
    //   - refuses "WILL", "WON'T", "DO", "DON'T" option requests.
    //   - ignores extraneous initial LF's and CR's.
    //
    // No idea what SNP would do with telnet stuff so we just
    // "ignore" it.
    //
    // When debugging, a protocol error or an EOF after a CR dumps
    // what's been read so far to stdout.
    
    int getTelnetString() throws EOFException, SNPException
    {
        // Leading CR and LF bytes are skipped until a data byte is stored; IAC sequences do not
        // set this flag.
        boolean firstDigit = false;  // ignore extraneous CR and LF's unless 
                                     // we've read a character already.
        int c;
        try {

            _buffer.clear();
    
            // Both streams are checked, since a read may have to send a refusal via writeCommand.
            if (_is == null) {
                throw new SNPException(109,
                                    "Attempt to get response on closed connection");
            }
            if (_os == null) {
                throw new SNPException(109,
                                       "Attempt to send message on closed connection");
            }
            LOOP: for ( ; ; ) {
                
                c = _is.read();
                
                if (c == EOF) throw new EOFException();
    
                // Example: input "\r\n\r\n250 OK\r\n" skips the first four bytes and leaves "250
                // OK" in _buffer.
                if ((!firstDigit) && 
                        ((c == '\r') || (c == '\n'))) continue;
                
                // After a CR only three follow-ups are valid: LF ends the line, NUL stores a
                // single CR, EOF throws; anything else is a protocol error.
                if (c == '\r') {
                    c = _is.read();
                    
                    if (c == '\n') {
                        break LOOP;
                    } else if (c == EOF) {
                        if (_debug > 1) System.out.println(_buffer.getString());
                        throw new EOFException();
                    } else if (c == 0) {
                        _buffer.add((byte) (c = '\r'));
                        continue LOOP;
                    } else {
                        if (_debug > 1) System.out.println(_buffer.getString());
                        throw new TelnetProtocolException(" illegal CR ");
                    }
                }

                // A LF not preceded by CR is only accepted before the first data byte.
                if (c == '\n') {
                    if (_debug > 1) System.out.println(_buffer.getString());
                    throw new TelnetProtocolException(" raw LF");
                }

                // telnet stuff, IAC will_or_wont X, we say "DONT X".
                //             or IAC do_or_dont X -- we say "WONT X".

                if (c == IAC) {

                    c = _is.read();

                    // Any other byte after IAC, including a second IAC, is stored in the buffer as
                    // is.
                    switch (c) {
                    case WILL:
                    case WONT:
                        c = _is.read();
                        // Example: IAC WILL 1 from the server makes this send 255 254 1.
                        writeCommand(DONT, c);
                        break;
                    case DO:
                    case DONT:
                        c = _is.read();
                        writeCommand(WONT, c);
                        break;
                    case EOF:
                        throw new EOFException();
                    default:
                        _buffer.add((byte)c);
                    }
                } else {
                    _buffer.add((byte)c);
                    
                    // note we got the first character of something besides a CR or LF
                    
                    firstDigit = true;
                }
             }
             return 0;
        } catch (TelnetProtocolException e) {
            throw new SNPException("Telnet protocol exception", e);
        } catch (IOException e) {
            // EOFException is rethrown unwrapped so callers can tell a closed connection from
            // other I/O errors.
            if (EOFException.class.isInstance(e)) {
                throw (EOFException)e;
            }
            throw new SNPException("IO Error getting response: " + _buffer + " : ", e);
        }
     }

    //-----------------------------------------------------------------------

    public String getCurrentTelnetString() {

        return _buffer.getString();
    }
    
    //-----------------------------------------------------------------------

    public void writeCommand(int command, int option) throws IOException, SNPException 
    {
        if (_os == null) {
            throw new SNPException(109,
                                   "Attempt to send message on closed connection");
        }     
        // Sends the three bytes IAC, command, option and flushes at once so the refusal is not
        // held in the buffer.
        _os.write(IAC);
        _os.write((byte) command);
        _os.write((byte) option);
        _os.flush();
    }

    //-----------------------------------------------------------------------

    public void writeLine(byte[] data) throws IOException, SNPException 
     {
        if (_os == null) {
            throw new SNPException(109,
                                   "Attempt to send message on closed connection");
        }     
        if (_debug > 1) {
            System.out.println();
            System.out.print("\nJAVA: Sending telnet string :  ");
            System.out.write(data);
        }
        // Flushing after the terminator sends each line immediately.
        _os.write(data);
        _os.write(_line_terminator);
        _os.flush();
    }

    //-----------------------------------------------------------------------

    public int getResponse(Response rp) 
	throws SNPException 
    {
        int codeType = EOF;
        try {
                
            // kDefault and kIgnore are shared sentinels compared by identity; they are swapped for
            // a fresh Response, so only the returned code class reaches the caller, while a
            // caller's own Response is cleared and filled in place.
            if (rp == Response.kDefault) {
                rp = new Response();
            } else if (rp == Response.kIgnore) {
                rp = new Response();
                rp.printMode = kDontPrint;
            } else {
                rp.clear();
            }
            try {
                getTelnetString();
            } catch (EOFException err) {
                processEOF(rp, err);
                return EOF;
            }

            // Example: "550-No such file" gives code 550, codeType 5 and continuation true.
            String code0 = _buffer.getString(0, 3);
            codeType = rp.codeType = _buffer.get(0) - _zero;
            
            boolean continuation = (_buffer.get(3) == _dash);
                
            try {
                // A non-numeric code only shows a warning and records code 0.
                rp.code = Integer.parseInt(code0);
            } catch (NumberFormatException err) {
                SimIO.show_warning(null, 
                                   " Telnet Number format exception: " + code0);
                rp.code = 0;
            }
            rp.addLine(_buffer.getString(4));

            // Continuation ends at a line with the same code and a space in column 4. Example:
            // "250-first", "  second", "250 end" store "first", "  second" and "end".
            while (continuation) {
                
                try {
                    getTelnetString();
                } catch (EOFException err) {
                    processEOF(rp, null);
                    return EOF;
                }

                String code1 = _buffer.getString(0, 3);

                if (code1.equals(code0) && (_buffer.get(3) == _space)) {
                    continuation = false;
                }
                if (continuation) {
                    rp.addLine(_buffer.getString());
                } else {
                    rp.addLine(_buffer.getString(4));
                }
            }
            // 421: the server is closing the connection.
            if (rp.code == 421) {
                // processEOF closes the connection and throws SNPException 109 unless rp.eofOkay
                // is set.
                processEOF(rp, null);
            }
            // Any 5xx reply throws with the last line's text, except 502 when rp.eofOkay is set,
            // which returns 5.
            if ((codeType == 5) && ((rp.code != 502) || !rp.eofOkay)) {
                // pass the returned text so that the user can see 
                // why the error was thrown.
				throw new SNPException(rp.code, _buffer.getString());
            }
            if (_debug > 0) {
                System.out.print("\nJAVA: Got response("
                                 + rp.code +"): " + rp.toString());
                System.out.flush();
            }
            
            return codeType;
        
        } catch (EOFException err) {
            // any EOF is always an exception
            throw new SNPException(108, err);
        }
    }
    /**
     * Marks the Response as ended and keeps the buffered text from column 4 on. The connection
     * stays open only while open is still attempting and eofOkay is set. Close errors are ignored.
     * Without eofOkay it throws SNPException 109; with it, the caller returns EOF or, for 421,
     * goes on.
     */
    private void processEOF(Response rp, EOFException err) 
        throws EOFException, SNPException {

        SimIO.print("Processing EOF");
        rp.hadEof = true;
        rp.addLine(_buffer.getString(3));
            try {
            if (!gAttemptingConnection) {

                close();

            } else if (!rp.eofOkay) {
                
                close();
            }
        } catch (IOException e) { }
        if (!rp.eofOkay) {
            throw new SNPException(109, err);
            
        }
    }
    
}
