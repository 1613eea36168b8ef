/*
 * Holds the settings for comparing a source and a target collection: how documents are paired (by
 * _id or by match rules), which fields are compared (a FieldMode with a comparison list and an
 * ignore list), batch size, number and float handling, and null handling. toMap turns the settings
 * into an ordered map. fromMap reads such a map leniently, filling defaults for absent or
 * unparsable values, while fromStrictMap requires nearly every key and backs copy. The three rule
 * lists are final, and the setters refill them in place. registerConverters sets the XStream field
 * aliases for this class.
 */
package app.compare;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.maps.MapUtils;
import app.utils.text.TextEscapers;

public class ComparisonConfig
{
	// version written by toMap
	private static final int VERSION = 2;
	
	// match fields used when matching on the id
	public static final FieldRuleList ID_MATCH_FIELDS = new FieldRuleList();
	/**
	 * ID_MATCH_FIELDS is one shared static instance. getEffectiveMatchFields hands it out directly, so a change
	 * made through that getter affects every config.
	 */
	static
	{
		// In FieldRuleList.matchesPath any type other than ANY_OCCURRENCE is matched by exact
		// path, so this N_A rule matches only the path "_id".
		ID_MATCH_FIELDS.addRule(new FieldRule("_id", MatchType.N_A));
	}
	
	// default batch size
	public static final int DEFAULT_BATCH_SIZE = 1000;
	// default float comparison tolerance
	public static final double DEFAULT_FLOAT_TOLERANCE = 1E-6;
	
	// source collection config
	private final CollectionConfig sourceConfig;
	// target collection config
	private final CollectionConfig targetConfig;
	
	// match on id
	private boolean matchOnId;
	/**
	 * Never null and never reassigned. setMatchFields refills this same object, so a reference
	 * obtained from getMatchFields stays current.
	 */
	private final FieldRuleList matchFields; // match fields, ignored if matchOnId
	
	// compare mode
	private FieldMode compareMode;
	private final FieldRuleList comparisonFields; // comparison fields, used for specific comparison fields mode
	private final FieldRuleList ignoredFields; // ignored fields, used for ignored fields mode
	
	// batch size
	private int batchSize;
	// numbers equal
	private boolean numbersEqual;
	// compare floats with tolerance
	private boolean compareFloatsWithTolerance;
	// float comparison tolerance
	private double floatComparisonTolerance;
	
	// treat null as missing
	private boolean treatNullAsMissing;
	
	/**
	 * Null rule lists become empty lists, so later code can iterate them without null checks. This
	 * overload leaves compareFloatsWithTolerance false and floatComparisonTolerance at 0.0; only the longer overloads set them.
	 */
	public ComparisonConfig(
		CollectionConfig sourceConfig,
		CollectionConfig targetConfig,
		boolean matchOnId,
		FieldRuleList matchFields,
		FieldMode fieldMode,
		FieldRuleList comparisonFields,
		FieldRuleList ignoredFields)
	{
		super();
		this.sourceConfig = sourceConfig;
		this.targetConfig = targetConfig;
		this.matchOnId = matchOnId;
		this.matchFields = (matchFields == null ? new FieldRuleList() : matchFields);
		
		this.compareMode = fieldMode;
		this.comparisonFields = (comparisonFields == null ? new FieldRuleList() : comparisonFields);
		this.ignoredFields = (ignoredFields == null ? new FieldRuleList() : ignoredFields);
		
		// Defaults for the short overload: batches of 1000, numbersEqual off, and nulls treated as
		// missing.
		this.batchSize = DEFAULT_BATCH_SIZE;
		this.numbersEqual = false;
		
		this.treatNullAsMissing = true;
	}
	
	public ComparisonConfig(
		CollectionConfig sourceConfig,
		CollectionConfig targetConfig,
		boolean matchOnId,
		FieldRuleList matchFields,
		FieldMode fieldMode,
		FieldRuleList comparisonFields,
		FieldRuleList ignoredFields,
		int batchSize,
		boolean numbersEqual,
		boolean compareFloatsWithTolerance,
		double floatComparisonTolerance)
	{
		// Chains to the base constructor first, so null lists are already replaced before the
		// numeric options are set.
		this(sourceConfig, targetConfig, matchOnId, matchFields, fieldMode, comparisonFields, ignoredFields);
		this.batchSize = batchSize;
		this.numbersEqual = numbersEqual;
		this.compareFloatsWithTolerance = compareFloatsWithTolerance;
		this.floatComparisonTolerance = floatComparisonTolerance;
	}
	
	public ComparisonConfig(
		CollectionConfig sourceConfig,
		CollectionConfig targetConfig,
		boolean matchOnId,
		FieldRuleList matchFields,
		FieldMode fieldMode,
		FieldRuleList comparisonFields,
		FieldRuleList ignoredFields,
		int batchSize,
		boolean numbersEqual,
		boolean compareFloatsWithTolerance,
		double floatComparisonTolerance,
		boolean treatNullAsMissing)
	{
		// treatNullAsMissing defaults to true in the base constructor and is overridden only by this overload.
		this(sourceConfig, targetConfig, matchOnId, matchFields, fieldMode, comparisonFields,
			ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance);
		this.treatNullAsMissing = treatNullAsMissing;
	}
	
	public ComparisonConfig copy()
	{
		// Round-trips through toMap and fromStrictMap, so the copy gets new FieldRuleList and
		// FieldRule objects instead of sharing this config's lists. toMap writes every key that
		// fromStrictMap requires.
		return ComparisonConfig.fromStrictMap(toMap());
	}
	
	// Map conversion methods
	public static ComparisonConfig fromMap(final Map m, final UUID sourceUuid, final UUID targetUuid) throws IllegalStateException
	{
		final String requiredFields[] = {"VERSION", "sourceCollectionConfig", "targetCollectionConfig"};
		// Only these three keys are mandatory here, and everything else falls back to a default,
		// so partial maps still load. Example: a map lacking "targetCollectionConfig" throws with
		// that key named in the message.
		Set<String> missingFields = MapUtils.getMissingKeys(Sets.newHashSet(requiredFields), m);
		if(!missingFields.isEmpty())
			throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
		
		// The stored VERSION must be an Integer, as toMap writes it, since unboxing the cast fails
		// on any other type.
		int version = (int)(m.get("VERSION"));
		FieldRuleList matchFields = null, comparisonFields = null, ignoredFields = null;
		String batchSize = null, numbersEqual = null;
		String compareFloats = null;
		String tolerance = null;
		// Defaults to true, matching the base constructor, when the key is absent.
		boolean treatNullAsMissing = true;
		
		// Maps from version 1 up to VERSION supply the lists and options read here. For any other
		// version they stay null and fall back to the defaults below.
		if(version >= 1 && version <= VERSION)
		{
			matchFields = FieldRuleList.fromMapList((List<Map>)(m.get("matchFields")));
			comparisonFields = FieldRuleList.fromMapList((List<Map>)(m.get("comparisonFields")));
			ignoredFields = FieldRuleList.fromMapList((List<Map>)(m.get("ignoredFields")));
			batchSize = (String)(m.get("batchSize"));
			numbersEqual = (String)(m.get("numbersEqual"));
			compareFloats = (String)(m.get("compareFloatsWithTolerance"));
			tolerance = (String)(m.get("floatComparisonTolerance"));
		}
		
		// This takes a copy of ID_MATCH_FIELDS, so a loaded config never shares the static list.
		if(matchFields == null) matchFields = new FieldRuleList(ID_MATCH_FIELDS);
		if(comparisonFields == null) comparisonFields = new FieldRuleList();
		if(ignoredFields == null) ignoredFields = new FieldRuleList();
		
		// Example: "500" loads as 500, while a missing key or text such as "abc" loads as 1000.
		int batchSizeLoaded = DEFAULT_BATCH_SIZE;
		if(batchSize == null)
			batchSizeLoaded = DEFAULT_BATCH_SIZE;
		else
		{
			try { batchSizeLoaded = Integer.parseInt(batchSize); }
			catch(NumberFormatException e) { batchSizeLoaded = DEFAULT_BATCH_SIZE; }
		}
		
		// Only the exact string "true" turns the option on. "TRUE", "yes" or a missing key give
		// false.
		boolean numbersEqualLoaded = false;
		if(numbersEqual == null)
			numbersEqualLoaded = false;
		else
			numbersEqualLoaded = numbersEqual.equals("true");
		
		// Same exact-"true" rule as numbersEqual.
		boolean compareFloatsLoaded = false;
		if(compareFloats == null)
			compareFloatsLoaded = false;
		else
			compareFloatsLoaded = compareFloats.equals("true");
		
		// Example: "0.001" loads as 0.001, and a missing or unparsable value gives 1E-6.
		double toleranceLoaded = DEFAULT_FLOAT_TOLERANCE;
		if(tolerance == null)
			toleranceLoaded = DEFAULT_FLOAT_TOLERANCE;
		else
		{
			try { toleranceLoaded = Double.parseDouble(tolerance); }
			catch(NumberFormatException e) { toleranceLoaded = DEFAULT_FLOAT_TOLERANCE; }
		}
		
		// Unlike the string-typed options, this key holds a Boolean, as toMap writes it, so it is
		// unboxed instead of compared with "true".
		if(m.get("treatNullAsMissing") != null)
			treatNullAsMissing = (boolean)m.get("treatNullAsMissing");
		
		// matchOnId defaults to true when its key is absent, and both collection configs are built
		// with the UUIDs passed in.
		return new ComparisonConfig(
			CollectionConfig.fromVersionedMap((Map)m.get("sourceCollectionConfig"), sourceUuid),
			CollectionConfig.fromVersionedMap((Map)m.get("targetCollectionConfig"), targetUuid),
			m.containsKey("matchOnId") ? (boolean)m.get("matchOnId") : true, matchFields,
			FieldMode.fromString((String)m.get("compareMode")), comparisonFields, ignoredFields,
			batchSizeLoaded, numbersEqualLoaded, compareFloatsLoaded, toleranceLoaded, treatNullAsMissing);
	}
	
	public static ComparisonConfig fromStrictMap(final Map m) throws IllegalStateException
	{
		// Every key toMap writes is required except floatComparisonTolerance, whose absence is
		// handled by the NullPointerException catch below.
		final String requiredFields[] = {
			"VERSION", "sourceCollectionConfig", "targetCollectionConfig", "matchOnId", "matchFields",
			"compareMode", "comparisonFields", "ignoredFields", "batchSize", "numbersEqual",
			"compareFloatsWithTolerance", "treatNullAsMissing"
		};
		Set<String> missingFields = MapUtils.getMissingKeys(Sets.newHashSet(requiredFields), m);
		if(!missingFields.isEmpty())
			throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
		
		// Convert basic values
		FieldRuleList matchFields = FieldRuleList.fromMapList((List<Map>)(m.get("matchFields")));
		FieldRuleList comparisonFields = FieldRuleList.fromMapList((List<Map>)(m.get("comparisonFields")));
		FieldRuleList ignoredFields = FieldRuleList.fromMapList((List<Map>)(m.get("ignoredFields")));
		String batchSizeStr = (String)(m.get("batchSize"));
		// Both options must be the string "true" to be on. Any other value, including a Boolean,
		// reads as false.
		boolean numbersEqualBool = m.get("numbersEqual").equals("true");
		boolean compareFloatsBool = m.get("compareFloatsWithTolerance").equals("true");
		String toleranceStr = (String)(m.get("floatComparisonTolerance"));
		// The cast needs a Boolean here; a String value fails with ClassCastException.
		boolean treatNullAsMissingBool = (boolean)m.get("treatNullAsMissing");
		int batchSize = 0;
		// Parse failures fall back to DEFAULT_BATCH_SIZE and DEFAULT_FLOAT_TOLERANCE, the same defaults fromMap uses.
		try { batchSize = Integer.parseInt(batchSizeStr); }
		catch(NumberFormatException e) { batchSize = DEFAULT_BATCH_SIZE; }
		double tolerance = 0;
		// Example: with the key absent, parseDouble(null) throws NullPointerException and the
		// tolerance becomes 1E-6. Integer.parseInt(null) throws NumberFormatException, so a null
		// batch size likewise gives 1000.
		try { tolerance = Double.parseDouble(toleranceStr); }
		catch(NumberFormatException | NullPointerException e) { tolerance = DEFAULT_FLOAT_TOLERANCE; }
		// Unlike fromMap, the collection configs come from CollectionConfig.fromMap, without
		// UUIDs.
		return new ComparisonConfig(
			CollectionConfig.fromMap((Map)m.get("sourceCollectionConfig")),
			CollectionConfig.fromMap((Map)m.get("targetCollectionConfig")),
			(boolean)m.get("matchOnId"), matchFields, FieldMode.fromString((String)m.get("compareMode")),
			comparisonFields, ignoredFields, batchSize, numbersEqualBool, compareFloatsBool, tolerance, treatNullAsMissingBool);
	}
	
	public Map toMap()
	{
		// LinkedHashMap keeps insertion order, so serialized output lists the keys in the order
		// written here.
		Map m = new LinkedHashMap();
		m.put("VERSION", VERSION);
		m.put("sourceCollectionConfig", this.sourceConfig.toMap());
		m.put("targetCollectionConfig", this.targetConfig.toMap());
		m.put("matchOnId", this.matchOnId);
		m.put("matchFields", this.matchFields.toMapList());
		m.put("compareMode", this.compareMode.toString());
		m.put("comparisonFields", this.comparisonFields.toMapList());
		m.put("ignoredFields", this.ignoredFields.toMapList());
		// Batch size, tolerance and the two number flags are stored as strings, which is what both
		// loaders parse. matchOnId and treatNullAsMissing stay Booleans because both loaders cast
		// them, so changing a type here breaks loading.
		m.put("batchSize", "" + batchSize);
		m.put("numbersEqual", (this.numbersEqual ? "true" : "false"));
		m.put("compareFloatsWithTolerance", (this.compareFloatsWithTolerance ? "true" : "false"));
		m.put("floatComparisonTolerance", "" + floatComparisonTolerance);
		m.put("treatNullAsMissing", treatNullAsMissing);
		return m;
	}
	
	// Getters and setters
	public CollectionConfig getSourceConfig()
	{
		return sourceConfig;
	}
	
	public CollectionConfig getTargetConfig()
	{
		return targetConfig;
	}
	
	public boolean isMatchOnId()
	{
		return matchOnId;
	}
	
	public void setMatchOnId(final boolean m)
	{
		this.matchOnId = m;
	}
	
	/**
	 * When matching on the id, the stored match list is ignored and the shared ID_MATCH_FIELDS list is
	 * returned.
	 */
	public FieldRuleList getEffectiveMatchFields()
	{
		if(matchOnId) return ID_MATCH_FIELDS;
		else return matchFields;
	}
	
	public FieldRuleList getMatchFields()
	{
		// Returns the stored list even when matchOnId is set; getEffectiveMatchFields gives the
		// list actually used for matching.
		return matchFields;
	}
	
	public String describeMatchFields()
	{
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Joins the escaped names of the effective rules with ", ", so with matchOnId set this
		// yields the escaped "_id". Example: rules a and b.c give "a, b.c" when escaping leaves
		// them unchanged.
		for(FieldRule rule : (Iterable<FieldRule>)getEffectiveMatchFields())
		{
			if(!first)
				sb.append(", ");
			sb.append(TextEscapers.LABEL_ESCAPER.escape(rule.fieldName));
			first = false;
		}
		return sb.toString();
	}
	
	public void setMatchFields(final FieldRuleList list)
	{
		// The final list object is cleared and refilled, not replaced. The given FieldRule objects
		// are added as they are, not copied, and a null list throws NullPointerException in the
		// loop.
		matchFields.clear();
		for(FieldRule rule : (Iterable<FieldRule>)list)
			matchFields.addRule(rule);
	}
	
	public FieldMode getCompareMode()
	{
		return compareMode;
	}
	
	public void setCompareMode(final FieldMode mode)
	{
		this.compareMode = mode;
	}
	
	public FieldRuleList getComparisonFields()
	{
		return comparisonFields;
	}
	
	public String describeComparisonFields()
	{
		// Any mode other than ALL_FIELDS and SPECIFIC_FIELDS takes the ignored-fields branch.
		// Example: ignored rules x (absolute) and y (any occurrence) give "All fields, except: x,
		// y (any)".
		if(getCompareMode() == FieldMode.ALL_FIELDS)
			return "All Fields";
		else
		{
			StringBuilder sb = new StringBuilder();
			FieldRuleList ruleList;
			if(compareMode == FieldMode.SPECIFIC_FIELDS)
				ruleList = comparisonFields;
			else
			{
				ruleList = ignoredFields;
				sb.append("All fields, except: ");
			}
			
			boolean first = true;
			for(FieldRule rule : (Iterable<FieldRule>)ruleList)
			{
				if(!first)
					sb.append(", ");
				sb.append(TextEscapers.LABEL_ESCAPER.escape(rule.fieldName));
				if(rule.matchType == MatchType.ANY_OCCURRENCE)
					sb.append(" (any)");
				first = false;
			}
			return sb.toString();
		}
	}
	
	public void setComparisonFields(final FieldRuleList list)
	{
		// Same clear-and-refill as setMatchFields, keeping the rule objects passed in.
		comparisonFields.clear();
		for(FieldRule rule : (Iterable<FieldRule>)list)
			comparisonFields.addRule(rule);
	}
	
	public FieldRuleList getIgnoredFields()
	{
		return ignoredFields;
	}
	
	public void setIgnoredFields(final FieldRuleList list)
	{
		ignoredFields.clear();
		for(FieldRule rule : (Iterable<FieldRule>)list)
			ignoredFields.addRule(rule);
	}
	
	public int getBatchSize()
	{
		return batchSize;
	}
	
	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}
	
	public boolean isNumbersEqual()
	{
		return numbersEqual;
	}
	
	public void setNumbersEqual(boolean numbersEqual)
	{
		this.numbersEqual = numbersEqual;
	}

	public boolean isCompareFloatsWithTolerance()
	{
		return compareFloatsWithTolerance;
	}

	public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance)
	{
		this.compareFloatsWithTolerance = compareFloatsWithTolerance;
	}

	public double getFloatComparisonTolerance()
	{
		return floatComparisonTolerance;
	}

	public void setFloatComparisonTolerance(double floatComparisonTolerance)
	{
		this.floatComparisonTolerance = floatComparisonTolerance;
	}
	
	public void setTreatNullAsMissing(final boolean t)
	{
		this.treatNullAsMissing = t;
	}
	
	public boolean isTreatNullAsMissing()
	{
		return treatNullAsMissing;
	}
	
	public boolean isEnabled()
	{
		// Every config reports enabled; no field affects the answer.
		return true;
	}
	
	// Equals and hashcode methods
	
	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj) return true;
		// Uses getClass equality rather than instanceof, so an instance of a subclass never equals
		// a plain ComparisonConfig.
		if(obj == null || getClass() != obj.getClass()) return false;
		
		ComparisonConfig other = (ComparisonConfig)obj;
		
		// Compares the two collection configs, compareMode, the three rule lists element by
		// element, batchSize and numbersEqual. hashCode folds in these same fields, so equal
		// configs hash equally.
		if(!Objects.equals(sourceConfig, other.sourceConfig)) return false;
		if(!Objects.equals(targetConfig, other.targetConfig)) return false;
		if(compareMode != other.compareMode) return false;
		
		if(matchFields == null)
			return other.matchFields == null;
		else if(other.matchFields == null)
			return false;
		
		// Order matters: rules [a, b] and [b, a] make two configs unequal.
		if(matchFields.size() != other.matchFields.size()) return false;
		for(int i = 0; i < matchFields.size(); ++i)
		{
			if(!matchFields.getRule(i).equals(other.matchFields.getRule(i)))
				return false;
		}
		
		if(comparisonFields == null)
			return other.comparisonFields == null;
		else if(other.comparisonFields == null)
			return false;
		
		if(comparisonFields.size() != other.comparisonFields.size()) return false;
		for(int i = 0; i < comparisonFields.size(); ++i)
		{
			if(!comparisonFields.getRule(i).equals(other.comparisonFields.getRule(i)))
				return false;
		}
		
		if(ignoredFields == null)
			return other.ignoredFields == null;
		else if(other.ignoredFields == null)
			return false;
		
		if(ignoredFields.size() != other.ignoredFields.size()) return false;
		for(int i = 0; i < ignoredFields.size(); ++i)
		{
			if(!ignoredFields.getRule(i).equals(other.ignoredFields.getRule(i)))
				return false;
		}
		
		if(batchSize != other.batchSize) return false;
		if(numbersEqual != other.numbersEqual) return false;
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Standard 31-multiplier fold over the fields equals checks, walking each rule list in
		// order so ordering affects the hash as it does in equals.
		int result = sourceConfig != null ? sourceConfig.hashCode() : 0;
		result = 31 * result + (targetConfig != null ? targetConfig.hashCode() : 0);
		result = 31 * result + compareMode.hashCode();
		for(FieldRule rule : (Iterable<FieldRule>)matchFields)
			result = 31 * result + (rule != null ? rule.hashCode() : 0);
		for(FieldRule rule : (Iterable<FieldRule>)comparisonFields)
			result = 31 * result + (rule != null ? rule.hashCode() : 0);
		for(FieldRule rule : (Iterable<FieldRule>)ignoredFields)
			result = 31 * result + (rule != null ? rule.hashCode() : 0);
		result = 31 * result + batchSize;
		result = 31 * result + (numbersEqual ? 1 : 0);
		return result;
	}
	
	@Override
	public String toString()
	{
		// Prints only the two collection configs.
		return "ComparisonConfigData{sourceCollectionConfig=" + sourceConfig
			+ ", targetCollectionConfig=" + targetConfig + "}";
	}
	
	public static void registerConverters(final XStream xstream)
	{
		try
		{
			// Each alias looks its field up by reflection, so renaming a field throws
			// NoSuchFieldException. Because all calls share one try block, the aliases after the
			// failing one are skipped and the error is only logged.
			xstream.aliasField("dM", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("VERSION").getName());
			xstream.aliasField("dN", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("ID_MATCH_FIELDS").getName());
			xstream.aliasField("dO", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("DEFAULT_BATCH_SIZE").getName());
			xstream.aliasField("dP", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("DEFAULT_FLOAT_TOLERANCE").getName());
			xstream.aliasField("dQ", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("sourceConfig").getName());
			xstream.aliasField("dR", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("targetConfig").getName());
			xstream.aliasField("dS", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("matchOnId").getName());
			xstream.aliasField("dT", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("matchFields").getName());
			xstream.aliasField("dU", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("compareMode").getName());
			xstream.aliasField("dV", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("comparisonFields").getName());
			xstream.aliasField("dW", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("ignoredFields").getName());
			xstream.aliasField("dX", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("batchSize").getName());
			xstream.aliasField("dY", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("numbersEqual").getName());
			xstream.aliasField("dZ", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("compareFloatsWithTolerance").getName());
			xstream.aliasField("ea", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("floatComparisonTolerance").getName());
			xstream.aliasField("eb", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("treatNullAsMissing").getName());
		}
		catch(NoSuchFieldException e)
		{
			Logger.error(e, "Field not found");
		}
	}
}
