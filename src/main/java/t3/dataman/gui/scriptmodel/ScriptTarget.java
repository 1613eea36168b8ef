/*
 * Describes where a script unit goes: an ExportContainer plus a PathState tracking whether the
 * path is valid. toMap stores the container's map and, only when the path is invalid, the invalid
 * path. fromMap reverses this, so a map with an invalidPath entry yields an invalid target.
 * Equality and hash use only the container, so targets that differ only in path state are equal.
 */
package t3.dataman.gui.scriptmodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ExportContainer;

public class ScriptTarget {

	/**
	 * Every target starts valid; the reference is final, but its state changes through the setters
	 * below.
	 */
	private final PathState pathState = PathState.createValid();
	private ExportContainer container;

	public ScriptTarget(ExportContainer type) {
		this.container = type;
	}

	public ExportContainer getContainer() {
		return container;
	}

	public String getContainerType() {
		return container.getType();
	}

	public Map toMap() {
		Map map = new HashMap();

		map.put("container", container.toMap());
		// Valid targets write no invalidPath key, which is how fromMap tells the two apart.
		if (!isPathValid()) {
			map.put("invalidPath", getInvalidPath());
		}
		return map;
	}

	public static ScriptTarget fromMap(Map map) {
		ExportContainer container = ExportContainer.fromMap((Map) map.get("container"));

		ScriptTarget scriptTarget = new ScriptTarget(container);
		// Any non-null invalidPath marks the target invalid, an empty string included.
		if (null != map.get("invalidPath")) {
			scriptTarget.setInvalidPath((String) map.get("invalidPath"));
			scriptTarget.setPathValid(false);
		}
		return scriptTarget;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ScriptTarget scriptTarget = (ScriptTarget) o;
		return Objects.equals(container, scriptTarget.container);
	}

	@Override
	public int hashCode() {
		return Objects.hash(container);
	}

	/**
	 * The container's toString; ScriptUnit.setTarget copies it into targetFilePath.
	 */
	public String describe() {
		return container.toString();
	}

	public void setPathValid(boolean valid) {
		pathState.setValid(valid);
	}

	public void setInvalidPath(String path) {
		pathState.setInvalidPath(path);
	}

	public boolean isPathValid() {
		return pathState.isValid();
	}

	public String getInvalidPath() {
		return pathState.getInvalidPath();
	}

}
