/*
 * Reports a telnet protocol violation as an IOException with a prefixed message.
 */
package welnovio.client;

import java.io.IOException;

/** 
 * Telnet protocol exception
 *
 */
class TelnetProtocolException extends IOException 
{
	public TelnetProtocolException(String s) 
	{
		super(" Telnet protocol violation: "+s);
	}
}
