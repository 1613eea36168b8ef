package t3.dataman.gui.onboarding;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import t3.utils.HelpLinks;
import t3.utils.telemetry.UpdateStatistics;

class NavigationListener extends LocationAdapter {
	final OnboardingView owner;

	NavigationListener(OnboardingView owner) {
		this.owner = owner;
	}

	@Override
	public void changing(LocationEvent evt) {
		if (!evt.location.equals("about:blank")) {
			// Setting doit to false vetoes the browser load.
			evt.doit = false;
		}
		Logger.debug("Browser: location listener: {0}", evt);
		if (evt.location.startsWith("http://") || evt.location.startsWith("https://")) {
			// This one help link is also counted in update statistics before it opens like any
			// other web link.
			if (HelpLinks.MONGO_ATLAS.toUrl().equals(evt.location)) {
				UpdateStatistics.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
				owner.openUrl(evt.location);
			} else {
				owner.openUrl(evt.location);
			}
		}
		if (evt.location.startsWith("three://import/")) {
			owner.openImport(evt.location.substring("three://import/".length()));
		} else if (evt.location.startsWith("three://connections/")) {
			owner.openConnections(evt.location.substring("three://connections/".length()));
		} else if (evt.location.startsWith("three://keystore/")) {
			owner.openKeystore(evt.location.substring("three://keystore/".length()));
		} else if (evt.location.startsWith("three://onboarding/finish")) {
			owner.finishOnboarding();
		}
	}
}
