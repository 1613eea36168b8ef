/*
 * Describes an export target as a type string and a location, and folder makes the FOLDER kind.
 * toMap and fromMap convert it to and from a map with the keys type and location, while equality
 * and hashing use both fields.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Where an export writes: a container of a type (a folder of the file system) at a location.
 */
public class ExportContainer {
    public static final String FOLDER = "FOLDER";

    private final String type;
    private final String location;

    public ExportContainer(String type, String location) {
        this.type = type;
        this.location = location;
    }

    public static ExportContainer folder(String path) {
        return new ExportContainer(FOLDER, path);
    }

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", type);
        map.put("location", location);
        return map;
    }

    public static ExportContainer fromMap(Map map) {
        // Missing keys give null fields; a value that is not a String fails the cast with
        // ClassCastException.
        return new ExportContainer((String) map.get("type"), (String) map.get("location"));
    }

    @Override
    public boolean equals(Object o) {
        // Null-safe on both fields, so two containers with the same type and a null location are
        // equal.
        return o instanceof ExportContainer && Objects.equals(type, ((ExportContainer) o).type)
                && Objects.equals(location, ((ExportContainer) o).location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, location);
    }

    /** The location, as a target is shown. */
    @Override
    public String toString() {
        return location;
    }
}
