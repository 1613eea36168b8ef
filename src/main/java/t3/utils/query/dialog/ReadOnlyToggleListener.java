/*
 * Reacts to a selection by asking EldeRexApi to flip the resource's lock. On success it stores the
 * returned resource in ResourceCache; a null answer shows an error that names the item kind.
 */
package t3.utils.query.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.resource.ShareableResourceContainer;
import elderex.cache.ResourceCache;
import elderex.model.EldeRexApi;
import t3.utils.ItemKind;
import t3.utils.gui.dialogs.ErrorDialog;

/**
 * Sets the read-only lock of a shared resource, or removes it when it is set, through the Team
 * Sharing API, and caches the answered resource.
 */
class ReadOnlyToggleListener extends SelectionAdapter {

	private final ShareableResourceContainer resource;
	private final Shell shell;
	private final ItemKind itemKind;

	ReadOnlyToggleListener(ShareableResourceContainer resource, Shell shell, ItemKind itemKind) {
		this.resource = resource;
		this.shell = shell;
		this.itemKind = itemKind;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Without a resource the selection does nothing.
		if (resource == null) {
			return;
		}
		// The last argument is true when nobody holds the lock, so an unlocked resource gets
		// locked and a locked one gets unlocked.
		ShareableResourceContainer updated = EldeRexApi.setLocked(resource.getFolderId(), resource.getId().toHexString(), resource.getLockedBy() == null);
		if (updated == null) {
			ErrorDialog.showError(shell, "Read-only lock", "The lock of the " + itemKind + " could not be changed.");
		} else {
			// The cache gets the resource as the API returned it, not the local one.
			ResourceCache.INSTANCE.cacheResource(updated);
		}
	}
}
