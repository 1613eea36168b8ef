package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Document property with additional metadata on whether to match
 * a field by absolute path or any occurrence in the document
 */
public class FieldRule
{
	// version written by toMap
	public static final int VERSION = 1;
	
	public String fieldName = "";
	// match type
	public MatchType matchType = MatchType.ABSOLUTE_PATH;
	
	public FieldRule(final String field, final MatchType matchType)
	{
		super();
		this.fieldName = field;
		this.matchType = matchType;
	}
	
	public FieldRule(final FieldRule other)
	{
		this.fieldName = other.fieldName;
		this.matchType = other.matchType;
	}
	
	/**
	 * Uses the display label of the match type, which is distinct for each constant, so the hash stays
	 * consistent with equals.
	 */
	@Override
	public int hashCode()
	{
		return 31 * fieldName.hashCode() + matchType.toString().hashCode();
	}
	
	@Override
	public boolean equals(final Object o)
	{
		if(o == null) return false;
		if(!(o instanceof FieldRule)) return false;
		final FieldRule other = (FieldRule)o;
		if(!(fieldName.equals(other.fieldName))) return false;
		if(!(matchType.equals(other.matchType))) return false;
		return true;
	}
	
	// Map conversion methods
	public Map toMap()
	{
		Map fobj = new HashMap();
		fobj.put("VERSION", VERSION);
		fobj.put("fieldName", fieldName);
		fobj.put("matchType", matchType.name());
		return fobj;
	}
	
	/**
	 * Returns null for any version other than 1.
	 */
	public static FieldRule fromMap(final Map m)
	{
		int type = (int)m.get("VERSION");
		if(type == 1)
		{
			String field = (String)m.get("fieldName");
			MatchType matchType = MatchType.valueOf((String)m.get("matchType"));
			return new FieldRule(field, matchType);
		}
		else return null;
	}
	
	/**
	 * Only VERSION and matchType are aliased. fieldName keeps its own name in XML.
	 */
	public static void registerConverters(final XStream xstream)
	{
		try
		{
			xstream.aliasField("dM", FieldRule.class,
				FieldRule.class.getDeclaredField("VERSION").getName());
			xstream.aliasField("ex", FieldRule.class,
				FieldRule.class.getDeclaredField("matchType").getName());
		}
		catch(NoSuchFieldException e)
		{
			Logger.error(e, "Field not found");
		}
	}
}
