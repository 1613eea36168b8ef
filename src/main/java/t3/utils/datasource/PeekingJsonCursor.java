/*
 * A cursor that reads one document ahead from a JsonExportSource. hasNext parses a document when
 * none is held. next returns the held document, reads the following one and decrements the
 * source's remaining count, so a limit that reaches zero ends iteration even while documents
 * remain.
 */
package t3.utils.datasource;

import org.apache.commons.math3.util.Pair;

import app.utils.document.Document2;

class PeekingJsonCursor implements DocumentCursor {

	/** null means unknown, call hasNext */
	Document2 peeked;
	final JsonExportSource source;

	PeekingJsonCursor(JsonExportSource source) {
		this.source = source;
		this.peeked=null;
	}

	@Override
	public boolean hasNext() {
		if(peeked==null){
			peeked = readNextDocument();
		}
		return peeked !=null && source.remaining!=0;
	}

	@Override
	public Document2 next() {
		if(!hasNext()) throw new IllegalStateException();
		Document2 r= this.peeked;
		peeked = readNextDocument();
		source.remaining--;
		return r;
	}

	private Document2 readNextDocument() {
		Pair<Document2, Boolean> p;
		do {
			p = source.parseNextDocument();
		} while( p.getFirst()!=null && p.getSecond() != true );
		return p.getFirst();
	}

	@Override
	public long getPosition() {
		return source.position;
	}

}
