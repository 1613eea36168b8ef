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

/**
 * Settings for comparing a source collection with a target collection: how documents are paired,
 * which fields are compared, and how numbers and nulls are treated. It converts to and from plain
 * maps and registers XML field aliases.
 */
public class ComparisonConfig
{
	// version written by toMap
	private static final int kJ = 2;
	
	// match fields used when matching on the id
	public static final FieldRuleList kK = new FieldRuleList();
	/**
	 * kK is one shared static instance. getEffectiveMatchFields hands it out directly, so a change
	 * made through that getter affects every config.
	 */
	static
	{
		kK.addRule(new FieldRule("_id", MatchType.N_A));
	}
	
	// default batch size
	public static final int kL = 1000;
	// default float comparison tolerance
	public static final double kM = 1E-6;
	
	// source collection config
	private final CollectionConfig kN;
	// target collection config
	private final CollectionConfig kO;
	
	// match on id
	private boolean kP;
	private final FieldRuleList kQ; // match fields, ignored if kP
	
	// compare mode
	private FieldMode kR;
	private final FieldRuleList kS; // comparison fields, used for specific comparison fields mode
	private final FieldRuleList kT; // ignored fields, used for ignored fields mode
	
	// batch size
	private int kU;
	// numbers equal
	private boolean kV;
	// compare floats with tolerance
	private boolean kW;
	// float comparison tolerance
	private double kX;
	
	// treat null as missing
	private boolean kY;
	
	/**
	 * Null rule lists become empty lists, so later code can iterate them without null checks. This
	 * overload leaves kW false and kX at 0.0; only the longer overloads set them.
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
		this.kN = sourceConfig;
		this.kO = targetConfig;
		this.kP = matchOnId;
		this.kQ = (matchFields == null ? new FieldRuleList() : matchFields);
		
		this.kR = fieldMode;
		this.kS = (comparisonFields == null ? new FieldRuleList() : comparisonFields);
		this.kT = (ignoredFields == null ? new FieldRuleList() : ignoredFields);
		
		this.kU = kL;
		this.kV = false;
		
		this.kY = true;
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
		this(sourceConfig, targetConfig, matchOnId, matchFields, fieldMode, comparisonFields, ignoredFields);
		this.kU = batchSize;
		this.kV = numbersEqual;
		this.kW = compareFloatsWithTolerance;
		this.kX = floatComparisonTolerance;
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
		// kY defaults to true in the base constructor and is overridden only by this overload.
		this(sourceConfig, targetConfig, matchOnId, matchFields, fieldMode, comparisonFields,
			ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance);
		this.kY = treatNullAsMissing;
	}
	
	/**
	 * Round-trips through toMap and fromStrictMap, so the three rule lists come back as new
	 * FieldRule objects rather than shared references.
	 */
	public ComparisonConfig copy()
	{
		return ComparisonConfig.fromStrictMap(toMap());
	}
	
	// Map conversion methods
	public static ComparisonConfig fromMap(final Map m, final UUID sourceUuid, final UUID targetUuid) throws IllegalStateException
	{
		// Every missing key is collected before throwing, so the message names all absent fields
		// at once.
		final String requiredFields[] = {"VERSION", "sourceCollectionConfig", "targetCollectionConfig"};
		Set<String> missingFields = MapUtils.getMissingKeys(Sets.newHashSet(requiredFields), m);
		if(!missingFields.isEmpty())
			throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
		
		int version = (int)(m.get("VERSION"));
		FieldRuleList matchFields = null, comparisonFields = null, ignoredFields = null;
		String batchSize = null, numbersEqual = null;
		String compareFloats = null;
		String tolerance = null;
		boolean treatNullAsMissing = true;
		
		// Maps from version 1 up to kJ supply the lists and options read here. For any other
		// version they stay null and fall back to the defaults below.
		if(version >= 1 && version <= kJ)
		{
			matchFields = FieldRuleList.fromMapList((List<Map>)(m.get("matchFields")));
			comparisonFields = FieldRuleList.fromMapList((List<Map>)(m.get("comparisonFields")));
			ignoredFields = FieldRuleList.fromMapList((List<Map>)(m.get("ignoredFields")));
			batchSize = (String)(m.get("batchSize"));
			numbersEqual = (String)(m.get("numbersEqual"));
			compareFloats = (String)(m.get("compareFloatsWithTolerance"));
			tolerance = (String)(m.get("floatComparisonTolerance"));
		}
		
		// This takes a copy of kK, so a loaded config never shares the static list.
		if(matchFields == null) matchFields = new FieldRuleList(kK);
		if(comparisonFields == null) comparisonFields = new FieldRuleList();
		if(ignoredFields == null) ignoredFields = new FieldRuleList();
		
		int batchSizeLoaded = kL;
		if(batchSize == null)
			batchSizeLoaded = kL;
		else
		{
			// A malformed number falls back to the default rather than failing the load. For
			// example, "abc" gives 1000.
			try { batchSizeLoaded = Integer.parseInt(batchSize); }
			catch(NumberFormatException e) { batchSizeLoaded = kL; }
		}
		
		// Only the exact string "true" enables the option. "TRUE" or "yes" leave it false.
		boolean numbersEqualLoaded = false;
		if(numbersEqual == null)
			numbersEqualLoaded = false;
		else
			numbersEqualLoaded = numbersEqual.equals("true");
		
		boolean compareFloatsLoaded = false;
		if(compareFloats == null)
			compareFloatsLoaded = false;
		else
			compareFloatsLoaded = compareFloats.equals("true");
		
		double toleranceLoaded = kM;
		if(tolerance == null)
			toleranceLoaded = kM;
		else
		{
			try { toleranceLoaded = Double.parseDouble(tolerance); }
			catch(NumberFormatException e) { toleranceLoaded = kM; }
		}
		
		// Unlike the other options, treatNullAsMissing is stored as a Boolean, not a string.
		if(m.get("treatNullAsMissing") != null)
			treatNullAsMissing = (boolean)m.get("treatNullAsMissing");
		
		return new ComparisonConfig(
			CollectionConfig.fromVersionedMap((Map)m.get("sourceCollectionConfig"), sourceUuid),
			CollectionConfig.fromVersionedMap((Map)m.get("targetCollectionConfig"), targetUuid),
			m.containsKey("matchOnId") ? (boolean)m.get("matchOnId") : true, matchFields,
			FieldMode.fromString((String)m.get("compareMode")), comparisonFields, ignoredFields,
			batchSizeLoaded, numbersEqualLoaded, compareFloatsLoaded, toleranceLoaded, treatNullAsMissing);
	}
	
	/**
	 * Requires every key that toMap writes except floatComparisonTolerance. Any missing key throws
	 * IllegalStateException.
	 */
	public static ComparisonConfig fromStrictMap(final Map m) throws IllegalStateException
	{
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
		boolean numbersEqualBool = m.get("numbersEqual").equals("true");
		boolean compareFloatsBool = m.get("compareFloatsWithTolerance").equals("true");
		String toleranceStr = (String)(m.get("floatComparisonTolerance"));
		boolean treatNullAsMissingBool = (boolean)m.get("treatNullAsMissing");
		int batchSize = 0;
		// Parse failures fall back to kL and kM, the same defaults fromMap uses.
		try { batchSize = Integer.parseInt(batchSizeStr); }
		catch(NumberFormatException e) { batchSize = kL; }
		double tolerance = 0;
		try { tolerance = Double.parseDouble(toleranceStr); }
		catch(NumberFormatException | NullPointerException e) { tolerance = kM; }
		return new ComparisonConfig(
			CollectionConfig.fromMap((Map)m.get("sourceCollectionConfig")),
			CollectionConfig.fromMap((Map)m.get("targetCollectionConfig")),
			(boolean)m.get("matchOnId"), matchFields, FieldMode.fromString((String)m.get("compareMode")),
			comparisonFields, ignoredFields, batchSize, numbersEqualBool, compareFloatsBool, tolerance, treatNullAsMissingBool);
	}
	
	/**
	 * The LinkedHashMap keeps keys in the order written. Batch size and tolerance are written as
	 * strings, and Java renders 1E-6 as "1.0E-6", which Double.parseDouble reads back unchanged.
	 * treatNullAsMissing and matchOnId are written as Booleans.
	 */
	public Map toMap()
	{
		Map m = new LinkedHashMap();
		m.put("VERSION", kJ);
		m.put("sourceCollectionConfig", this.kN.toMap());
		m.put("targetCollectionConfig", this.kO.toMap());
		m.put("matchOnId", this.kP);
		m.put("matchFields", this.kQ.toMapList());
		m.put("compareMode", this.kR.toString());
		m.put("comparisonFields", this.kS.toMapList());
		m.put("ignoredFields", this.kT.toMapList());
		m.put("batchSize", "" + kU);
		m.put("numbersEqual", (this.kV ? "true" : "false"));
		m.put("compareFloatsWithTolerance", (this.kW ? "true" : "false"));
		m.put("floatComparisonTolerance", "" + kX);
		m.put("treatNullAsMissing", kY);
		return m;
	}
	
	// Getters and setters
	public CollectionConfig getSourceConfig()
	{
		return kN;
	}
	
	public CollectionConfig getTargetConfig()
	{
		return kO;
	}
	
	public boolean isMatchOnId()
	{
		return kP;
	}
	
	public void setMatchOnId(final boolean m)
	{
		this.kP = m;
	}
	
	/**
	 * When matching on the id, the stored match list is ignored and the shared kK list is
	 * returned.
	 */
	public FieldRuleList getEffectiveMatchFields()
	{
		if(kP) return kK;
		else return kQ;
	}
	
	public FieldRuleList getMatchFields()
	{
		return kQ;
	}
	
	/**
	 * Names are joined with ", " after escaping. Match type is not shown here.
	 */
	public String describeMatchFields()
	{
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(FieldRule rule : (Iterable<FieldRule>)getEffectiveMatchFields())
		{
			if(!first)
				sb.append(", ");
			sb.append(TextEscapers.LABEL_ESCAPER.escape(rule.fieldName));
			first = false;
		}
		return sb.toString();
	}
	
	/**
	 * The field is final, so the rules are copied into the existing list. Passing the list
	 * returned by getMatchFields clears it first and leaves it empty.
	 */
	public void setMatchFields(final FieldRuleList list)
	{
		kQ.clear();
		for(FieldRule rule : (Iterable<FieldRule>)list)
			kQ.addRule(rule);
	}
	
	public FieldMode getCompareMode()
	{
		return kR;
	}
	
	public void setCompareMode(final FieldMode mode)
	{
		this.kR = mode;
	}
	
	public FieldRuleList getComparisonFields()
	{
		return kS;
	}
	
	/**
	 * Any mode other than ALL_FIELDS or SPECIFIC_FIELDS lists the ignored fields. For example, the
	 * rules a.b (absolute) and c (any) give "a.b, c (any)" before escaping. An empty ignored list
	 * yields just the prefix.
	 */
	public String describeComparisonFields()
	{
		if(getCompareMode() == FieldMode.ALL_FIELDS)
			return "All Fields";
		else
		{
			StringBuilder sb = new StringBuilder();
			FieldRuleList ruleList;
			if(kR == FieldMode.SPECIFIC_FIELDS)
				ruleList = kS;
			else
			{
				ruleList = kT;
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
	
	/**
	 * Passing the list returned by getComparisonFields clears it before copying.
	 */
	public void setComparisonFields(final FieldRuleList list)
	{
		kS.clear();
		for(FieldRule rule : (Iterable<FieldRule>)list)
			kS.addRule(rule);
	}
	
	public FieldRuleList getIgnoredFields()
	{
		return kT;
	}
	
	/**
	 * Passing the list returned by getIgnoredFields clears it before copying.
	 */
	public void setIgnoredFields(final FieldRuleList list)
	{
		kT.clear();
		for(FieldRule rule : (Iterable<FieldRule>)list)
			kT.addRule(rule);
	}
	
	public int getBatchSize()
	{
		return kU;
	}
	
	public void setBatchSize(int batchSize)
	{
		this.kU = batchSize;
	}
	
	public boolean isNumbersEqual()
	{
		return kV;
	}
	
	public void setNumbersEqual(boolean numbersEqual)
	{
		this.kV = numbersEqual;
	}

	public boolean isCompareFloatsWithTolerance()
	{
		return kW;
	}

	public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance)
	{
		this.kW = compareFloatsWithTolerance;
	}

	public double getFloatComparisonTolerance()
	{
		return kX;
	}

	public void setFloatComparisonTolerance(double floatComparisonTolerance)
	{
		this.kX = floatComparisonTolerance;
	}
	
	public void setTreatNullAsMissing(final boolean t)
	{
		this.kY = t;
	}
	
	public boolean isTreatNullAsMissing()
	{
		return kY;
	}
	
	/**
	 * Always true for this class.
	 */
	public boolean isEnabled()
	{
		return true;
	}
	
	// Equals and hashcode methods
	
	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		
		ComparisonConfig other = (ComparisonConfig)obj;
		
		// The rule lists are compared element by element in order, so the same rules in a
		// different order make two configs unequal.
		if(!Objects.equals(kN, other.kN)) return false;
		if(!Objects.equals(kO, other.kO)) return false;
		if(kR != other.kR) return false;
		
		if(kQ == null)
			return other.kQ == null;
		else if(other.kQ == null)
			return false;
		
		if(kQ.size() != other.kQ.size()) return false;
		for(int i = 0; i < kQ.size(); ++i)
		{
			if(!kQ.getRule(i).equals(other.kQ.getRule(i)))
				return false;
		}
		
		if(kS == null)
			return other.kS == null;
		else if(other.kS == null)
			return false;
		
		if(kS.size() != other.kS.size()) return false;
		for(int i = 0; i < kS.size(); ++i)
		{
			if(!kS.getRule(i).equals(other.kS.getRule(i)))
				return false;
		}
		
		if(kT == null)
			return other.kT == null;
		else if(other.kT == null)
			return false;
		
		if(kT.size() != other.kT.size()) return false;
		for(int i = 0; i < kT.size(); ++i)
		{
			if(!kT.getRule(i).equals(other.kT.getRule(i)))
				return false;
		}
		
		if(kU != other.kU) return false;
		if(kV != other.kV) return false;
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Combines the fields with a multiplier of 31 and folds in each rule in list order,
		// matching the ordered comparison in equals.
		int result = kN != null ? kN.hashCode() : 0;
		result = 31 * result + (kO != null ? kO.hashCode() : 0);
		result = 31 * result + kR.hashCode();
		for(FieldRule rule : (Iterable<FieldRule>)kQ)
			result = 31 * result + (rule != null ? rule.hashCode() : 0);
		for(FieldRule rule : (Iterable<FieldRule>)kS)
			result = 31 * result + (rule != null ? rule.hashCode() : 0);
		for(FieldRule rule : (Iterable<FieldRule>)kT)
			result = 31 * result + (rule != null ? rule.hashCode() : 0);
		result = 31 * result + kU;
		result = 31 * result + (kV ? 1 : 0);
		return result;
	}
	
	@Override
	public String toString()
	{
		return "ComparisonConfigData{sourceCollectionConfig=" + kN
			+ ", targetCollectionConfig=" + kO + "}";
	}
	
	/**
	 * Aliases each field to a short XML element name. getDeclaredField fails on a renamed field,
	 * and the first failure is logged and skips all aliases after it.
	 */
	public static void registerConverters(final XStream xstream)
	{
		try
		{
			xstream.aliasField("dM", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kJ").getName());
			xstream.aliasField("dN", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kK").getName());
			xstream.aliasField("dO", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kL").getName());
			xstream.aliasField("dP", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kM").getName());
			xstream.aliasField("dQ", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kN").getName());
			xstream.aliasField("dR", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kO").getName());
			xstream.aliasField("dS", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kP").getName());
			xstream.aliasField("dT", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kQ").getName());
			xstream.aliasField("dU", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kR").getName());
			xstream.aliasField("dV", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kS").getName());
			xstream.aliasField("dW", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kT").getName());
			xstream.aliasField("dX", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kU").getName());
			xstream.aliasField("dY", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kV").getName());
			xstream.aliasField("dZ", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kW").getName());
			xstream.aliasField("ea", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kX").getName());
			xstream.aliasField("eb", ComparisonConfig.class,
				ComparisonConfig.class.getDeclaredField("kY").getName());
		}
		catch(NoSuchFieldException e)
		{
			Logger.error(e, "Field not found");
		}
	}
}
