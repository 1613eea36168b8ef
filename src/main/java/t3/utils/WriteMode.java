/*
 * Two-valued switch telling a field writer whether to emit the field's name.
 */
package t3.utils;

/**
 * What a field writer puts down for a field: its value alone, or its name and value.
 */
public enum WriteMode {
    FIELD_VALUE_ONLY, FIELD_NAME_AND_VALUE
}
