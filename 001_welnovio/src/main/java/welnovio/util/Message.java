package welnovio.util;

/**
 *  Holds a label together with the list of messages belonging to it.
 */
class Message {

	public String _label;
	public StringVector _messages;

	/**
	 *Constructor for the Message object
	 *
	 *@param  label     label the messages belong to
	 *@param  messages  the messages
	 */
	public Message(String label, StringVector messages) {
		_label = label;
		// The vector is kept by reference, so the caller's later changes to it show here.
		_messages = messages;
	}

}
