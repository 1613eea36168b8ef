/*
 * Builds, once when the class loads, a table indexed by FieldType ordinal that gives each of 21
 * listed constants a fixed number from 1 to 21. The numbers follow the same order as the cases of
 * SchemaField.buildSchemaNodeOfType, from OBJECT_ID as 1 to NULL as 21. Constants not listed, such
 * as UNKNOWN, MIXED, MULTIPLE and COLLECTION, keep the array default of 0.
 */
package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

class FieldTypeSwitchMap {

	/**
	 * Sized from FieldType.values() at run time, so every ordinal of the loaded enum has a slot,
	 * including those that no entry below fills.
	 */
	static final int[] $SwitchMap$t3$utils$document$FieldType = new int[FieldType.values().length];
	static {
		// Each assignment sits in its own try. If a constant is missing from the FieldType loaded
		// at run time, the NoSuchFieldError skips only that entry, which stays 0, and the
		// remaining entries are still filled.
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.OBJECT_ID.ordinal()] = 1;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.DBREF.ordinal()] = 2;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.STRING.ordinal()] = 3;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.NUMBER.ordinal()] = 4;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.NUMBER_INT.ordinal()] = 5;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.NUMBER_LONG.ordinal()] = 6;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.NUMBER_DECIMAL.ordinal()] = 7;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.BOOLEAN.ordinal()] = 8;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.DATE.ordinal()] = 9;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.TIMESTAMP.ordinal()] = 10;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.CODE.ordinal()] = 11;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.CODE_WITH_SCOPE.ordinal()] = 12;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.REGEX.ordinal()] = 13;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.BINARY.ordinal()] = 14;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.SYMBOL.ordinal()] = 15;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.MIN_KEY.ordinal()] = 16;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.MAX_KEY.ordinal()] = 17;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.UNDEFINED.ordinal()] = 18;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			// For example, the slot at OBJECT.ordinal() holds 19 and the slot at ARRAY.ordinal()
			// holds 20, whatever those ordinals are.
			$SwitchMap$t3$utils$document$FieldType[FieldType.OBJECT.ordinal()] = 19;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.ARRAY.ordinal()] = 20;
		} catch (NoSuchFieldError ignoredFieldError) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.NULL.ordinal()] = 21;
		} catch (NoSuchFieldError ignoredFieldError) {}
	}

}
