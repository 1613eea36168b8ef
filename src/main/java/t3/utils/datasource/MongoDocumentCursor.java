/*
 * A cursor over a MongoSource's document iterator that converts each BSON document to Document2
 * and labels it with its running count and formatted _id. It marks the source finished once
 * hasNext finds no more documents. Any driver failure in hasNext or next is wrapped by
 * toExportException, with a message chosen by the failure type.
 */
package t3.utils.datasource;

import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.conversion.DocumentConverter;
import t3.utils.format.IdFormatter;
import t3.utils.doctransfer.ExportException;

class MongoDocumentCursor implements DocumentCursor {

	final MongoSource s;
	private final AtomicLong position;
	private final IdFormatter formatter;

	MongoDocumentCursor(MongoSource s) {
		this.s=s;
		this.position = new AtomicLong(0L);
		this.formatter = new IdFormatter();
	}

	@Override
	public boolean hasNext() {
		try {
			boolean more = s.namespace.hasNext();
			if (!more) {
				s.markFinished();
			}
			return more;
		}catch(Exception e) {
			throw toExportException(e);
		}
	}

	@Override
	public Document2 next() {
		try {
			Document d = s.namespace.next();
			position.incrementAndGet();
			Document2 newNode = DocumentConverter.fromDocument(d);
			newNode.setIdFieldName("_id");
			// The count is incremented before labelling, so the first document is named "(1)",
			// with the " {_id : ...}" suffix added only when it has an _id field.
			newNode.setName( "("+position.get() +")" + (newNode.hasChild("_id")?" {_id : "+formatter.format(newNode.findIdChild())+"}":""));
			return newNode;
		}catch(Exception e) {
			throw toExportException(e);
		}
	}

	@Override
	public long getPosition() {
		return this.position.get();
	}

	/**
	 * Checks run from most to least specific. MongoSocketException is a subtype of MongoException,
	 * so it must be tested first to get the connection message.
	 */
	private ExportException toExportException(Exception e) {
		if(e instanceof MongoSocketException) return new ExportException("Connection error!", e);
		if(e instanceof MongoException) return new ExportException("Database error!", e);
		if(e instanceof IllegalStateException) {
			Logger.error(e, "Unexpected error: "+e);
			return new ExportException("Connection was closed!", e);
		}
		Logger.error(e, "Unexpected error: "+e);
		return new ExportException("An error occurred while retrieving documents!", e);
	}
}
