/*
 * Immutable, with both values fixed at construction; the comparison run gives the content value
 * the MD5 digest bytes from DocumentMatcher.scan.
 */
package app.compare.result.entry;

/**
 * A document found on both sides by the scan: its match key and the hash of its source content then.
 */
public class DocumentEntry {

	private final Object idValue;
	private final Object contentValue;

	public DocumentEntry(Object idValue, Object contentValue) {
		this.idValue = idValue;
		this.contentValue = contentValue;
	}

	public Object getIdValue() {
		return idValue;
	}

	public Object getContentValue() {
		return contentValue;
	}
}
