/*
 * ResourceHandler for SQL connections that adds nothing to the base: use the container constructor
 * for a new resource and the id constructor for a stored one.
 */
package t3.resource.base.handlers;

import app.resource.ShareableResourceContainer;

/**
 * The handler of a shared SQL connection.
 */
public class SqlConnectionHandler extends ResourceHandler {

    public SqlConnectionHandler(ShareableResourceContainer resource, ResourceObservable observable) {
        super(resource, observable);
    }

    public SqlConnectionHandler(String resourceId, ResourceObservable observable) {
        super(resourceId, observable);
    }
}
