package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import t3.common.DocumentFields;
import t3.utils.dataio.IdFormatter;
import app.utils.document.Document2;
import t3.utils.swt.SwtUtils;

/**
 * This class is the TransferListener implementation used when retrieving documents.
 */
class MaskedRowsCallback implements t3.utils.dataio.task.TransferListener {

    final t3.utils.export.output.DocumentBuffer rows;
    final MaskingTabView owner;

    MaskedRowsCallback(MaskingTabView owner, t3.utils.export.output.DocumentBuffer rows) {
        this.owner = owner;
        this.rows = rows;
    }

    /**
     * Processing that takes place when the document query has been executed
     * successfully.
     *
     * @param op details of the operation
     */
    @Override
    public void onSuccess(t3.utils.dataio.task.TransferProgress op) {


        // Transfer callbacks may arrive off the UI thread, so all widget work is posted to it.
        SwtUtils.runOnUiThread( () -> {
            IdFormatter formatter = new IdFormatter();
            List<Document2> documents = rows.getDocuments();
            // Every document is prepared before its text is produced.
            documents.forEach(DocumentFields::prepare);

            List<String> result = documents.stream()
                    .map(x -> formatter.getConverter().convert(x)).map(y -> y.text)
                    .collect(Collectors.toList());

            // Checked after formatting; if the view was disposed in the meantime, the results are
            // dropped.
            if (SwtUtils.isDisposed(owner.resultView)) return;

            // The busy state is cleared on every outcome: success, cancel and error.
            owner.resultView.setBusy(false);
            owner.resultView.setItems(result);
        });
    }

    /**
     * Processing that takes place if the output operation has been cancelled.
     *
     * @param transferProgress details of the operation
     */
    @Override
    public void onCancel(t3.utils.dataio.task.TransferProgress transferProgress) {
        SwtUtils.runOnUiThread(() -> {
            if (SwtUtils.isDisposed(owner.resultView)) return;

            owner.resultView.setBusy(false);
            // A cancelled transfer clears the view instead of showing partial results.
            owner.resultView.clear();
        });

    }

    /**
     * Processing that takes place if the output operation has failed because of
     * an error.
     *
     * @param transferProgress details of the operation
     * @param e                exception caught
     */
    @Override
    public void onError(t3.utils.dataio.task.TransferProgress transferProgress, Throwable e) {

        SwtUtils.runOnUiThread(() -> {
            if (SwtUtils.isDisposed(owner.resultView)) return;

            owner.resultView.setBusy(false);
            // Only the exception's message is shown, and that message may be null.
            owner.resultView.setErrorMessage(e.getMessage());
        });
    }
}
