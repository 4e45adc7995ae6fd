package welnovio.client;

/**
 * Class SimulationObject is the super class of all objects in the XML viewtree 
 *
 */
class SimulationObject 
{
	/** variable type */
	public static final byte VARIABLE = 0;

	/** module type */
	public static final byte MODULE = 1;

	/** action type */
	public static final byte ACTION = 2;

	/** the name of the object */
	protected String _name;

	/** the type of the object (VARIABLE, MODULE, ACTION) */
	protected byte _type;


	/**
	* Constructor for the SimulationObject 					
	*
	* @param name The object's name
	* @param type The object's type
	*/
	public SimulationObject(String name, byte type) 
	{
		_name = name;
		_type = type;
	}


	/** 
	 * Return a string representation of the object
	 *
	 * @return String the object's name
	 */
	public String toString() 
	{
		// Tree views show the node by this name.
		return _name;
	}


	/** 
	 * get the object's type
	 *
	 * @return byte the object's type
	 */ 
	public byte getType() 
	{ 
		return _type;
	}
}
