/*
 * Holds schema nodes for fields that do not come from document sampling; CHILD is the same object
 * as ScalarSchema.mixed, not a copy.
 */
package t3.utils.sqlexport.model;

import t3.utils.sqlexport.schema.ScalarSchema;
import t3.utils.sqlexport.schema.SchemaNode;

/**
 * Schema kinds of fields that are not inferred from documents.
 */
public final class SchemaFieldType {

    /**
     * A field that the user added: its values may be of any type.
     */
    public static final SchemaNode CHILD = ScalarSchema.mixed;

    private SchemaFieldType() {
    }
}
