/*
 * ResourceHandler for saved queries that adds nothing to the base: use the container constructor
 * for a new resource and the id constructor for a stored one.
 */
package t3.resource.base.handlers;

import app.resource.ShareableResourceContainer;

/**
 * The handler of a shared saved query.
 */
public class BookmarkHandler extends ResourceHandler {

    public BookmarkHandler(ShareableResourceContainer resource, ResourceObservable observable) {
        super(resource, observable);
    }

    public BookmarkHandler(String resourceId, ResourceObservable observable) {
        super(resourceId, observable);
    }
}
