/*
 * Offers one factory method for shared connections, and every call throws
 * UnsupportedOperationException naming the resource, whatever the JSON. Callers must be ready for
 * that exception.
 */
package t3.utils.connman;

import app.resource.Resource2;
import app.resource.ResourceMetadata;

/**
 * Builds a shared connection from the JSON a team-shared folder holds. This build has no resource class
 * for a shared connection, so one cannot be built.
 */
public final class ConnectionResourceFactory {

    private ConnectionResourceFactory() {
    }

    public static Resource2 createResource(String json, ResourceMetadata metadata) {
        throw new UnsupportedOperationException("A shared connection cannot be opened in this build: " + metadata.getName());
    }
}
