/*
 * Kernel version value built from a major and minor number, or parsed from text after dropping
 * everything from the first '-' onward.
 */
package t3.utils.connman.version;

public class KernelVersion extends VersionBase {
	public static KernelVersion of(int major, int minor) {
		return new KernelVersion(major, minor);
	}

	public static KernelVersion parse(String s) {
		String versionText;
		// Example: "5.15.0-91-generic" keeps "5.15.0", giving 5, 15, 0; any non-numeric part left
		// over still makes the base parser throw.
		if (s.contains("-")) {
			versionText = s.substring(0, s.indexOf('-'));
		} else {
			versionText = s;
		}
		return new KernelVersion(versionText);
	}

	private KernelVersion(int major, int minor) {
		super(major, minor, 0);
	}

	private KernelVersion(String versionText) {
		super(versionText);
	}

	@Override
	public String toString() {
		return String.format("KernelVersion(%s)", super.toString());
	}
}
