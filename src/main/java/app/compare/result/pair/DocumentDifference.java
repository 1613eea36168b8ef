/*
 * Built by DocumentMatcher.compare with the entry's key, so it keeps the scan's key even if the
 * documents changed; isEqual is true exactly when no paths are listed.
 */
package app.compare.result.pair;

import java.util.List;

/**
 * The outcome of comparing one document pair: its key and the paths whose values differ.
 */
public class DocumentDifference {

	private final Object idValue;
	private final List<String> paths;

	public DocumentDifference(Object idValue, List<String> paths) {
		this.idValue = idValue;
		this.paths = paths;
	}

	public Object getIdValue() {
		return idValue;
	}

	public List<String> getPaths() {
		return paths;
	}

	public boolean isEqual() {
		return paths.isEmpty();
	}
}
