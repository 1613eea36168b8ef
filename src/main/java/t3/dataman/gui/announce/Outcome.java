/*
 * Wraps either an arbitrary value or a version string with its URL; each constructor sets only one
 * of the two, leaving the other null. The static helpers return a JSON node's "data" or "error"
 * member, or null if that member is absent.
 */
package t3.dataman.gui.announce;

import com.fasterxml.jackson.databind.JsonNode;

public class Outcome {

	private Object value;
	private VersionInfo version;

	public Outcome() {
	}

	public Outcome(Object value) {
		this.value = value;
	}

	public Outcome(VersionInfo version) {
		this.version = version;
	}

	public Object getValue() {
		return value;
	}

	public VersionInfo getVersion() {
		return version;
	}

	public static Outcome of(Object value) {
		return new Outcome(value);
	}

	public static Outcome ofVersion(String version, String versionUrl) {
		return new Outcome(new VersionInfo(version, versionUrl));
	}

	public static JsonNode getData(JsonNode json) {
		return json.get("data");
	}

	public static JsonNode getError(JsonNode json) {
		return json.get("error");
	}
}
