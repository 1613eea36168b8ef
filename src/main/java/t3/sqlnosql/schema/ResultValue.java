/*
 * Wraps one value read from a result set together with its column schema and a was-null flag, and
 * converts it on request to Java types. The string, boolean, byte, numeric and decimal conversions
 * return null when the flag is set or the object is null. They then check the object's runtime
 * class and return null for classes they do not handle. asString and asBytes stream Clob, SQLXML
 * and Blob contents into memory, logging any exception and returning null instead of throwing.
 * asJson builds on asString, and asDate delegates to an InstantExtractor.
 */
package t3.sqlnosql.schema;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.keys.InstantExtractor;

public class ResultValue implements ColumnValue {
	private final ColumnSchema column;
	private final Object value;
	private final boolean wasNull;

	public ResultValue(ColumnSchema column, Object value,
					   boolean wasNull) {
		this.column = column;
		this.value = value;
		this.wasNull = wasNull;
	}

	public ColumnSchema getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public boolean isWasNull() {
		return wasNull;
	}

	public ValueType getValueType() {
		return getColumn().getValueType();
	}

	public String asString() {
		// Either the was-null flag or a null object counts as SQL NULL here.
		if (wasNull || this.value == null) {
			return null;
		}
		try {
			if (this.value instanceof String) {
				return (String) this.value;
			}

			else if (this.value instanceof Clob) {
				// The whole Clob is copied into memory, and try-with-resources closes the reader
				// afterwards.
				try (Reader reader = ((Clob) this.value).getCharacterStream()) {
					StringWriter sw = new StringWriter();
					IOUtils.copy(reader, sw);
					return sw.toString();
				}
			}

			else if (this.value.getClass().getSimpleName().equals("PGobject")) {
				return this.value.toString();
			}

			else if (this.value instanceof byte[]) {
				return new String((byte[]) this.value, "UTF-8");
			}

			else if (this.value instanceof SQLXML) {
				return ((SQLXML) this.value).getString();
			}

			else if (this.value instanceof Timestamp) {
				Timestamp tx = (Timestamp) this.value;
				return new Time(tx.getTime()).toString();
			}

			return this.value.toString();
		}
		catch (Exception e) {
			// Any failure while reading a stream or decoding is logged and turned into a null
			// result.
			Logger.error(e);
			return null;
		}
	}

	public Boolean asBoolean() {
		if (wasNull || value == null)
			return null;
		else if (value instanceof Boolean)
			return (Boolean) value;
		else if (value instanceof String) {
			// Numeric strings are read as integers, so "0" gives false and "1" or "-3" gives true.
			return Integer.parseInt((String) value) != 0;
		}
		else
			return null;
	}

	public byte[] asBytes() {
		if (wasNull || this.value == null)
			return null;
		try {
			if (this.value instanceof byte[])
				return (byte[]) this.value;
			else if (this.value instanceof UUID) {
				UUID uuid = (UUID) this.value;
				// The UUID becomes 16 bytes, most significant half first, in the big-endian order
				// ByteBuffer uses by default.
				ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
				bb.putLong(uuid.getMostSignificantBits());
				bb.putLong(uuid.getLeastSignificantBits());
				return bb.array();
			}
			else if (this.value instanceof Blob) {
				try (InputStream in = ((Blob) this.value).getBinaryStream()) {
					return IOUtils.toByteArray(in);
				}
			}
			else
				return null;
		}
		catch (Exception e) {
			Logger.error(e);
		}
		return null;
	}

	public Double asDouble() {
		if (wasNull || value == null)
			return null;
		else if (value instanceof Number)
			return ((Number) value).doubleValue();
		else
			return null;
	}

	/**
	 * Any Number is accepted and converted with intValue, so large values keep only their low 32
	 * bits; for example, a Long of 4294967297 gives 1.
	 */
	public Integer asInt() {
		if (wasNull || value == null)
			return null;
		else if (value instanceof Number)
			return ((Number) value).intValue();
		else
			return null;
	}

	public Long asLong() {
		if (wasNull || value == null)
			return null;
		else if (value instanceof Number)
			return ((Number) value).longValue();
		else
			return null;
	}

	public JsonElement asJson() {
		// Null and stream handling follow asString's rules, and any exception from parsing, such
		// as malformed text, is logged as a warning and yields null.
		String s = asString();
		try {
			JsonParser parser = new JsonParser();
			return parser.parse(s);
		}
		catch (Exception ex) {
			Logger.warn(ex);
			return null;
		}
	}


	public Date asDate(InstantExtractor extractor) {
		// An empty Optional from the extractor becomes null; otherwise the Instant is converted to
		// a Date.
		return extractor.extract(this).map(Date::from).orElse(null);
	}

	/**
	 * Numbers other than BigDecimal go through their toString, so a Double 0.1 becomes exactly 0.1
	 * rather than its binary expansion.
	 */
	public BigDecimal asBigDecimal() {
		if (wasNull || value == null)
			return null;
		else if (value instanceof BigDecimal)
			return (BigDecimal) value;
		else if (value instanceof Number)
			return new BigDecimal(value.toString());
		else
			return null;
	}

}
