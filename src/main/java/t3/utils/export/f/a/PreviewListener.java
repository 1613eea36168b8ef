/*
 * Turns the outcome of a preview transfer into preview text and field error marks on the document
 * record. On success it normalizes the buffered documents and detects a masking schema if none is
 * set. It then posts the formatted previews to the UI thread. Cancellation clears the preview. An
 * error either fills the field error map from InvalidFieldNameException violations or shows its
 * message; in both cases loading stops and the fields table is refreshed.
 */
package t3.utils.export.f.a;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskableItem;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.UndoableAction;
import t3.j.DocumentNormalizer;
import t3.utils.SchemaAnalyzer;
import t3.utils.ThrowableUtils;
import t3.utils.swt.UiThread;
import app.utils.document.Document2;
import app.utils.document.InvalidFieldNameException;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.format.IdFormatter;
import t3.utils.export.output.DocumentBuffer;
import t3.utils.dataio.task.TransferListener;
import t3.utils.dataio.task.TransferProgress;

class PreviewListener implements TransferListener {

  private final DocumentRecord owner;
  private final DocumentBuffer source;

  PreviewListener(DocumentRecord owner, DocumentBuffer source) {

    this.owner = owner;
    this.source = source;
  }

  @Override
  public void onSuccess(TransferProgress progress) {

    // Errors from an earlier run are cleared first, so fixed aliases lose their red highlight.
    owner.fieldErrors.clear();

    List<Document2> documents = source.getDocuments();

    // Documents are normalized before their schema is detected and before they are formatted as
    // preview text.
    documents.forEach(DocumentNormalizer::normalize);

    MaskableItem tableToMask =
        owner.importSettings.getDataMaskingSettings()
            .getMaskableItem();

    // The schema is detected only when none is stored and at least one document exists, so an
    // existing schema is kept.
    if (tableToMask.getFieldSchema() == null && !documents.isEmpty()) {

      SchemaField autoDetectedSchema =
          SchemaAnalyzer.analyze("", documents, true, true, true);

      UndoableAction undoableAction =
          new UndoableAction(autoDetectedSchema);

      tableToMask.setFieldSchema(undoableAction);
    }

    // Widgets may be touched only on the UI thread, and the panel may be disposed before this
    // runs, hence the check.
    UiThread.asyncExec(owner, () -> {

      if (!UiThread.isDisposed(owner.previewPanel)) {

        owner.previewPanel.setLoading(false);

        owner.previewPanel.setPreviews(documents.stream()
            .map((o) -> new IdFormatter().withDefaults().format(o).text)
            .collect(Collectors.toList()));
      }

      owner.fieldsViewer.refresh();
    });
  }

  @Override
  public void onCancel(TransferProgress progress) {

    if (!UiThread.isDisposed(owner.previewPanel)) {

      owner.previewPanel.setLoading(false);
      owner.previewPanel.clear();
    }

    owner.fieldErrors.clear();
  }

  @Override
  public void onError(TransferProgress progress, Throwable throwable) {

    Throwable error = throwable;

    // A CompletionException or ExecutionException wraps the real failure, so one layer is
    // unwrapped before the cause checks.
    if (throwable instanceof CompletionException
        || throwable instanceof ExecutionException) {

      error = throwable.getCause();
    }

    if (ThrowableUtils.findCause(error, CancellationException.class) != null
        || ThrowableUtils.findCause(error, InterruptedException.class) != null) {
      // The preview was cancelled or interrupted
      return;
    }

    if (ThrowableUtils.findCause(error, InvalidFieldNameException.class) != null) {

      InvalidFieldNameException exception =
          (InvalidFieldNameException) ThrowableUtils.findCause(error, InvalidFieldNameException.class);

      // Violations are only stored here. The refresh posted below redraws the fields, so offending
      // aliases appear in red with their messages as tooltips.
      owner.fieldErrors.putAll(exception.getViolations());

    } else {

      final Throwable errorToShow = error;

      Logger.debug(errorToShow, "create JSON preview");

      UiThread.asyncExec(owner, () -> {
        if (!UiThread.isDisposed(owner.previewPanel)) {
          owner.previewPanel.setErrorMessage(errorToShow.getMessage());
        }
      });
    }

    UiThread.asyncExec(owner, () -> {
      if (!UiThread.isDisposed(owner.previewPanel)) {
        owner.previewPanel.setLoading(false);
      }

      owner.fieldsViewer.refresh();
    });
  }
}
