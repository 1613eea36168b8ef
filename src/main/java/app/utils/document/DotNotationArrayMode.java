package app.utils.document;

import com.google.common.base.Strings;

/**
 * Enum to control how we handle mongo field names in dot notation
 * for sub-fields that have numeric names (zero based indices)
 * e.g. animals.0, animals.2
 *
 */
public enum DotNotationArrayMode {


	/**
	 * Do not detect/create arrays based on mongo field names
	 */
	DO_NOT_DETECT( "Disabled", "disabled"),

	/**
	 * Convert to array while filling any missing indices with nulls
	 * e.g. x.0, x.2 --> [{value of x.0}, null, {value of x.2}
	 */
	EXACT("Detect array elements by exact field name", "exact"),

	/**
	 * Convert to array while omitting missing elements
	 * e.g. x.2, x.11 --> [{value of x.2}, {value of x.11}]
	 */
	SQUASH("Detect arrays but omit missing elements", "squash"),

	/**
	 * Same as SQUASH but also remove empty elements
	 */
	REMOVE_EMPTY("Detect arrays but remove empty elements", "remove");


	private final String userFriendlyDescription;
	private final String serializationString;

	private DotNotationArrayMode(String userFriendlyDescription, String serializationString) {
		this.userFriendlyDescription = userFriendlyDescription;
		// Normalized the same way as lookup input, so matching ignores case and surrounding
		// whitespace.
		this.serializationString = Strings.nullToEmpty(serializationString).trim().toLowerCase();
	}

	/**
	 * Returns a human-friendly label
	 */
	public String getUserFriendlyDescription() {
		return this.userFriendlyDescription;
	}

	/**
	 * Repeats the constant descriptions; keep both in step when a mode changes.
	 */
	public static String getHelpText() {
		return "Handle mongo field names in dot notation for sub-fields that have numeric names (zero based indices) e.g. animals.0, animals.2\n"+
				"                 \n"+
				"1. Disabled: Do not detect/create arrays based on mongo field names\n"+
				"                 \n"+
				"2. Detect array elements by exact field name: convert to array while filling any missing indices with nulls.\n"+
				"e.g. x.0, x.2 --> [{value of x.0}, null, {value of x.2}.\n"+
				"                 \n"+
				"3. Detect arrays but omit missing elements: will convert them to arrays while omitting missing indices.\n"+
				"e.g. x.2, x.11 --> [{value of x.2}, {value of x.11}]\n"+
				"                 \n"+
				"4. Detect arrays but remove empty elements: same as #3 but will also remove any elements with empty values";
	}

	public String getSerializationString()
	{
		return this.serializationString;
	}

	public static DotNotationArrayMode fromSerializationString(String serStr)
	{
		// " SQUASH " and "squash" both return SQUASH.
		String standardizedSerializationString = Strings.nullToEmpty(serStr).trim().toLowerCase();
		for (DotNotationArrayMode mode : DotNotationArrayMode.values())
		{
			if (mode.serializationString.equals(standardizedSerializationString))
			{
				return mode;
			}
		}
		// Unknown, empty or null input returns null rather than a default mode, so callers must
		// handle it.
		return null;
	}
}
