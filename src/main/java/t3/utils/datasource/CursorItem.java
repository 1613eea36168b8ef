/*
 * A queue element that carries either one exported record or, via endMarker, a done flag with a
 * null record that ends the consuming cursor's stream.
 */
package t3.utils.datasource;

import app.utils.document.Document2;

class CursorItem {
	final boolean done;
	final Document2 record;

	private CursorItem(boolean done, Document2 record) {
		super();
		this.done = done;
		this.record = record;
	}

	public static CursorItem ofRecord(Document2 node) { return new CursorItem(false,node); }

	public static CursorItem endMarker() { return new CursorItem(true,null); }

}
