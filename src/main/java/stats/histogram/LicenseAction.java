package stats.histogram;

/**
 * The kind of a field: a document field, one index of an array, or the "[*]" summary of all elements.
 */
public enum LicenseAction {
    DOC_FIELD, ARRAY_ELEMENT, ARRAY_ELEMENTS_SUMMARY
}
