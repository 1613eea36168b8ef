package t3.utils.docsview.editors;

/**
 * Container for a value with optional validation error message.
 * <p>
 * Returned by {@code FieldGroup.parse(String)} when parsing user input.
 * If {@link #getErrorMessage()} returns non-null, the value is invalid
 * and the error message explains why.
 */
public class ValidatedValue
{
  /**
   * A null value with a non-null message marks invalid input; ValidatedTextCellEditor then keeps
   * the original value.
   */
  Object value;
  String errorMessage;

  public ValidatedValue( Object value, String errorMessage )
  {
    this.value = value;
    this.errorMessage = errorMessage;
  }

  /**
   * Returns the parsed value (may be null if parsing failed).
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Returns the error message if validation failed, or null if valid.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }
}
