/*
 * Edits a saved query record. It lays out name, location and target fields above an editor part
 * chosen by record type, and builds a new QueryRecord from them when Save is pressed. The Save
 * button tracks the name text, the chosen location, team-sharing rules and any read-only lock. On
 * save, an unchanged record just closes the dialog; otherwise the lock decides between saving,
 * saving as new or cancelling, and a same-named record in the target folder may be overwritten.
 * The manager's update result is kept in result for openDialog and getResult.
 */
package t3.utils.query.dialog.edit;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.dataman.gui.folder.FolderRecord;
import t3.dataman.gui.query.QueryValidationException;
import t3.dataman.gui.query.TargetSelector;
import t3.dataman.gui.report.ReportRecord;
import t3.dataman.gui.resources.LicenseAction;
import t3.dataman.gui.resources.QueryRecord;
import t3.dataman.gui.shared.query.SharedQueryRecord;
import t3.dataman.gui.target.TargetCollection;
import app.resource.ShareableResourceContainer;
import app.resource.SharedFolder;
import elderex.cache.FolderCache;
import elderex.cache.ResourceCache;
import t3.resource.base.StoredResource;
import t3.utils.FolderProvider;
import t3.utils.OsUtils;
import t3.utils.EldeRexFeatures;
import t3.utils.connman.LocationComboBuilder;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.ValidatedTextField;
import t3.utils.gui.dialogs.BaseTitleDialog;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.query.dialog.QueryDialogs;
import t3.utils.query.dialog.SaveAction;
import t3.utils.query.dialog.SaveState;
import t3.utils.script.ScriptRecord;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.UiThread;

public class EditQueryDialog extends BaseTitleDialog implements FolderProvider {

	/**
	 * Handled in buttonPressed; createButtonsForButtonBar looks the button up by the same literal
	 * 102.
	 */
	private static final int DELETE_BUTTON_ID = 102;

	private final QueryRecord item;
	private ValidatedTextField nameField;
	private MaskingReport editor;
	private Combo locationCombo;
	private TargetSelector targetField;
	private boolean deleted = false;
	/**
	 * Shared with LocationComboBuilder and set in updateSaveButton. It is true when team sharing
	 * is enabled and the chosen location is not writable, and while true Save stays disabled.
	 */
	private final AtomicBoolean sharingRequired = new AtomicBoolean(false);
	/**
	 * Holds the outcome reported to callers; it stays BOOKMARK_NOT_SAVED unless an update or a
	 * delete runs.
	 */
	SaveState result = SaveState.BOOKMARK_NOT_SAVED;
	/**
	 * A folder list taken once in the constructor and returned by getFolders.
	 */
	private final List folders;

	public EditQueryDialog(Shell parentShell, QueryRecord r) {
		super(parentShell, "EditQueryDialog_", true);
		folders = LicenseAction.documents.listFolders();
		item = r;

		if (r == null) {
			Logger.warn("Editing item is null, closing tab");
			close();
		}
		setInitialSize(600, 516);
	}

	@Override
	public void create() {
		// The widgets exist only after super.create builds the dialog area, so location and target
		// are filled in afterwards; the target selector is set first with the folder and then with
		// the name.
		super.create();
		setLocation(locationCombo, item.getStoredResource());
		targetField.set(item.getTargetFolder());
		targetField.set(item.getTargetName());
	}

	/**
	 * Length is checked before trimming, so 124 characters plus two trailing spaces (126) is
	 * rejected, though the saved name would have 124. The location is stored as the folder key or
	 * as null. The target collection replaces the editor's value only when both the selection and
	 * its value are non-null.
	 */
	public QueryRecord buildQuery() throws Exception {
		String newName = editor.readText(nameField);
		if (newName.length() > QueryDialogs.MAX_NAME_LENGTH) {
			throw new QueryValidationException(QueryDialogs.nameTooLongMessage("query"));
		}
		QueryRecord r = editor.buildRecord();

		r.setName(newName.trim());

		ShareableResourceContainer folderEntry = findLocation(locationCombo);
		r.setTargetFolder(folderEntry == null ? null : folderEntry.getFolderKey());

		TargetCollection target = targetField.getSelected();
		if (target != null && target.getValue() != null) {
			r.setTargetCollection(target);
		}
		return r;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Layout layout = LayoutBuilder.create()
				.columns(2)
				.margins(10, 10)
				.spacing(10, 10)
				.build();
		container.setLayout(layout);
		container.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		// Return without Ctrl keeps traversal enabled, so SWT's default Return handling goes ahead
		// and activates the default button, Save; Ctrl+Return is left as it is.
		container.addTraverseListener(e -> {
			if (SWT.TRAVERSE_RETURN == e.detail && (e.stateMask & SWT.CTRL) == 0) {
				e.doit = true;
			}
		});

		// The labels and fields created here each span both grid columns, so they stack in the
		// order they are created.
		createNameField(container, item.getName());
		createLocationField(container);
		createTargetField(container);
		createEditor(container);

		return container;
	}

	/**
	 * Picks the editor part by the record's runtime type; for any other type only a warning is
	 * logged, and editor stays null.
	 */
	private void createEditor(final Composite container) {
		if (item instanceof ScriptRecord) {
			ScriptRecord scriptRecord = (ScriptRecord) item;
			editor = new ScriptEditorPart(container, scriptRecord);
		} else if (item instanceof ReportRecord) {
			ReportRecord reportRecord = (ReportRecord) item;
			editor = new ReportEditorPart(container, reportRecord);
		} else if (item instanceof FolderRecord) {
			FolderRecord folderRecord = (FolderRecord) item;
			editor = new FolderEditorPart(container, folderRecord);
		} else if (item instanceof SharedQueryRecord) {
			SharedQueryRecord record = (SharedQueryRecord) item;
			editor = new SharedQueryEditorPart(container, record);
		} else {
			Logger.warn("Bookmark edit content is not defined for given parent tab");
		}
	}

	public void createNameField(final Composite container, final String name) {
		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(2, 1).build());
		nameLabel.setText(String.format("%s name", item.getItemKind().getDisplayName()));

		nameField = new ValidatedTextField(container, name);
		nameField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
		nameField.setText(name);
		nameField.addChangeListener(this::updateSaveButton);
	}

	/**
	 * Runs on name edits and location changes. Save is enabled only when sharing is not required,
	 * the combo is enabled and the name is not blank. If the cached resource is locked, account
	 * details must also exist and the user must own the lock or be a folder admin. A disposed
	 * button is left alone.
	 */
	private void updateSaveButton() {

		ShareableResourceContainer folderEntry = findLocation(locationCombo);
		boolean writable = folderEntry != null && folderEntry.isWritable();
		sharingRequired.set(EldeRexFeatures.TEAM_SHARING.isEnabled() && !writable);
		Button button = getButton(OK);
		if (!UiThread.isDisposed(button)) {
			boolean enabled = !sharingRequired.get()
					&& locationCombo.isEnabled()
					&& !nameField.getValue().orElse("").trim().isEmpty();
			ShareableResourceContainer resource = Optional.ofNullable(item.getStoredResource())
					.map(StoredResource::getObjectId)
					.map(ObjectId::toHexString)
					.map(ResourceCache.INSTANCE::getResource)
					.orElse(null);
			if (!QueryDialogs.isUnlockedOrInvalid(resource)) {
				AccountDetails details = AccountManager.INSTANCE.getAccountDetails();
				if (details == null) {
					enabled = false;
				} else {
					SharedFolder sharedFolder = FolderCache.INSTANCE.getSharedFolder(resource.getFolderId());
					if (!QueryDialogs.isOwnerOrAdmin(resource, sharedFolder, details)) {
						enabled = false;
					}
				}
			}
			button.setEnabled(enabled);
		}
	}

	private void createLocationField(final Composite container) {

		Label locationLabel = new Label(container, SWT.NONE);
		locationLabel.setText("Location");
		locationLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
		// Passes sharingRequired so the combo builder and this dialog share one flag.
		locationCombo = new LocationComboBuilder(container, sharingRequired).build();
		// On Linux the layout data goes on the combo's parent instead of on the combo itself.
		if (OsUtils.isLinux()) {
			locationCombo.getParent().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		} else {
			locationCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		}
		locationCombo.addListener(SWT.Selection, e -> updateSaveButton());
	}

	private void createTargetField(final Composite container) {
		Label targetLabel = new Label(container, SWT.NONE);
		targetLabel.setText(String.format("%s target", item.getItemKind().getDisplayName()));
		targetLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
		Composite targetComp = new Composite(container, SWT.NONE);
		targetComp.setLayout(LayoutFactory.columns(1));
		targetComp.setLayoutData(GridDataBuilder.fill().grab(true, false).span(2, 1).build());

		targetField = new TargetSelector(targetComp, item);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, DELETE_BUTTON_ID, "Delete", false);
		getButton(102).setEnabled(item.isDeletable());
		// Save comes first on Windows and last elsewhere; in both orders Save is created as the
		// default button.
		if (OsUtils.isWindows()) {
			createButton(parent, OK, "&Save", true);
			createButton(parent, CANCEL, "&Cancel", false);
		} else {
			createButton(parent, CANCEL, "&Cancel", false);
			createButton(parent, OK, "&Save", true);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case DELETE_BUTTON_ID:
				deleteQuery();
				break;
			default:
				super.buttonPressed(buttonId);
				break;
		}
	}

	@Override
	protected void okPressed() {
		// QueryValidationException carries the name-length error. Any other failure from
		// buildQuery, including one from the editor part, gets a generic warning. In both cases
		// the dialog stays open.
		QueryRecord qr;
		try {
			qr = buildQuery();
		} catch (QueryValidationException qv) {
			Logger.error(qv.getMessage(), qv);
			ErrorDialog.showWarning(getShell(), "Query name is too long", qv.getMessage());
			return;
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			ErrorDialog.showWarning(getShell(), "Invalid Query Input",
					"The query contains error(s). Please review the query content." + "\n\n" + e.getMessage());
			return;
		}

		// An equal record needs no save, so the dialog closes and result keeps its current value.
		if (qr.equals(item)) {
			close();
			return;
		}

		UiThread.runOnDisplay(UiThread.getDisplay(), () -> {
			SaveAction action = QueryDialogs.resolveSaveAction(getShell(), item.getStoredResource(), item.getItemKind());
			// Returning early from this block leaves the dialog open and result unchanged.
			if (action == SaveAction.CANCEL){
				return;
			}
			LicenseAction manager = item.getManager();
			ShareableResourceContainer existingRecord = manager.findRecordByName(qr.getName(), qr.getParentId());

			boolean save = true;
			// A record with the new name in the same parent but a different id is a clash; if the
			// id matches, the record is this one.
			if (existingRecord != null && !qr.getId().toString().equals(existingRecord.getResource().getPrimaryIdText())) {
				// A locked clash that this user cannot overwrite blocks the save. Otherwise the
				// user is asked, and if they agree, the existing record goes through placeRecords,
				// the same call deleteQuery uses to remove a record, before the update.
				if (!QueryDialogs.isOverwritable(existingRecord)) {
					String format = String.format("A %s of this type named \"%s\" already exists and is set to read-only, so " +
							"it can't be\noverwritten. Please choose a different name or folder.", item.getKind(), qr.getName());
					ErrorDialog.showWarningMessage(getShell(), "Name already in use", format, false);
					save = false;
				} else {
					String format = String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?", item.getKind(), qr.getName());
					save= ErrorDialog.askOverwrite(getShell(), "Name already in use", format, "Overwrite");
					if(save){
						save = LicenseAction.placeRecords(List.of(existingRecord));
					}
				}
			}

			if (!save) {
				return;
			}

			// Only a saved state closes the dialog through super.okPressed; a failed update is
			// logged, and the dialog stays open with that state in result.
			result = manager.update(item, qr);
			if (result.isSaved()) {
				super.okPressed();
			} else {
				Logger.warn("Failed to edit query " + item.getName());
			}
		});

	}

	/**
	 * On confirmation, removes the stored resource through placeRecords and closes with
	 * BOOKMARK_DELETED when that succeeds; a null manager or a declined prompt changes nothing.
	 */
	private void deleteQuery() {
		LicenseAction m = item.getManager();

		if (m == null) return;

		boolean remove = ErrorDialog.askYesNo(getShell(), "Confirm",
				String.format("Are you sure you want to delete the %s?",
						item.getKind()), "Delete");
		if (remove) {
			if (LicenseAction.placeRecords(Collections.singletonList(item.getStoredResource()))) {
				deleted = true;
				result = SaveState.BOOKMARK_DELETED;
				close();
			} else {
				Logger.warn("Failed to remove query named " + item.getName());
			}
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(String.format("Edit %s", item.getKind()));
	}

	/**
	 * Returns result once open returns, so it holds what okPressed or deleteQuery set, or
	 * BOOKMARK_NOT_SAVED.
	 */
	public SaveState openDialog() {
		super.open();
		return result;
	}

	public SaveState getResult() {
		return result;
	}

	@Override
	public List getFolders() {
		return folders;
	}

}
