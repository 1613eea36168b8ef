/*
 * Always throws UnsupportedOperationException naming the metadata's resource, so callers must
 * handle that exception when opening a shared task.
 */
package t3.tasks;

import app.resource.Resource2;
import app.resource.ResourceMetadata;

/**
 * Builds a shared task from the JSON a team-shared folder holds. This build has no resource class
 * for a shared task, so one cannot be built.
 */
public final class TaskResourceFactory {

    private TaskResourceFactory() {
    }

    public static Resource2 createResource(String json, ResourceMetadata metadata) {
        // metadata must be non-null, since its name is read to build the message.
        throw new UnsupportedOperationException("A shared task cannot be opened in this build: " + metadata.getName());
    }
}
