/*
 * Shows the bundled onboarding HTML in an embedded browser and exposes package-private handlers
 * for its links. The constructor loads the page and registers a NavigationListener that is given
 * this view. The handlers open the system browser, the JSON import, connection dialogs or the
 * security preferences, or close this tab. getState returns the OnboardingTab passed in.
 */
package t3.dataman.gui.onboarding;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.MainWindow;
import t3.utils.BrowserFactory;
import t3.utils.HelpLinks;
import t3.utils.doctransfer.TransferJobs;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.preferences2.SettingsCategory;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.tree.CollectionItem;
import t3.utils.widgets.tabs.TabContent;

/**
 * The onboarding tab: a page of first steps in a browser that stays on it. Its links open web
 * pages outside, or run the program's own actions (new connection, import, key store, finish).
 */
public class OnboardingView extends TabContent {
	private final OnboardingTab state;

	public OnboardingView(OnboardingTab state, StateParams params) {
		// The parent must be a Composite stored in the params under "parent".
		super((Composite) params.get("parent"), SWT.NONE);
		this.state = state;
		setLayout(new FillLayout());
		Browser browser = BrowserFactory.create(this);
		// The listener gets this view, which gives it access to the package-private handlers
		// below.
		browser.addLocationListener(new NavigationListener(this));
		try (InputStream in = OnboardingView.class.getResourceAsStream("/t3/dataman/onboarding/index.html")) {
			String html = IOUtils.toString(in, StandardCharsets.UTF_8);
			// Placeholders written as {{ATLAS}} are replaced with the Atlas help URL; because of
			// the custom delimiters, ${...} text in the page is not substituted.
			browser.setText(StringSubstitutor.replace(html, Map.of("ATLAS", HelpLinks.MONGO_ATLAS.toUrl()), "{{", "}}"));
		} catch (IOException e) {
			// A read failure fails the constructor, so no tab is built; try-with-resources closes
			// the stream either way.
			throw new IllegalStateException("The onboarding page is missing", e);
		}
	}

	@Override
	public String getTitle() {
		return "Onboarding";
	}

	@Override
	public State getState() {
		return state;
	}

	void openUrl(String url) {
		// Hands the URL to the operating system's default handler, outside the embedded browser.
		Program.launch(url);
	}

	/**
	 * With a collection selected in the navigator, opens Import JSON... for it, as its menu does.
	 */
	void openImport(String kind) {
		// Only the first selected element is checked; any other selection, or none, shows the hint
		// dialog instead.
		if (MainWindow.getInstance().getConnectionTree().getSelection().getFirstElement() instanceof CollectionItem item) {
			TransferJobs.importJson(getShell(), item);
			return;
		}
		MessageDialog.openInformation(getShell(), "Import", "Select a collection in the navigator, then choose Import... in its context menu.");
	}

	void openConnections(String action) {
		// Only "new" opens the new-connection dialog; any other value, null included, opens the
		// connection manager.
		if ("new".equals(action)) {
			MainWindow.getInstance().getConnectionService().openNewConnectionDialog();
		} else {
			MainWindow.getInstance().getConnectionService().openConnectionManager(true);
		}
	}

	void openKeystore(String action) {
		PreferencesDialog.open(getShell(), SettingsCategory.SECURITY);
	}

	void finishOnboarding() {
		// Disposal runs later on the UI thread, once the current event, such as the browser's
		// navigation callback, has returned; it removes every tab whose control is this view.
		getDisplay().asyncExec(() -> {
			for (CTabItem item : MainWindow.getInstance().getContentPane().getFolder().getItems()) {
				if (item.getControl() == this) {
					item.dispose();
				}
			}
		});
	}
}
