/*
 * Describes one table column by name, JDBC-style type code, database type name and scale. It maps
 * these to the scalar ValueType that callers use to read the column's values. The mapping is
 * recomputed from the stored fields on every getValueType call rather than cached.
 */
package t3.sqlnosql.schema;

import com.google.common.base.Strings;

/** A table column schema. */
public class ColumnSchema {
	private final String name;
	private final SqlType2 sqlType;
	private final String typeName;
	private final int scale;

	public ColumnSchema(String name, SqlType2 sqlType, String typeName, int scale) {
		this.name = name;
		this.sqlType = sqlType;
		this.typeName = typeName;
		this.scale = scale;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() { return typeName; }

	public ValueType getValueType() {
		return toValueType(sqlType, typeName, scale);
	}

	public SqlType2 getSqlType() {
		return sqlType;
	}

	public int getScale() {
		return scale;
	}

	private static ValueType toValueType(SqlType2 sqlType, String typeName, Integer scale) {
		// A type name of json, in any letter case, wins over the type code, so a JSON column
		// reported with some other code still maps to JSON.
		if ("json".equalsIgnoreCase(typeName)) return ValueType.JSON;
		switch (sqlType) {
			case INTERVAL_DAY_TO_SECOND:
			case INTERVAL_YEAR_TO_MONTH:
			case INTEGER:
			case TINYINT:
			case SMALLINT:
				return ValueType.INT32;
			case BIGINT:
				return ValueType.INT64;
			case BINARY_DOUBLE:
			case DOUBLE:
			case BINARY_FLOAT:
			case FLOAT:
			case REAL:
				return ValueType.DOUBLE;
			case DECIMAL:
				return ValueType.DECIMAL;
			// NUMERIC maps to INT64 only when its scale is 0, meaning whole numbers; for example,
			// scale 0 gives INT64 and scale 2 gives DECIMAL.
			case NUMERIC:
				if (scale != null) {
					if (scale.intValue() == 0) {
						return ValueType.INT64;
					}
				}
				return ValueType.DECIMAL;
			case NVARCHAR:
			case NCHAR:
			case CHAR:
			case VARCHAR:
			case LONGVARCHAR:
			case LONGNVARCHAR:
			case NCLOB:
			case CLOB:
				return ValueType.STRING;
			case ROWID:
				return ValueType.INT64;
			case STRUCT:
			case ARRAY:
			case REF:
			case REF_CURSOR:
				return ValueType.JSON;
			// DATE is grouped with the timestamp codes, while the TIME codes below map to STRING.
			case DATE:
			case TIMESTAMP_WITH_LOCAL_TIMEZONE:
			case TIMESTAMP_WITH_TIMEZONE:
			case TIMESTAMP:
				return ValueType.TIMESTAMP;
			case TIME:
			case TIME_WITH_TIMEZONE:
				return ValueType.STRING;
			case BIT:
			case BOOLEAN:
				return ValueType.BOOL;
			case BFILE:
			case BINARY:
			case BLOB:
			case LONGVARBINARY:
			case VARBINARY:
				return ValueType.BYTES;
			case SQLXML:
				return ValueType.STRING;
			default:
				break;
		}
		// Special handling for as yet unknown cases
		String tn = Strings.nullToEmpty(typeName).toLowerCase();
		// For codes not handled above, the lowercased type name is searched: a name containing
		// uuid maps to BYTES, one containing json maps to JSON, and anything else, including a
		// null name turned empty, maps to STRING.
		if (tn.contains("uuid"))
			return ValueType.BYTES;
		if (tn.contains("json"))
			return ValueType.JSON;
		if (tn.contains("xml"))
			return ValueType.STRING;
		return ValueType.STRING;
	}

}
