/*
 * An IOException with a fixed message for input that ends unexpectedly.
 */
package welnovio.client;

import java.io.IOException;

class EOFException extends IOException
{
    public EOFException()
    {
        super(" Unexpected EOF ");
    }
}
