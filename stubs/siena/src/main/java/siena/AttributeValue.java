// Stand-in for the Siena publish/subscribe library: one attribute of a notification.
package siena;

import java.io.Serializable;

public class AttributeValue implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Object value;

	AttributeValue(Object value) {
		this.value = value;
	}

	public String stringValue() {
		return (String) value;
	}

	public boolean booleanValue() {
		return (Boolean) value;
	}

	public byte[] byteArrayValue() {
		return (byte[]) value;
	}

	public long longValue() {
		return ((Number) value).longValue();
	}

	public int intValue() {
		return ((Number) value).intValue();
	}

	boolean isEqualTo(Object other) {
		return value.equals(other);
	}
}
