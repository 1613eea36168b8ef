/*
 * Counters and a message built up during one transfer; the fields are plain values with no
 * synchronization.
 */
package t3.utils.dataio.task;

public class TransferProgress {
    /**
     * Starts empty; a successful run may replace it with the exporter's warning.
     */
    private String message = "";
    private int documents = 0;
    private int read = 0;
    private int written = 0;

    public int getWritten() {
        return written;
    }

    public int getDocuments() {
        return documents;
    }

    public void addDocuments(int i) {
        documents += i;
    }

    public int getRead() {
        return read;
    }

    public void addWritten(int written) {
        this.written += written;
    }

    public void addRead(int read) {
        this.read += read;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
