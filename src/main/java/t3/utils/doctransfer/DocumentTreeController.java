/*
 * Holds a document count fixed at construction; the JSON validation hands one to its listener's
 * onFinish once a file's text has been read to the end without being cancelled.
 */
package t3.utils.doctransfer;

/**
 * Result of a finished JSON validation: how many documents the text holds.
 */
public class DocumentTreeController {

    private final int documents;

    public DocumentTreeController(int documents) {
        this.documents = documents;
    }

    public int getDocuments() {
        return documents;
    }
}
