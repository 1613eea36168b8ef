/*
 * Holds one decrypted index entry and converts a value list to and from a JSON array of strings,
 * through one shared Gson instance.
 */
package t3.capture.db.model.entry;

import java.time.LocalDateTime;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.capture.core.NanoTime;
import t3.capture.change.Change;

/**
 * An index entry of a capture: the change it belongs to and its values.
 */
public final class Entry {
    /**
     * A single instance serves every call; Gson instances can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    private final Change change;
    private final NanoTime timestamp;
    private final LocalDateTime createdAt;
    private final List values;

    public Entry(Change change, NanoTime timestamp, LocalDateTime createdAt, List values) {
        this.change = change;
        this.timestamp = timestamp;
        this.createdAt = createdAt;
        this.values = values;
    }

    public Change getChange() {
        return change;
    }

    public NanoTime getTimestamp() {
        return timestamp;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public List getValues() {
        return values;
    }

    /** The values as a JSON array of strings. */
    public static String serializeValues(List values) {
        // Each value goes through String.valueOf first, so types are lost: [1, true, null] becomes
        // ["1","true","null"]. A null list throws NullPointerException.
        return GSON.toJson(values.stream().map(String::valueOf).toList());
    }

    public static List parseValues(String text) {
        // Always yields strings, so a list written by serializeValues comes back as the text it
        // wrote, not as the original values.
        return GSON.fromJson(text, new TypeToken<List<String>>() { }.getType());
    }
}
