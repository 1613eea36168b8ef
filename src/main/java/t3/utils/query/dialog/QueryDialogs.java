/*
 * Static helpers for the query tree's dialogs and menus: they decide how read-only locks on shared
 * resources affect saving and menu items, and run the prompt loop that creates query folders. Lock
 * checks re-read each resource from ResourceCache by its hex object id, look up its shared folder
 * in FolderCache, and then combine the lock owner, the folder's ADMIN role and the current
 * account. Folder creation validates the name, picks a parent id from the tree item, rejects names
 * a sibling already uses, and reopens the input dialog until a folder is created or the user
 * cancels.
 */
package t3.utils.query.dialog;

import static t3.utils.query.dialog.SaveAction.CANCEL;
import static t3.utils.query.dialog.SaveAction.SAVE;
import static t3.utils.query.dialog.SaveAction.SAVE_AS;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.dataman.gui.resources.DocumentRecord;
import t3.dataman.gui.resources.LicenseAction;
import app.resource.FolderRole;
import app.resource.ShareableResourceContainer;
import app.resource.SharedFolder;
import elderex.cache.FolderCache;
import elderex.cache.ResourceCache;
import t3.resource.base.StoredResource;
import t3.resource.model.tree.FolderItem;
import t3.resource.model.tree.MaskingToolbar;
import t3.resource.model.tree.QueryItem;
import t3.resource.model.tree.RootItem;
import t3.resource.model.tree.TreeItem;
import t3.utils.ItemKind;
import t3.utils.gui.ReadOnlyMenuItem;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.gui.dialog.InputDialog;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class QueryDialogs {

	public static final String BLANK_NAME_MESSAGE = "Given folder name is blank, please enter a non-blank name.";
	/**
	 * Applies to folder names after trimming and to query names in EditQueryDialog; a length of
	 * 125 passes and 126 fails.
	 */
	public static final int MAX_NAME_LENGTH = 125;

	/**
	 * The item starts enabled, and each check below can only disable it. It stays enabled only
	 * when the resource, its folder id and account details all exist and the folder is cached and
	 * active. If the resource is already locked, the user must also own the lock
	 * (case-insensitive) or be a folder admin.
	 */
	public static ReadOnlyMenuItem createReadOnlyMenuItem(final Menu menu, ShareableResourceContainer item, final ItemKind itemKind) {
		ReadOnlyMenuItem mi = new ReadOnlyMenuItem(menu, SWT.NONE);
		mi.setImage(IconLoader.load(IconName.LockLocked));
		mi.setText("&Set as read-only");

		// Uses the cached copy, looked up by hex id, so lock and folder state come from
		// ResourceCache; any null along the chain yields null.
		ShareableResourceContainer resource = Optional.ofNullable(item)
				.map(StoredResource::getObjectId)
				.map(ObjectId::toHexString)
				.map(ResourceCache.INSTANCE::getResource)
				.orElse(null);

		Shell shell = menu.getShell();
		SelectionListener listener = new ReadOnlyToggleListener(resource, shell, itemKind);
		mi.addSelectionListener(listener);

		AccountDetails details = AccountManager.INSTANCE.getAccountDetails();

		if (resource != null && resource.getFolderId() != null && details != null) {
			SharedFolder folder = FolderCache.INSTANCE.getSharedFolder(resource.getFolderId());
			if (folder == null || !folder.isActive()) {
				mi.setEnabled(false);
			}

			if (resource.getLockedBy() != null) {
				mi.setText("Remove read\u2012only lock");
				mi.setImage(IconLoader.load(IconName.LockUnlocked));

				if (folder == null ||
						(!(folder.getRole() == FolderRole.ADMIN) &&
						!resource.getLockedBy().getOwnerName().equalsIgnoreCase(details.getUsername()))) {
					mi.setEnabled(false);
				}
			}
		} else {
			mi.setEnabled(false);
		}

		return mi;
	}

	/**
	 * Checks in this order: no cached resource or no folder id gives SAVE; a missing or inactive
	 * folder gives SAVE_AS; an unlocked resource gives SAVE; no account gives SAVE_AS; otherwise
	 * the user is asked. For example, a locked query in an active folder, opened by a non-admin
	 * who does not own the lock, reaches the Save as prompt, and answering no gives CANCEL.
	 */
	public static SaveAction resolveSaveAction(Shell shell, ShareableResourceContainer item, ItemKind itemType) {
		ShareableResourceContainer resource = Optional.ofNullable(item)
				.map(StoredResource::getObjectId)
				.map(ObjectId::toHexString)
				.map(ResourceCache.INSTANCE::getResource)
				.orElse(null);

		// Must come first, because the folder lookup below needs a non-null resource and folder
		// id.
		if (isMissing(resource)) {
			return SAVE;
		}

		SharedFolder sharedFolder = FolderCache.INSTANCE.getSharedFolder(resource.getFolderId());
		if (sharedFolder == null) {
			return SAVE_AS;
		}

		if (!sharedFolder.isActive()) {
			return SAVE_AS;
		}

		if (isNotReadOnly(resource)) {
			return SAVE;
		}

		AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
		if (accountDetails == null) {
			return SAVE_AS;
		}

		// The lock owner or a folder admin may overwrite. Option 0 is Overwrite, so only that
		// choice returns SAVE; any other result gives CANCEL.
		if (isOwnerOrAdmin(resource, sharedFolder, accountDetails)) {
			return (ErrorDialog.showOptions(
							shell,
							"Save changes to " + itemType,
							"The current " + itemType + " is set as read\u2012only. The shared folder editor " +
									"who set the lock and the shared folder managers can choose to " +
									"overwrite read\u2012only " + itemType.getPluralName() +
									" at any time.\n\nWould you like to overwrite the current " + itemType + "?",
							5,
							"overwrite_locked_query",
							new String[]{"Overwrite", IDialogConstants.CANCEL_LABEL},
							0,
							1
					) == 0)
					? SAVE : CANCEL;
		} else {
			// Other users can only keep their edits as a new item, so a yes answer maps to
			// SAVE_AS.
			return (ErrorDialog.askYesNo(
					shell,
					"Save changes to " + itemType,
					"This " + itemType + " is currently set in read-only mode, and any changes can only be saved as a new " + itemType +
							" until the lock is released by its owner or by a folder admin.\n\nWould you like to save your changes as a new " + itemType + "?",
					"Save as"))
					? SAVE_AS : CANCEL;
		}

	}

	/**
	 * Returns true for a missing, folderless or unlocked item. A locked item is overwritable only
	 * when account details exist and the user owns the lock or is ADMIN in its folder.
	 */
	public static boolean isOverwritable(final ShareableResourceContainer item) {
		if (!isUnlockedOrInvalid(item)) {
			AccountDetails details = AccountManager.INSTANCE.getAccountDetails();
			if (details == null) {
				return false;
			}

			SharedFolder sharedFolder = FolderCache.INSTANCE.getSharedFolder(item.getFolderId());
			return isOwnerOrAdmin(item, sharedFolder, details);
		}

		return true;
	}

	/**
	 * Precondition: the resource is locked. The owner match is tested first, so sharedFolder is
	 * only read when the usernames differ. A null sharedFolder grants no admin role.
	 */
	public static boolean isOwnerOrAdmin(ShareableResourceContainer resource, SharedFolder sharedFolder, AccountDetails accountDetails) {
		return resource.getLockedBy().getOwnerName().equalsIgnoreCase(accountDetails.getUsername())
				|| (sharedFolder != null && sharedFolder.getRole() == FolderRole.ADMIN);
	}

	public static boolean isUnlockedOrInvalid(ShareableResourceContainer item) {
		return isMissing(item) || isNotReadOnly(item);
	}

	private static boolean isMissing(ShareableResourceContainer resource) {
		return resource == null || resource.getFolderId() == null;
	}

	/**
	 * Requires a non-null resource; callers check isMissing first.
	 */
	static boolean isNotReadOnly(ShareableResourceContainer resource) {
		return resource.getLockedBy() == null;
	}

	/**
	 * Any other item type, including null, returns without calling the callback.
	 */
	public static void promptNewFolder(final TreeItem item, final Shell shell, final BiConsumer<Boolean, DocumentRecord> callback) {
		if (item instanceof FolderItem) {
			promptNewFolderForItem((FolderItem) item, shell, callback);
		} else if (item instanceof QueryItem) {
			promptNewFolderForQuery((QueryItem) item, shell, callback);
		}
	}

	/**
	 * Cancelling reports false with a null record. A blank name shows an error and reopens the
	 * dialog. A duplicate name makes createFolder pass no record, which sets again and also
	 * reopens the dialog.
	 */
	public static void promptNewFolderForQuery(final QueryItem queryItem, final Shell shell, final BiConsumer<Boolean, DocumentRecord> callback) {
		InputDialog inputDialog = new InputDialog(shell, "Add Query folder", "Please enter your query folder name", "New Folder", folderNameValidator(), true);

		String name = "";
		AtomicBoolean again = new AtomicBoolean(false);
		AtomicReference<DocumentRecord> newRecord = new AtomicReference<>();
		do {
			again.set(false);
			if (inputDialog.open() != 0) {
				callback.accept(false, null);
				return;
			}

			// Null input becomes empty, and surrounding whitespace is stripped before the name is
			// checked or stored.
			name = Strings.nullToEmpty(inputDialog.getValue()).strip();
			if (name.isEmpty()) {
				ErrorDialog.showError(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
				// In a do-while loop, continue jumps to the condition, where the empty name forces
				// another pass.
				continue;
			}
			UUID folderId;
			// A folder resource becomes the parent itself; any other resource gets the new folder
			// beside it, under its parent id. UUID.fromString throws if the stored text is not a
			// UUID.
			if (queryItem.getItem().getResource().isFolder()) {
				folderId = UUID.fromString(queryItem.getItem().getResource().getPrimaryIdText());
			} else {
				folderId = UUID.fromString(queryItem.getItem().getResource().getParentIdText());
			}
			createFolder(folderId, name, shell, (success, record) -> {
				// createFolder calls back before it returns, so these values are set before the
				// loop condition reads them.
				again.set(record == null);
				newRecord.set(record);
			});
		} while (name.isEmpty() || again.get());
		callback.accept(!again.get(), newRecord.get());
	}

	/**
	 * Uses the same loop as promptNewFolderForQuery, but the parent is the license root for a
	 * RootItem, or the document of a MaskingToolbar's folder reference.
	 */
	public static void promptNewFolderForItem(final FolderItem folderItem, final Shell shell, final BiConsumer<Boolean, DocumentRecord> callback) {
		InputDialog inputDialog = new InputDialog(shell, "Add Query folder", "Please enter your query folder name", "New Folder", folderNameValidator(), true);

		String name = "";
		AtomicBoolean again = new AtomicBoolean(false);
		AtomicReference<DocumentRecord> newRecord = new AtomicReference<>();
		do {
			again.set(false);
			if (inputDialog.open() != 0) {
				callback.accept(false, null);
				return;
			}

			name = Strings.nullToEmpty(inputDialog.getValue()).strip();
			if (name.isEmpty()) {
				ErrorDialog.showError(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
				continue;
			}
			// Stays null for other FolderItem types and is passed to createFolder as is.
			UUID folderId = null;
			if (folderItem instanceof RootItem) {
				folderId = LicenseAction.getRootId();
			} else if (folderItem instanceof MaskingToolbar) {
				MaskingToolbar item = (MaskingToolbar) folderItem;
				folderId = LicenseAction.documentFor(item.getFolderRef()).getId();
			}
			createFolder(folderId, name, shell, (success, record) -> {
				again.set(record == null);
				newRecord.set(record);
			});
		} while (name.isEmpty() || again.get());
		callback.accept(!again.get(), newRecord.get());
	}

	/**
	 * Returning null marks the input valid; otherwise the returned text is shown. For example, 125
	 * characters surrounded by spaces pass, while 126 characters fail.
	 */
	public static IInputValidator folderNameValidator() {
		return s -> {
			String trim = s.trim();
			if (trim.isEmpty()) {
				return BLANK_NAME_MESSAGE;
			} else if (trim.length() > MAX_NAME_LENGTH) {
				return nameTooLongMessage("folder");
			}
			return null;
		};
	}

	public static String nameTooLongMessage(String what) {
		return String.format("Given %s name exceeds maximum limit of %d characters", what, MAX_NAME_LENGTH);
	}

	/**
	 * A sibling name that matches ignoring case, such as "reports" against a new "Reports", shows
	 * an error and passes no record. Otherwise the new record is stamped with the current time and
	 * moved into the parent, and it is passed on together with the boolean that moveToFolder
	 * returned.
	 */
	private static void createFolder(final UUID parentId, final String s, final Shell shell, final BiConsumer<Boolean, DocumentRecord> callback) {
		List<DocumentRecord> folders = LicenseAction.documents.listChildren(parentId);
		if (folders.stream().anyMatch(r -> r.getName().equalsIgnoreCase(s))) {
			ErrorDialog.showError(shell, "Duplicate folder name", "Given folder name already exists, please enter a different name for the folder.");
			callback.accept(false, null);
		} else {
			DocumentRecord newRecord = new DocumentRecord(s, Instant.now());
			newRecord.setParentId(parentId);
			boolean inserted = LicenseAction.moveToFolder(newRecord, false);
			callback.accept(inserted, newRecord);
		}
	}

}
