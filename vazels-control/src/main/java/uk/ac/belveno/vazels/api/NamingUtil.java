package uk.ac.belveno.vazels.api;

/**
 * Utility class for naming objects bound to an RMI registry
 * 
 */
public class NamingUtil {

	/**
	 * Lookups use this string value, which differs from the constant's name, so bind and look up
	 * through the constant.
	 */
	public static final String CONTROL_CENTRE = "PROBE_LISTENER";

	public static final String SETUP = "SETUP";

	public static final String CONTROL_SERVICE = "CONTROL_SERVICE";

	/**
	 * Generates a correctly formatted object name for binding to an RMI
	 * registry. Adheres to the naming scheme as put forward by the Java API. If
	 * a registry is created on the same machine at the port 1234 and the
	 * desired name of the object it '?????', then the generated name is as
	 * follows:
	 * 
	 * "//localhost:1234/?????"
	 * 
	 * @param host
	 *            - the host where the registry will be created
	 * @param port
	 *            - the port number on the host to generate the registry for
	 * @param name
	 *            - the name of the object to bind
	 * @return correctly formatted name as above
	 */
	public static String getObjectName(String host, int port, String name) {
		// No checks are made. For example, ("localhost", 1099, SETUP) gives
		// "//localhost:1099/SETUP".
		return "//" + host + ":" + port + "/" + name;
	}

}
