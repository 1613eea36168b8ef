package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.capture.core.CaptureFlags;
import t3.utils.AccessChecker;
import t3.utils.Feature;
import t3.utils.FieldRules;
import app.utils.docsview.DocumentTreeController;
import t3.utils.docsview.editors.values.NumberFieldGroup;
import app.utils.document.ArrayField;
import app.utils.document.ArrayNode;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * Editing support for document tree value column.
 * <p>
 * Creates appropriate cell editors based on field type and provides
 * value getter/setter for in-place editing.
 */
public class FieldEditingSupport extends EditingSupport
{
  protected final DocumentTreeController view;
  protected final TreeViewer treeViewer;
  protected final FieldRules fieldRules;
  /**
   * Type chosen for the last NULL node in getCellEditor. getValue and setValue read it, so they
   * depend on getCellEditor having run first for the same element.
   */
  protected FieldType resolvedType = null;

  // Cell editor cache stored in weak map for automatic cleanup
  private static final WeakHashMap<Composite, Map<FieldType, CellEditor>> editorCache
    = new WeakHashMap<>();

  private CaptureFlags editorContext;

  public FieldEditingSupport( final DocumentTreeController view, final FieldRules fieldRules )
  {
    super(view.getTreeViewer());
    this.view = view;
    this.treeViewer = view.getTreeViewer();
    this.fieldRules = fieldRules;
  }

  /**
   * Returns no editor for elements that are not DocumentNode, or when in-place editing is not
   * available.
   */
  @Override protected CellEditor getCellEditor( Object element ) {
    if ( ! (element instanceof DocumentNode) ) return null;
    if ( ! AccessChecker.hasFeature(Feature.IN_PLACE_EDITING)) return null;

    DocumentNode fieldNode = (DocumentNode) element;
    // Handle null/unknown types
    if ( fieldNode.getType() == FieldType.NULL ) {

      // For a NULL field the schema type is used only if the rules allow editing it at that path;
      // otherwise the field is edited as STRING.
      FieldType assrt = view.getSchema().typeOf(fieldNode.getFullPath());
      FieldType resolvedType = FieldType.STRING; // default fallback!
      if (fieldRules.isEditable(fieldNode.getFullPath(), assrt)) { // if allowed to edit
        resolvedType = assrt;
      }

      // Stored for getValue and setValue, which see only the element.
      this.resolvedType = resolvedType;
      this.editorContext = view.getEditorContext();
      return cachedEditor(treeViewer.getTree(), resolvedType, editorContext);
    } else if ( ! fieldRules.isEditable(fieldNode.getName(), fieldNode.getType()) ) {
      return null;
    }

    this.editorContext = view.getEditorContext();
    return cachedEditor(treeViewer.getTree(), fieldNode.getType(), editorContext);
  }

  /**
   * Returns a cached CellEditor for the given type and tree, creating one if needed.
   * Uses WeakHashMap to cache by tree composite to allow GC when tree is disposed.
   */
  private static CellEditor cachedEditor(Composite tree, FieldType type, CaptureFlags editorContext)
  {
    // One editor per tree and type, shared by all rows. HashMap.computeIfAbsent stores no null, so
    // types without an editor reach the factory on every call.
    CellEditor baseEditor = editorCache
      .computeIfAbsent(tree, tree1 -> new HashMap<>())
      .computeIfAbsent(type, type1 -> CellEditorFactory.createCellEditor(type1, tree));
    
    // Pass the editing context to the editor
    if (baseEditor instanceof EditorContextAware) {
      ((EditorContextAware)baseEditor).setEditorContext(editorContext);
    }
    return baseEditor;
  }

  @Override protected boolean canEdit( Object element ) {
    if ( ! AccessChecker.hasFeature(Feature.IN_PLACE_EDITING)) return false;
    if ( view.isReadOnly() ) return false;
    if ( element instanceof ArrayNode ) return false;
    if ( element instanceof ArrayField ) return false;

    if ( element instanceof DocumentNode ) {
      DocumentNode fieldNode = (DocumentNode) element;

      if ( fieldNode.isReadOnly() ) return false;

      // Allow type change for null/unknown fields:
      if ( fieldNode.getType() == FieldType.NULL ) {
        // NULL fields skip fieldRules here; getCellEditor falls back to STRING when the schema
        // type is not editable.
        return true;
      }

      return fieldRules.isEditable(fieldNode.getName(), fieldNode.getType());
    }
    return false;
  }

  @Override protected Object getValue( final Object element ) {
    if ( ! (element instanceof DocumentNode) ) return "";
    final DocumentNode fieldNode = (DocumentNode) element;

    // Handle null/unknown types
    Object value = fieldNode.getValue();
    // A non-null value of a concrete type is edited as is. NULL fields and null values start from
    // the default for resolvedType.
    if ( null != value && fieldNode.getType() != FieldType.NULL ) {
      return value;
    }

    return fieldRules.defaultValue(resolvedType);
  }

  @Override protected void setValue( final Object element, final Object value ) {
    if ( ! (element instanceof DocumentNode) ) return;
    final DocumentNode fieldNode = (DocumentNode) element;

    FieldType type = fieldNode.getType();

    if ( type == FieldType.NULL ) {
      // A NULL field is stored with the type chosen in getCellEditor, not its current type.
      view.updateValue(fieldNode, resolvedType, value, editorContext);
      return;
    }
    
    if ( ! fieldRules.isEditable(fieldNode.getName(), type) ) {
      return;
    }

    // numeric types may be narrowed to fit the value
    FieldType ct = NumberFieldGroup.resolveType(value, type);

    view.updateValue( fieldNode, ct, value, editorContext );
  }
}
