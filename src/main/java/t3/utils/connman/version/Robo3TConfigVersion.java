/*
 * Config version value built only from explicit numbers; it adds a factory and a labelled
 * toString, and inherits its comparison and equality.
 */
package t3.utils.connman.version;

public class Robo3TConfigVersion extends VersionBase {
	public static Robo3TConfigVersion of(int major, int minor, int patch) {
		return new Robo3TConfigVersion(major, minor, patch);
	}

	private Robo3TConfigVersion(int major, int minor, int patch) {
		super(major, minor, patch);
	}

	@Override
	public String toString() {
		return String.format("Robo3TConfigVersion(%s)", super.toString());
	}

}
