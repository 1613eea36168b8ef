package t3.utils.preferences;

/**
 * The user's application preferences, one instance per process.
 */
public class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private t3.utils.bson.uuid.UuidRepresentation uuidRepresentation = t3.utils.bson.uuid.UuidRepresentation.JUUID;

    /**
     * How legacy UUIDs (binary subtype 3) are read and shown; Java's byte order unless changed.
     */
    public t3.utils.bson.uuid.UuidRepresentation getUuidRepresentation() {
        return uuidRepresentation;
    }

    public void setUuidRepresentation(t3.utils.bson.uuid.UuidRepresentation uuidRepresentation) {
        this.uuidRepresentation = uuidRepresentation;
    }
}
