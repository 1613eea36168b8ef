/*
 * Checks that text pulled chunk by chunk from a subclass through readNextChunk forms a sequence of
 * complete JSON root documents, and counts each one parsed. validate parses from the start of a
 * growing buffer and drops consumed text. When a document runs past the chunk end, it fetches more
 * input. A parse failure becomes a readable message stored for getError, and the exception is then
 * rethrown. Cancellation runs through an AtomicBoolean that setCancelFlag may replace.
 */
package t3.utils.doctransfer;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.utils.dataio.json.parser.JsonDocumentParser;
import app.utils.document.Document2;
import t3.utils.json.JsonParseException;

public abstract class JsonValidator {

    private final JsonDocumentParser parser = new JsonDocumentParser();
    public long lastPosition = 0;
    public long bufferOffset = 0;

    public int getDocumentCount() {
        return documentCount;
    }

    protected abstract String readNextChunk();

    /**
     * Incremented once per parsed document and never reset here, so repeated validate calls on one
     * instance add up.
     */
    private int documentCount = 0;
    private Exception error = null;
    private AtomicBoolean cancelFlag = new AtomicBoolean(false);

    public boolean isCancelled() {
        return cancelFlag.get();
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public Exception getError() {
        return error;
    }

    public abstract boolean hasMore();

    public void validate() throws JsonParseException {

        // Clearing the flag first keeps an earlier cancellation from stopping this run; it clears
        // whatever shared flag setCancelFlag supplied.
        cancelFlag.set(false);

        int offset = 0;
        String buffer = "";
        // Position of the previous parse failure; a second failure at the same spot, after more
        // data was appended, is final.
        int lastErrorPosition = -1;

        // Characters consumed before the current buffer's start, added to parser positions to give
        // absolute offsets.
        long totalPosition = 0;
        lastPosition = 0;
        try {

            buffer = readNextChunk();

            JsonParseException ex = null;

            for (; ; ) {

                Document2 r = null;

                while (offset < buffer.length()) {

                    // A cancel or interrupt is checked before r is set in this pass, so r is still
                    // null and the outer loop returns instead of counting a document.
                    if (Thread.currentThread().isInterrupted() ||
                            cancelFlag.get()) {
                        cancelFlag.set(true);
                        break;
                    }

                    r = new Document2();
                    int read;
                    try {
                        read = (Integer) parser.parse(buffer, offset, true).getFirst();
                        lastErrorPosition = -1;
                        ex = null;
                    } catch (JsonParseException e) {
                        if (e.getPosition() == lastErrorPosition) {
                            // failed again at the same position after reading more data
                            throw e;
                        }
                        // the error may be caused by the buffer boundary, so try again with more data
                        ex = e;
                        Logger.debug("let's try parsing one more time with a larger buffer");
                        read = -1;
                        lastErrorPosition = e.getPosition();
                    }

                    if (read != -1) {
                        // Example: for a 10-character buffer where parse reports 4, the last 6
                        // characters are kept and 4 is added to totalPosition. A report of 10 or
                        // more means the buffer is used up, so its whole length is added and a
                        // fresh chunk replaces it.
                        if (read >= buffer.length()) {
                            // reached end of the current buffer
                            // let's load more data and start over
                            totalPosition += buffer.length();
                            buffer = readNextChunk();
                        } else {
                            totalPosition += read;
                            // end of a root object, let's move to the next one
                            buffer = buffer.substring(read);
                        }
                        offset = 0;
                        lastPosition = totalPosition;
                        break;
                    }

                    // Reaching here means the parse failed; r is nulled so that running out of
                    // input ends the outer loop, where the pending error is thrown.
                    r = null;

                    String newBuffer = readNextChunk();

                    if (Strings.isNullOrEmpty(newBuffer)) {
                        break;
                    }

                    buffer += newBuffer;
                }

                if (r == null) {
                    if (ex != null) {
                        throw ex;
                    }
                    return;
                }

                documentCount++;
            }

        } catch (JsonParseException ex) {
            // Example: with 2,000 characters consumed earlier and an error at buffer position 35,
            // the message reports position 2,035 and quotes buffer characters 25 to 44.
            String err = "JSON parse error at position " + (totalPosition + ex.getPosition()) + ":\n";
            err += ex.getMessage() + ":\n\n";

            buffer = buffer.substring(Math.max(0, ex.getPosition() - 10), Math.min(buffer.length(), ex.getPosition() + 10));
            err += buffer + "\n";

            err += "\nOnly complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
            Logger.debug("JsonValidator: validate finished");
            error = new Exception(err, ex);
            throw ex;
        } catch (Exception e) {
            Logger.error(e, "Couldn't import documents:\n" + e.getMessage());
        }
        Logger.debug("JsonValidator: validate finished");
    }
}
