// Stand-in for the Siena publish/subscribe library (not served by Maven Central): only the members
// that the vazels call, written from their callers.
package siena;

public class SienaException extends Exception {
	private static final long serialVersionUID = 1L;

	public SienaException(String message, Throwable cause) {
		super(message, cause);
	}

	public SienaException(String message) {
		super(message);
	}
}
