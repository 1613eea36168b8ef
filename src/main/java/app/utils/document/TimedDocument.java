/*
 * Wraps an existing document and records the moment of wrapping. It reuses the original's name, id
 * field name, documentRef, dirty flag and the very same children list, so a change to the children
 * through either object shows in both.
 */
package app.utils.document;

import java.util.Date;

public class TimedDocument extends Document2 {
    private final Date createdAt;

    public TimedDocument(Document2 other) {
        super(other.getName(), other.getIdFieldName());
        documentRef = other.documentRef;
        value = other.value;
        dirty = other.dirty;
        createdAt = new Date();
    }
    
    public Date getCreatedAt() {
        return createdAt;
    }
    
    public boolean isOlderThan(int millis) {
        Date thoughtCreatedAt = getCreatedAt();
        Date now = new Date();
        // The age is the number of milliseconds from creation to now; an age equal to millis
        // already counts as older.
        long interval = now.getTime() - thoughtCreatedAt.getTime();
        if (interval >= millis) {
            return true;
        }
        return false;
    }
}
