package stats.histogram;

/**
 * The kind of a field node: a field of a document, one index of an array, or the "[*]" summary
 * of all elements of an array.
 */
public enum LicenseAction {
    DOC_FIELD, ARRAY_ELEMENT, ARRAY_ELEMENTS_SUMMARY
}
