/*
 * Declares a setter and getter pair so that a cell editor can carry a CaptureFlags context from
 * one edit to the next.
 */
package t3.utils.docsview.editors;

import app.capture.core.CaptureFlags;

/**
 * A cell editor that is handed the context of the edit it serves.
 */
public interface EditorContextAware {

    void setEditorContext(CaptureFlags flags);

    CaptureFlags getEditorContext();
}
