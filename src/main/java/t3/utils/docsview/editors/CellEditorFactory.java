/*
 * Maps each FieldType to the piece that edits it: an inline cell editor for the tree's value
 * column, a content editor for an editor panel, or a modal value dialog. Each method is a
 * stateless switch that builds a fresh instance per call, each with its own IdFormatter. Each
 * returns null for any type it does not handle, so callers must check for null.
 * FieldEditingSupport caches the cell editors per tree and type, and DialogInlineCellEditor asks
 * for a dialog when its button is pressed.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.capture.core.CaptureFlags;
import t3.utils.docsview.editors.fields.ContentEditor;
import t3.utils.docsview.editors.fields.GenericFieldEditor;
import t3.utils.docsview.editors.fields.StringFieldEditor;
import t3.utils.docsview.editors.fields.TypedFieldEditor;
import t3.utils.docsview.editors.values.BooleanFieldGroup;
import t3.utils.docsview.editors.values.DateFieldGroup;
import t3.utils.docsview.editors.values.NumberFieldGroup;
import t3.utils.docsview.editors.values.RegexFieldGroup;
import t3.utils.docsview.editors.values.StringFieldGroup;
import t3.utils.docsview.extra.editors.ArrayValueDialog;
import t3.utils.docsview.extra.editors.BinaryCellEditor;
import t3.utils.docsview.extra.editors.BinaryValueDialog;
import t3.utils.docsview.extra.editors.CodeCellEditor;
import t3.utils.docsview.extra.editors.CodeValueDialog;
import t3.utils.docsview.extra.editors.CodeWithScopeCellEditor;
import t3.utils.docsview.extra.editors.CodeWithScopeValueDialog;
import t3.utils.docsview.extra.editors.DbRefCellEditor;
import t3.utils.docsview.extra.editors.DbRefValueDialog;
import t3.utils.docsview.extra.editors.ObjectIdCellEditor;
import t3.utils.docsview.extra.editors.ObjectValueDialog;
import t3.utils.docsview.extra.editors.SymbolCellEditor;
import t3.utils.docsview.extra.editors.TimestampCellEditor;
import t3.utils.docsview.extra.editors.values.ObjectIdConverter;
import t3.utils.docsview.extra.editors.values.SymbolConverter;
import t3.utils.docsview.extra.editors.values.TimestampConverter;
import app.utils.document.FieldType;
import t3.utils.format.IdFormatter;
import t3.utils.telemetry.UpdateStatistics;

/**
 * Factory for creating cell editors, content editors and value dialogs
 * for each field type.
 * 
 * @see FieldEditingSupport
 */
public class CellEditorFactory
{
  /**
   * Creates a cell editor for the given field type.
   * <p>
   * Returns null for types without an inline editor.
   *
   * @param type   the field type
   * @param parent the parent composite (tree viewer)
   * @return CellEditor instance or null for types without inline editing
   */
  public static CellEditor createCellEditor( FieldType type, Composite parent ) {
    // Logged on every call, including calls that end in null. Reached through
    // FieldEditingSupport's cache, a call happens once per tree and type rather than once per
    // edit.
    UpdateStatistics.INSTANCE.logInlineEditStarted();
    switch ( type ) {
    case STRING:        return new StringCellEditor(parent);
    case CODE:          return new CodeCellEditor(parent, new IdFormatter());
    case BOOLEAN:       return new BooleanCellEditor(parent);
    case DATE:          return new DateCellEditor(parent);
    // All four numeric types share one editor class. FieldEditingSupport.setValue later picks the
    // stored numeric type from the value through NumberFieldGroup.resolveType.
    case NUMBER:        return new NumberCellEditor(parent);
    case NUMBER_INT:    return new NumberCellEditor(parent);
    case NUMBER_DECIMAL: return new NumberCellEditor(parent);
    case NUMBER_LONG:   return new NumberCellEditor(parent);
    case TIMESTAMP:     return new TimestampCellEditor(parent);
    case CODE_WITH_SCOPE: return new CodeWithScopeCellEditor(parent, new IdFormatter());
    case OBJECT_ID:     return new ObjectIdCellEditor(parent);
    case REGEX:         return new RegexCellEditor(parent);
    case DBREF:         return new DbRefCellEditor(parent, new IdFormatter());
    case BINARY:        return new BinaryCellEditor(parent, new IdFormatter());
    case SYMBOL:       return new SymbolCellEditor(parent);
    // OBJECT, ARRAY and every other unlisted type get no inline editor, and
    // FieldEditingSupport.getCellEditor passes this null on.
    default:  return null;
    }
  }

  /**
   * Creates a content editor for the given field type.
   *
   * @param type   the field type
   * @param parent the parent composite (editor panel)
   * @return ContentEditor instance or null for unsupported types
   */
  public static ContentEditor createContentEditor( final FieldType type, final Composite parent )
  {
    // OBJECT, ARRAY, CODE, CODE_WITH_SCOPE, REGEX, DBREF and BINARY get a TypedFieldEditor that is
    // told its type. The other listed types get a GenericFieldEditor driven by a group or
    // converter that parses and formats the text.
    switch ( type ) {
    case OBJECT:
      return new TypedFieldEditor(parent, FieldType.OBJECT,                       new IdFormatter());
    case ARRAY:
      return new TypedFieldEditor(parent, FieldType.ARRAY,                        new IdFormatter());
    case CODE :
      return new TypedFieldEditor(parent, FieldType.CODE,                         new IdFormatter());
    case STRING:
                                                // STRING alone uses StringFieldEditor, which takes
                                                // both a value group and the type.
                                                return new StringFieldEditor(parent, new StringFieldGroup(), FieldType.STRING, new IdFormatter());
    case BOOLEAN:
      return new GenericFieldEditor(parent, new BooleanFieldGroup(),             new IdFormatter());
    case DATE:
                                                return new GenericFieldEditor(parent, new DateFieldGroup(),               new IdFormatter());
    case NUMBER:
    case NUMBER_INT:
    case NUMBER_DECIMAL:
    case NUMBER_LONG:
                                                // The four numeric types share one NumberFieldGroup
                                                // editor, as in createCellEditor.
                                                return new GenericFieldEditor(parent, new NumberFieldGroup(),             new IdFormatter());
    case TIMESTAMP:     return new GenericFieldEditor(parent, new TimestampConverter(),             new IdFormatter());
    case CODE_WITH_SCOPE: return new TypedFieldEditor(parent, FieldType.CODE_WITH_SCOPE,new IdFormatter());
    case OBJECT_ID:     return new GenericFieldEditor(parent, new ObjectIdConverter(),             new IdFormatter());
    case REGEX:         return new TypedFieldEditor(parent, FieldType.REGEX,        new IdFormatter());
    case DBREF:         return new TypedFieldEditor(parent, FieldType.DBREF,        new IdFormatter());
    case BINARY:      return new TypedFieldEditor(parent, FieldType.BINARY,         new IdFormatter());
    case SYMBOL:        return new GenericFieldEditor(parent, new SymbolConverter(),             new IdFormatter());
    // Any type not listed, such as NULL, yields null.
    default:            return null;
    }
  }

  /**
   * Creates a value dialog for the given field type.
   *
   * @param type   the field type
   * @return ValueDialog instance or null for unsupported types
   */
  public static ValueDialog createValueDialog( final FieldType type, final Shell shell
    , final CaptureFlags editorContext ) {
    // Only these eight types have a dialog. For any other type, DialogInlineCellEditor gets null
    // and just clears its dialogOpened flag. The editing context is handed to every dialog built
    // here.
    switch ( type ) {
    case OBJECT:        return new ObjectValueDialog(shell, new IdFormatter(), editorContext);
    case ARRAY:       return new ArrayValueDialog(shell, new IdFormatter(), editorContext);
    case CODE:          return new CodeValueDialog(shell, new IdFormatter(), editorContext);
    // The string dialog is built without an IdFormatter.
    case STRING:                                  return new StringValueDialog(shell, editorContext);
    case CODE_WITH_SCOPE: return new CodeWithScopeValueDialog(shell, new IdFormatter(), editorContext);
    // REGEX is served by MaskingReport, which CheckboxSelectionListener ties to the editing
    // context's override flag.
    case REGEX:          return new MaskingReport(shell, new IdFormatter(), editorContext);
    case DBREF:         return new DbRefValueDialog(shell, new IdFormatter(), editorContext);
    case BINARY:     return new BinaryValueDialog(shell, new IdFormatter(), editorContext);
    default:            return null;
    }
  }

  /**
   * A GenericFieldEditor over a StringFieldGroup, bound to no field type; unlike the STRING case
   * of createContentEditor, it does not use StringFieldEditor.
   */
  public static ContentEditor createStringEditor(final Composite parent) {
    return new GenericFieldEditor(parent, new StringFieldGroup(), new IdFormatter());
  }
  /**
   * Same construction as createStringEditor, but with a RegexFieldGroup as the value handler.
   */
  public static ContentEditor createPlainEditor(final Composite parent) {
    return new GenericFieldEditor(parent, new RegexFieldGroup(), new IdFormatter());
  }
}
