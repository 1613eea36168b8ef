/*
 * Opens a resizable dialog for one history store name. createDialogArea fills a list with the
 * store's successful capture entries. Selecting one calls show, which lists the stored document
 * versions for that capture's timestamp. The captures list and the times widget stay
 * index-aligned, so a selection index maps straight to its capture record. Read errors become an
 * error box or an error line instead of exceptions, and the only button closes the dialog.
 */
package t3.history;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.capture.db.model.CaptureRecord;
import t3.capture.db.model.document.PlainDocument;

/**
 * The captured history of one collection: its captures, and the collection's documents as they
 * were at the capture chosen.
 */
public class CollectionHistoryDialog extends Dialog {
    private final String storeName;
    private final String title;
    /**
     * Runs parallel to the times widget: entry i is the capture shown on row i, so both must
     * always be added together.
     */
    private final List<CaptureRecord> captures = new ArrayList<>();
    private org.eclipse.swt.widgets.List times;
    private Text documents;

    public CollectionHistoryDialog(Shell parent, String storeName, String title) {
        super(parent);
        this.storeName = storeName;
        this.title = title;
        // Adds RESIZE to the default dialog style so the list and the text can grow with the
        // window.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Collection history of " + title);
        shell.setSize(820, 460);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Captures:");
        new Label(area, SWT.NONE).setText("Documents at the chosen capture:");
        // Single selection, so getSelectionIndex names at most one capture.
        times = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData timesData = new GridData(SWT.FILL, SWT.FILL, false, true);
        timesData.widthHint = 260;
        times.setLayoutData(timesData);
        documents = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        documents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        try {
            for (Object entry : HistoryRecorder.store().getSuccessfulEntries(storeName)) {
                // The store returns plain Objects and each one is cast; an entry that is not a
                // capture throws, the catch below reports it, and the captures read so far stay
                // listed.
                CaptureRecord capture = (CaptureRecord) entry;
                captures.add(capture);
                // withNano(0) drops the sub-second part of the shown time; the operation name
                // follows after two spaces.
                times.add(capture.getCreatedAt().withNano(0) + "  " + capture.getOperation());
            }
        } catch (Exception e) {
            // A failed read still opens the dialog, with whatever rows were added before the
            // error.
            MessageDialog.openError(getShell(), "Collection history", "The history could not be read:\n" + e.getMessage());
        }
        times.addListener(SWT.Selection, event -> {
            // The index is -1 when nothing is selected, and that case is skipped.
            if (times.getSelectionIndex() >= 0) {
                show(captures.get(times.getSelectionIndex()));
            }
        });
        if (captures.isEmpty()) {
            // Also shown when reading failed before any capture was added.
            documents.setText("Nothing was captured for this collection.");
        }
        return area;
    }

    /** The documents at the capture's time; deleted ones are left out. */
    private void show(CaptureRecord capture) {
        StringBuilder text = new StringBuilder();
        try {
            // Passes the capture's timestamp so the store answers for that point in time; each
            // result is cast to PlainDocument.
            for (Object version : HistoryRecorder.store().listDocuments(storeName, capture.getTimestamp(), 0)) {
                byte[] data = ((PlainDocument) version).getData();
                // HistoryRecorder stores zero bytes when a change has no full document, so empty
                // data marks a deletion and is skipped.
                if (data.length > 0) {
                    text.append(new String(data, StandardCharsets.UTF_8)).append('\n');
                }
            }
        } catch (Exception e) {
            // The error is appended after any documents already read, so the text shows partial
            // results followed by the message.
            text.append("The documents could not be read: ").append(e.getMessage());
        }
        documents.setText(text.toString());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Creates only a Close button, as the default button, so buttonPressed can treat every id
        // as close.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        close();
    }
}
