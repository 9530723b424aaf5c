// Stand-in for the Siena publish/subscribe library: a set of named attributes.
package siena;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Notification implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, AttributeValue> attributes = new HashMap<String, AttributeValue>();

	public void putAttribute(String name, String value) {
		attributes.put(name, new AttributeValue(value));
	}

	public void putAttribute(String name, boolean value) {
		attributes.put(name, new AttributeValue(value));
	}

	public void putAttribute(String name, byte[] value) {
		attributes.put(name, new AttributeValue(value));
	}

	public void putAttribute(String name, long value) {
		attributes.put(name, new AttributeValue(value));
	}

	public void putAttribute(String name, int value) {
		attributes.put(name, new AttributeValue(value));
	}

	public AttributeValue getAttribute(String name) {
		return attributes.get(name);
	}
}
