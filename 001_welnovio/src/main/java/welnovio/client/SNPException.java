package welnovio.client;

/**
 * An SNP request failed: the server's reply code, or the client's own code for a failure of the
 * connection, with the message and, where there is one, the exception behind it.
 */
public class SNPException extends Exception
{
    protected int _code;
    protected Exception _exception;

    public SNPException(int code, String message)
    {
	super(message);
	_code = code;
    }

    public SNPException(int code, Exception cause)
    {
	super(cause == null ? "" : cause.toString());
	_code = code;
	_exception = cause;
    }

    public SNPException(String message, Exception cause)
    {
	super(message + cause);
	_exception = cause;
    }

    public Exception getException()
    {
	return _exception;
    }

    public String toString()
    {
	return "SNP error " + _code + ": " + getMessage();
    }
}
