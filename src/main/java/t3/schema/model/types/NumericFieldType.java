/*
 * Accessors for a numeric type's value range, mean and zero count, with a label.
 */
package t3.schema.model.types;

/**
 * The value summary of a numeric field type.
 */
public interface NumericFieldType {

    String getLabel();

    double getMinimum();

    double getMaximum();

    double getAverage();

    long getZeroCount();
}
