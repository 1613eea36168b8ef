/*
 * Holds one recorded field value with its name, type, modification time and a map of SQL ids, and
 * converts it to and from a plain map for storage. toMap makes a fresh random 16-byte IV on every
 * call and stores the value either encrypted with it or as raw bytes. fromMap decrypts with the
 * stored IV. When decryption yields null, fromMap falls back to the Arrays.toString form of the
 * stored bytes and marks the field unencrypted. Equality compares name, value, type and time, but
 * not the SQL ids or the encryption flag.
 */
package t3.utils.pylo.registry;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import t3.utils.crypto.StringEncryptor;
import app.utils.document.FieldType;

public class PyloField
{
	private String   name;
	private String   value;
	private FieldType type;
	private Instant lastModified;
	private Map sqlIds;
	private boolean encrypted;

	/**
	 * Fields built through this public constructor start encrypted and stamped with the current
	 * time. Only fromMap can restore an older time or the unencrypted state.
	 */
	public PyloField(String fieldName, String fieldValue, FieldType fieldType, Map sqlIds){
		this(fieldName, fieldValue, fieldType, Instant.now(), sqlIds, true);
	}

	private PyloField(String fieldName, String fieldValue, FieldType fieldType, Instant lastModified, Map sqlIds, boolean encrypted)
	{
		this.name         = fieldName;
		this.value        = fieldValue;
		this.type         = fieldType;
		this.lastModified = lastModified;
		this.sqlIds = sqlIds;
		this.encrypted = encrypted;
	}

	public String getFieldName()
	{
		return name;
	}

	public String getFieldValue()
	{
		return value;
	}

	public FieldType getFieldType()
	{
		return type;
	}

	public Instant getLastModified()
	{
		return lastModified;
	}

	public Map getSqlIds() {
		return sqlIds;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public Map toMap() {
		Map pyloFieldMap = new HashMap();
		// A new IV on each call means two saves of the same field store different bytes. The IV is
		// stored alongside them so that fromMap can decrypt.
		SecureRandom sr = new SecureRandom();
		byte[] iv = new byte[16];
		sr.nextBytes(iv);
		pyloFieldMap.put("pyloFieldName", name);
		if (encrypted) {
			pyloFieldMap.put("pyloFieldValue", StringEncryptor.getInstance().encrypt(value.toCharArray(), iv));
		} else {
			// Both branches store a byte array under the same key, which is what fromMap casts it
			// to.
			pyloFieldMap.put("pyloFieldValue", value.getBytes());
		}
		pyloFieldMap.put("pyloFieldType", type.getMongoTypeId());
		// Instant.toString gives ISO-8601 text, which Instant.parse in fromMap reads back.
		pyloFieldMap.put("lastModified", lastModified.toString());
		pyloFieldMap.put("iv", iv);
		pyloFieldMap.put("sqlIds", sqlIds);
		return pyloFieldMap;
	}

	public static PyloField fromMap(Map pyloFieldMap) {
		byte[] iv = (byte[])pyloFieldMap.get("iv");
		byte[] encrytptedBytes = (byte[])pyloFieldMap.get("pyloFieldValue");
		char[] decryptedChars = StringEncryptor.getInstance().decrypt(encrytptedBytes, iv);
		String fieldName = (String)pyloFieldMap.get("pyloFieldName");
		FieldType fieldType = FieldType.fromMongoTypeId((Integer) pyloFieldMap.get("pyloFieldType"));
		Instant lastModified = Instant.parse((String)pyloFieldMap.get("lastModified"));
		Map sqlIds = (Map)pyloFieldMap.get("sqlIds");
		String fieldValue;
		boolean encrypted;
		if (decryptedChars == null) {
			fieldValue = Arrays.toString(encrytptedBytes);
			encrypted = false;
		} else {
			fieldValue = String.valueOf(decryptedChars);
			encrypted = true;
		}

		return new PyloField(fieldName, fieldValue, fieldType, lastModified, sqlIds, encrypted);
	}

	public String toDisplayString()
	{
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(Locale.ENGLISH)
				.format(lastModified.atZone(ZoneId.systemDefault())) + ". \""+name+"\" : "+ value;
	}

	@Override
	public String toString(){
		return "field name: " + name + "; field value: " + value + "; last modified: " + lastModified;
	}

	@Override
	public boolean equals(Object other){
		if(other instanceof PyloField){
			PyloField pyloField = (PyloField) other;
			return Objects.equals(this.name, pyloField.name) &&
					Objects.equals(this.value, pyloField.value) &&
					Objects.equals(this.type,pyloField.type)    &&
					Objects.equals(this.lastModified, pyloField.lastModified);
		}else return false;
	}

}
