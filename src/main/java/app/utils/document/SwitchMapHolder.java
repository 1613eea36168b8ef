/*
 * A table indexed by UuidRepresentation ordinal that gives case numbers 1 to 4 for CSUUID, JUUID,
 * PYUUID and RAW; any other constant keeps 0. Each NoSuchFieldError catch lets the class still
 * initialize when one of these constants is absent from the enum at run time.
 */
package app.utils.document;

import t3.utils.bson.uuid.UuidRepresentation;

// Maps each UUID representation to its case number in switch statements.
class SwitchMapHolder {
    static final int[] UUID_REPRESENTATION_CASES = new int[UuidRepresentation.values().length];

    static {
        try {
            UUID_REPRESENTATION_CASES[UuidRepresentation.CSUUID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            UUID_REPRESENTATION_CASES[UuidRepresentation.JUUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            UUID_REPRESENTATION_CASES[UuidRepresentation.PYUUID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            UUID_REPRESENTATION_CASES[UuidRepresentation.RAW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
