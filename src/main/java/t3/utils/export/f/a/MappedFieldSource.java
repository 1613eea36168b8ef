package t3.utils.export.f.a;

/**
 * Where the read-only field rows of an import come from (fields that a mapping fixes).
 */
interface MappedFieldSource {
}
