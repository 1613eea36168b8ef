/*
 * ResourceHandler for MongoDB connections that adds nothing to the base: use the container
 * constructor for a new resource and the id constructor for a stored one.
 */
package t3.resource.base.handlers;

import app.resource.ShareableResourceContainer;

/**
 * The handler of a shared MongoDB connection.
 */
public class MongoConnectionHandler extends ResourceHandler {

    public MongoConnectionHandler(ShareableResourceContainer resource, ResourceObservable observable) {
        super(resource, observable);
    }

    public MongoConnectionHandler(String resourceId, ResourceObservable observable) {
        super(resourceId, observable);
    }
}
