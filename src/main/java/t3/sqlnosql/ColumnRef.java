/*
 * Identifies a column by an optional schema and table plus a required column name. Equality and
 * hashing cover all three parts, so instances work as map keys and set members.
 */
package t3.sqlnosql;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ColumnRef implements Serializable
{
	private final String schema;
	private final String table;
	private final String column;

	public ColumnRef(String schema, String table, String column)
	{
		// Only the column name is required; schema and table may be null.
		Preconditions.checkNotNull(column);
		this.schema = schema;
		this.table = table;
		this.column = column;
	}

	public ColumnRef trimmed(){
		// Blank or whitespace-only parts become null, so " " and null compare equal after
		// trimming. A blank column name becomes null, and the constructor then rejects it.
		return new ColumnRef(StringUtils.trimToNull(schema), StringUtils.trimToNull(table), StringUtils.trimToNull(column));
	}

	public String getSchema()
	{
		return schema;
	}

	public String getTable()
	{
		return table;
	}

	public String getColumn()
	{
		return column;
	}

	public String qualifiedName(){
		// Appends "." and the column name to whatever qualifier SqlNames builds from the schema
		// and table.
		return SqlNames.qualifier(getSchema(), getTable()) + "." + getColumn();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		ColumnRef columnRef = (ColumnRef) o;

		return new EqualsBuilder()
			.append(schema, columnRef.schema)
			.append(table, columnRef.table)
			.append(column, columnRef.column)
			.isEquals();
	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37)
			.append(schema)
			.append(table)
			.append(column)
			.toHashCode();
	}
}
