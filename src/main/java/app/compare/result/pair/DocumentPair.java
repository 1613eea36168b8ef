/*
 * An immutable holder filled by DocumentMatcher.buildPair; when either document is missing, the
 * key and hash are null while the document that exists is still kept.
 */
package app.compare.result.pair;

import org.bson.Document;

/**
 * The source and target documents of one key as they are now, with the key and hash of the source.
 */
public class DocumentPair {

	private final Object idValue;
	/**
	 * The MD5 bytes of the source document's JSON.
	 */
	private final Object contentValue;
	private final Document source;
	private final Document target;

	public DocumentPair(Object idValue, Object contentValue, Document source, Document target) {
		this.idValue = idValue;
		this.contentValue = contentValue;
		this.source = source;
		this.target = target;
	}

	public Object getIdValue() {
		return idValue;
	}

	public Object getContentValue() {
		return contentValue;
	}

	public Document getSource() {
		return source;
	}

	public Document getTarget() {
		return target;
	}
}
