package uk.ac.belveno.vazels.pubsub;

import java.text.MessageFormat;

import siena.Filter;

/**
 * Attribute names shared by publishers and subscribers; renaming one breaks matching between peers
 * that use different names.
 */
class Keys {
	public static final String MESSAGE_TYPE_KEY = "MESSAGE_TYPE";
	public static final String TRANS_END_SUCCESS_KEY = "SUCCESS";
	public static final String QUERY_NAME_KEY = "QUERY_NAME";
	public static final String VALUE_KEY = "VALUE";
	public static final String TIMESTAMP_KEY = "TIMESTAMP";
	public static final String TRANS_NAME_KEY = "TRANS_NAME";
	public static final String TRANS_ID_KEY = "TRANS_ID";

	enum MessageType {
		TRANS_END,
		TRANS_START,
		QUERY
	}

	/**
	 * Matches only notifications of the given type whose attribute equals the value, so different
	 * message types with the same value stay apart.
	 */
	public static Filter getFilter(MessageType messageType,
			String attribute,
			String value) {
		Filter filter = new Filter();
		// operator 1 is Siena's equality operator
		filter.addConstraint(
				MESSAGE_TYPE_KEY,
				(short) 1,
				messageType.toString());
		filter.addConstraint(attribute, (short) 1, value);
		return filter;
	}

	/**
	 * Key for the subscription map, for example "QUERY load"; only one subscription per type,
	 * value and subscriber is kept.
	 */
	public static String getNotifiableKey(MessageType type, String value) {
		return MessageFormat.format("{0} {1}", type, value);
	}
}
