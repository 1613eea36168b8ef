/*
 * Dialog that lets the user pick one connection or database from a tree as the place an
 * IntelliShell script runs. createDialogArea builds a header and a SourceTreeViewer, handing it
 * the ConnectionInfo found for the given source's connection id. The viewer reports selection
 * changes to onSelectionChanged, which records the chosen item and enables OK only for a
 * ConnectionExport or DatabaseExport. The selection callback can fire before the button bar
 * exists, so okButton is null-checked there, and createButtonsForButtonBar sets the starting state
 * of OK. Callers read the result through getSelectedItem.
 */
package t3.dataman.gui.scriptdialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.ConnectionTreeViewer;
import t3.dataman.gui.MainWindow;
import t3.utils.connman.ConnectionInfo;
import t3.utils.export.source.ConnectionExport;
import t3.utils.export.source.DatabaseExport;
import t3.utils.export.source.ExportResolver;
import t3.utils.export.source.ExportSource;
import t3.utils.gui.FontUtils;
import t3.utils.gui.ResourceKeys;
import t3.utils.gui.dialogs.BaseTitleDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.UiThread;

public class ScriptSourceDialog extends BaseTitleDialog {
	ConnectionTreeViewer viewer;
	/**
	 * Source given by the caller; only its connection id is used, to look up the ConnectionInfo
	 * handed to the tree viewer.
	 */
	ExportSource sourceConnection;
	/**
	 * Last single item picked in the tree, as converted by ExportResolver; null until a selection
	 * arrives.
	 */
	ExportSource selectedItem;

	Button okButton;
	Button cancelButton;

	public ScriptSourceDialog(Shell shell, ExportSource sourceConnection) {
		super(shell, "ConnTreeSelection_", true);

		this.sourceConnection = sourceConnection;
		setInitialSize(600, 516);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, "OK", true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);

		// OK starts disabled only when no selection has been recorded yet.
		if (null == selectedItem) {
			okButton.setEnabled(false);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("IntelliShell Script");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setLayout(LayoutBuilder.create().margin(0, 0).build());
		parent.setLayout(LayoutBuilder.create().margin(0, 0).build());
		// Calls configureShell again on the dialog's shell, which sets the title text.
		configureShell(parent.getShell());

		// the header
		createHeader(parent, "Choose the source connection or database",
				"Select a connection or database that you would like the" + " IntelliShell script to run on.");

		// main working area
		var workingArea = new Composite(parent, SWT.NONE);
		workingArea.setLayout(LayoutBuilder.create().padding(15, 15, 0, 6).spacing(-1, 15).build());
		workingArea.setLayoutData(GridDataBuilder.createFilled().sizeHint(4, 4).grab(true, true).build());

		// tree viewer
		ConnectionInfo connectionInfo = null;
		// With no source given, connectionInfo stays null when it is passed to the viewer.
		if (null != sourceConnection) {
			connectionInfo = MainWindow.getInstance().getConnections().find(sourceConnection.getConnectionId(), false);
		}
		viewer = new SourceTreeViewer(this, workingArea, true,
				16, this::onSelectionChanged, connectionInfo);

		viewer.initialize();

		return parent;
	}

	/** change selection */
	private void onSelectionChanged(IStructuredSelection selection) {
		// get the selected item
		if (selection.size() == 1) {
			// The only element of the selection is converted from a tree node to its ExportSource.
			var db = ExportResolver.toExportSource(selection.iterator().next());
			// Recorded even when the item is neither a connection nor a database, so
			// getSelectedItem follows the tree even while OK is disabled.
			selectedItem = db;

			// okButton is null while the dialog area is still being built, before
			// createButtonsForButtonBar has run.
			if (null != okButton) {
				// enable the OK button only for databases and connections
				if (db instanceof ConnectionExport || db instanceof DatabaseExport) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			}
		} else {
			// An empty or multiple selection disables OK but leaves selectedItem unchanged.
			if (null != okButton) {
				okButton.setEnabled(false);
			}
		}
	}

	/** create header */
	protected Control createHeader(Composite parent, String title, String subTitle) {
		// An outer one-column composite wraps an inner header area that stacks the title Label
		// above the description CLabel; each grabs horizontal space only.
		final var composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.create().columns(1).margin(0, 0).padding(0, 0, 0, 9).spacing(0, 0).build());
		composite.setLayoutData(GridDataBuilder.create().sizeHint(4, 4).grab(true, false).build());

		final var topHeaderArea = new Composite(composite, SWT.NONE);
		topHeaderArea.setLayout(LayoutBuilder.create().columns(1).padding(14, 14, 16, 15).spacing(0, 3).build());
		topHeaderArea.setLayoutData(GridDataBuilder.create().sizeHint(4, 4).grab(true, false).build());

		final var dialogTitle = new Label(topHeaderArea, SWT.LEFT);
		// Fonts come from FontUtils by resource key rather than being created here.
		dialogTitle.setFont(FontUtils.get(ResourceKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		dialogTitle.setText(title);
		dialogTitle.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		final var titleDescription = new CLabel(topHeaderArea, 0);
		titleDescription.setFont(FontUtils.get(ResourceKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		titleDescription.setText(subTitle);
		titleDescription.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		UiThread.refresh(composite);

		return composite;
	}

	/**
	 * Null when no single item was ever selected.
	 */
	public ExportSource getSelectedItem() {
		return selectedItem;
	}
}
