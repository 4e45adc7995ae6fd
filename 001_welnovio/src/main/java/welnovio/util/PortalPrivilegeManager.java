package welnovio.util;

/**
 * <p>
 * Optional hook for enabling privileges before restricted actions. The
 * default manager does nothing, leaving functionality unrestricted. If
 * privileges must be enabled, a subclass overrides doEnablePrivilege() and
 * its instance is installed with setInstance(). From then on, any call to the
 * static enablePrivilege() is passed on to that instance.
 * </p>
 */
public class PortalPrivilegeManager {

	/**
	 * Shared by every caller and null until setInstance() is called, so getInstance() may return
	 * null.
	 */
	protected static PortalPrivilegeManager _instance = null;

	/**
	 *  Enables the specified privilege level. Does nothing by default.
	 *
	 *@param  security_level  privilege level to enable
	 */
	public void doEnablePrivilege (String security_level) {
	}


	/**
	 *  Sets the singular instance of PortalPrivilegeManager.
	 *
	 *@param  instance  the manager to use, or null for none
	 */
	public static void setInstance (PortalPrivilegeManager instance) {
		_instance = instance;
	}


	/**
	 *  gets the singular instance of PortalPrivilegeManager.
	 *
	 *@return    The instance value
	 *@see       #setInstance
	 */
	public static PortalPrivilegeManager getInstance () {
		return _instance;
	}


	/**
	 *  Asks the installed instance, if any, to enable the given privilege.
	 *
	 *@param  security_level  privilege level to enable
	 */
	public static void enablePrivilege (String security_level) {
		// With no instance installed, or after setInstance(null), privilege requests are silently
		// dropped.
		if (_instance != null) {
			// Goes to the installed object's override, not to the no-op defined here.
			_instance.doEnablePrivilege(security_level);
		}
	}

}
