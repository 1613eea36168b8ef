/*
 * Controls in-place renaming in the document tree's name column. canEdit turns down any element
 * whose name must stay fixed. getValue shows the current name, and setValue passes a non-empty new
 * name to the controller's renameField.
 */
package t3.utils.docsview.editors;

import t3.utils.AccessChecker;
import t3.utils.Feature;
import app.utils.docsview.DocumentTreeController;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import t3.utils.swt.TextEditingSupport;

public class NameEditingSupport extends TextEditingSupport
{
  private final DocumentTreeController view;

  public NameEditingSupport( DocumentTreeController view ) {
    super(view.getTreeViewer());
    this.view = view;

  }

  @Override protected boolean canEdit( Object element ) {
    if ( ! AccessChecker.hasFeature(Feature.IN_PLACE_EDITING)) {
      return false;
    }
    if ( view.isReadOnly() ) {
      return false;
    }
    // Document2 elements are refused before the DocumentNode test below.
    if ( element instanceof Document2 ) {
      return false;
    }
    if ( ! (element instanceof DocumentNode) ) {
      return false;
    }
    DocumentNode fieldNode = (DocumentNode) element;

    // A field in a document whose name matches that document's id field name can't be renamed. A
    // node outside a document, or one without a document reference, skips this test.
    if ( fieldNode.isInDocument() && fieldNode.getDocumentRef() != null
      && fieldNode.getName().equals(fieldNode.getDocumentRef().getIdFieldName()) ) {
      return false;
    }

    if ( fieldNode.isReadOnly() ) {
      return false;
    }

    if ( fieldNode.isArrayElement() ) {
      return false; // array element names cannot be editable
    }

    return true;
  }

  @Override protected Object getValue( Object element ) {
    if ( element != null && element instanceof DocumentNode ) {
      return ((DocumentNode) element).getName();
    }
    return null;
  }

  @Override protected void setValue( Object element, Object value ) {
    if ( element != null && element instanceof DocumentNode ) {
      if ( value != null && value instanceof String ) {
        String newName = (String) value;
        // An empty name, or a value that is not a String, leaves the field unchanged.
        if ( newName.isEmpty() ) {
          return;
        }
        view.renameField((DocumentNode) element, newName);
      }
    }
  }
}
