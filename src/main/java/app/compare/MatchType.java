package app.compare;

/**
 * The way a field rule should be matched against a document property
 */
public enum MatchType
{
	ABSOLUTE_PATH, ANY_OCCURRENCE, N_A;
	
	@Override
	public String toString()
	{
		// Display labels, which are distinct for each constant.
		if(this == ABSOLUTE_PATH)
			return "Absolute Path";
		else if(this == ANY_OCCURRENCE)
			return "Any Occurrence";
		else if(this == N_A)
			return "n/a";
		else
			return super.toString();
	}
	
	
	/**
	 * Parses display labels, not enum names. Any other input, including null, gives N_A.
	 */
	public static MatchType fromString(final String s)
	{
		if(ABSOLUTE_PATH.toString().equals(s))
			return ABSOLUTE_PATH;
		else if(ANY_OCCURRENCE.toString().equals(s))
			return ANY_OCCURRENCE;
		else
			return N_A;
	}
}
