/*
 * Holds a valid flag for a target path and an optional string holding the invalid path.
 */
package t3.dataman.gui.scriptmodel;

import java.util.Optional;

public class PathState {

	public Optional invalidPath;

	/**
	 * volatile, so a change written on one thread is seen by reads on another.
	 */
	private volatile boolean valid;

	public PathState(Boolean valid, Optional invalidPath) {
		this.valid = valid;
		this.invalidPath = invalidPath;
	}

	public static PathState createValid() {
		return new PathState(true, Optional.empty());
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	/**
	 * A null path is stored as an empty Optional, which getInvalidPath reports as the empty
	 * string.
	 */
	public void setInvalidPath(String invalidPath) {
		this.invalidPath = Optional.ofNullable(invalidPath);
	}

	public String getInvalidPath() {
		return (String) invalidPath.orElse("");
	}
}
