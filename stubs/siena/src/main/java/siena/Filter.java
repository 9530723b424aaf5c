// Stand-in for the Siena publish/subscribe library: a conjunction of equality constraints.
package siena;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Filter implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final short EQ = 1;
	private final Map<String, String> constraints = new LinkedHashMap<String, String>();

	/**
	 * Non-equality operators throw in this stub, unlike Siena, which also supports ordering and
	 * string operators.
	 */
	public void addConstraint(String name, short operator, String value) {
		if (operator != EQ) {
			throw new IllegalArgumentException("only the equality operator is supported");
		}
		constraints.put(name, value);
	}

	boolean matches(Notification notification) {
		for (Map.Entry<String, String> constraint : constraints.entrySet()) {
			AttributeValue value = notification.getAttribute(constraint.getKey());
			if (value == null || !value.isEqualTo(constraint.getValue())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Filter && constraints.equals(((Filter) other).constraints);
	}

	@Override
	public int hashCode() {
		return constraints.hashCode();
	}
}
