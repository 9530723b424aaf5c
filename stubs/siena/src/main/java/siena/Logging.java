// Stand-in for the Siena publish/subscribe library: where dispatchers report what goes wrong
// with the packets they receive. A failed send is reported on System.err itself.
package siena;

import java.io.PrintStream;

public class Logging {
	private static volatile PrintStream err = System.err;

	public static void setErrorStream(PrintStream stream) {
		err = stream;
	}

	static void error(String message) {
		err.println(message);
		err.flush();
	}
}
