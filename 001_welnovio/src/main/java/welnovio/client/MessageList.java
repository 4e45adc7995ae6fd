package welnovio.client;

import welnovio.util.StringVector;

/**
 * Stores a list of strings in a vector separated by "\n".
 */
class MessageList extends StringVector
{
    public MessageList(int size, int incr) {
        super(size, incr);
    }

    /**
     * Every index, the first included, gets a newline before it.
     */
    protected String getPreSeparator(int i) {
        return "\n";
    }
}
