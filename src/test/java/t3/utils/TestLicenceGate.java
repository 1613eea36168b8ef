/*
 * Static forwarder: open hands any licence, null included, straight to AccessChecker.setLicense,
 * and the private constructor blocks instances.
 */
package t3.utils;

import t3.common.license.License;

/**
 * Lets tests outside t3.utils hand the gate a licence through its package-private setter.
 */
public final class TestLicenceGate {

	private TestLicenceGate() {
	}

	public static void open(License licence) {
		AccessChecker.setLicense(licence);
	}
}
