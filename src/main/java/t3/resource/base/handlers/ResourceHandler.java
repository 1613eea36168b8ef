/*
 * Base of the per-type handlers. Each one holds either a resource container or a resource id,
 * along with the observable it updates.
 */
package t3.resource.base.handlers;

import app.resource.ShareableResourceContainer;

/**
 * Keeps a view of one resource in step with it: the resource itself (while it is new) or its id
 * (once it is stored).
 */
public abstract class ResourceHandler {
    protected final ShareableResourceContainer resource;
    protected final String resourceId;
    protected final ResourceObservable observable;

    protected ResourceHandler(ShareableResourceContainer resource, ResourceObservable observable) {
        this.resource = resource;
        // Each constructor sets one of resource and resourceId and leaves the other null, so
        // subclasses can tell from the null field which case they hold.
        this.resourceId = null;
        this.observable = observable;
    }

    protected ResourceHandler(String resourceId, ResourceObservable observable) {
        this.resource = null;
        this.resourceId = resourceId;
        this.observable = observable;
    }
}
