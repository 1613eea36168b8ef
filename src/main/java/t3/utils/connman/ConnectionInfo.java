package t3.utils.connman;

/**
 * One saved connection: a name and a MongoDB URI.
 */
public class ConnectionInfo {

    private final java.util.UUID id = java.util.UUID.randomUUID();

    public java.util.UUID getId() {
        return id;
    }

    /**
     * The label of a namespace: the collection, then its database as a qualifier.
     */
    public static org.eclipse.jface.viewers.StyledString toStyledString(ConnectionInfo connection, String database, String collection) {
        org.eclipse.jface.viewers.StyledString text = new org.eclipse.jface.viewers.StyledString(String.valueOf(collection));
        text.append(" (" + database + ")", org.eclipse.jface.viewers.StyledString.QUALIFIER_STYLER);
        return text;
    }

    private com.mongodb.client.MongoClient mongoClient;

    public com.mongodb.client.MongoDatabase getDatabase(String name) {
        return mongoClient.getDatabase(name);
    }
}
