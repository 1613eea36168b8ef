/*
 * Reads JSON documents one at a time from an export input by pulling text in chunks and parsing
 * from the start of the held text. parseNextDocument keeps the unparsed tail between calls,
 * appends more chunks while no complete value fits, grows the chunk size by doubling up to a 32
 * MiB cap, and drops each parsed prefix. The peeking cursor created here drives that method,
 * remaining limits how many records it yields, and position tracks consumed characters for
 * progress.
 */
package t3.utils.datasource;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.export.ExportInput;
import t3.utils.doctransfer.ExportException;
import t3.utils.json.JsonParseException;
import t3.utils.dataio.json.parser.JsonDocumentParser;

public class JsonExportSource implements ExportSource {

	private static final int INITIAL_BUFFER_SIZE = 65536;
	private static final int MAX_BUFFER_SIZE = 33554432; // 32MiB
	private char[] buffer;
	private int bufferSize = INITIAL_BUFFER_SIZE;
	private final ExportInput input;
	private BufferedReader stream=null;
	private final JsonDocumentParser parser = new JsonDocumentParser();
	int remaining = -1; // number of records to return, -1 means no limit
	private long consumedChars = 0L;
	private String text;
	private int textPos = 0;
	/**
	 * This is the offset of the last parse failure. A second failure at the same offset after more
	 * text was appended is treated as a real error, not a truncated value.
	 */
	private int errorPos = -1;
	volatile long position = 0L;

	public JsonExportSource(ExportInput input) {
		this.input=input;
	}

	public JsonExportSource(ExportInput input, int remaining) {
		this.input=input;
		this.remaining = remaining;
	}

	@Override
	public DocumentCursor createCursor() {
		return new PeekingJsonCursor(this);
	}

	@Override
	public long getTotalSize() { return this.input.getSize(); }

	final Pair<Document2,Boolean> parseNextDocument(){
		try {
			if( text==null ) {
				text = readChunk(bufferSize);
			}
			Document2 r=null;
			JsonParseException saved = null;
			boolean found=false;
			while( textPos < text.length() ) {
				r = new Document2(); // output of the parse
				int pos=-1; // -1 means no complete value was found
				try {
					Pair<Integer,Document2> res = parser.parse(text,textPos,true);
					pos = res.getFirst();
					r = res.getSecond();
					found=r!=null;
					position = text.length()+consumedChars;
					errorPos=-1; // reset pos when value was found
					saved=null;
				}catch(JsonParseException t){
					if(t.getPosition() == errorPos) {
						// no luck in next chunk either...
						throw t;
					}
					// let's try again with a larger buffer...
					Logger.debug("let's try parsing one more time with a larger buffer");
					pos=-1;
					errorPos = t.getPosition();
					saved = t;
				}
				if(pos==-1) {
					r=null;
					// Doubling happens only when the held text exceeds half the chunk size. For
					// example, with 65536, 40000 pending characters make the next read 131072,
					// while 20000 keep it at 65536.
					if( text.length() > (bufferSize/2) ) {
						bufferSize=Math.min(bufferSize*2,MAX_BUFFER_SIZE);
					}
					// no complete document in the buffer yet: read more

					String next = readChunk( bufferSize );

					if(Strings.isNullOrEmpty(next)) break;

					text = text + next;

				}else {
					if(pos>=text.length()) {
						consumedChars += text.length();
						text = readChunk( bufferSize );
					}else {
						// This keeps the unparsed tail. For example, with 100 held characters and
						// pos 40, consumedChars grows by 40 and the next parse starts at the
						// 60-character remainder.
						consumedChars += pos;
						text = text.substring(pos);
					}
					textPos = 0;
					position = consumedChars;
					break;
				}
			} // while has more chars
			// A parse error that no later success cleared is rethrown, so malformed input at the
			// end of the stream is not reported as a clean end.
			if(!found && saved!=null) {
				throw saved;
			}
			return new Pair<>( r, Boolean.valueOf(found) );
		}catch( JsonParseException e) {
			String msg = "JSON parse error at position " + (consumedChars+e.getPosition()) + ":\n" + e.getMessage() +
					":\n\n" +
					// error context => display some chars before & after the error pos
					text.substring(
							Math.max(0, e.getPosition()-10),
							Math.min(text.length(), e.getPosition()+30) )
					+ "\n\n"
					+ "Only complete JSON documents can be parsed.\n"
					+ "Did you maybe copy individual fields rather than only documents?";

			throw new ExportException(  msg , e);
		}
	}

	@Override
	public void close() {
		if(stream!=null) {
			try {
				stream.close();
			}catch(Exception e) {
				throw new ExportException("Couldn't properly close input stream",e);
			}
		}
	}

	private String readChunk(final int size) throws ExportException {
		try {
			if( stream==null ) {
				stream = new BufferedReader( this.input.openStream(), size);
			}
			if( buffer==null || buffer.length<size ) {
				buffer = new char[ size ];
			}
			int nread = stream.read(buffer, 0, size);
			// End of stream comes back as an empty string, which the parse loop treats as no more
			// input.
			if( nread<=0 ) return "";
			return new String( buffer, 0, nread );
		}catch(IOException e) {
			throw new ExportException("Could not read from '"+this.input+"'\n"+e.getMessage());
		}
	}

	@Override
	public String getDisplayString() { return "JSON"; }
}
