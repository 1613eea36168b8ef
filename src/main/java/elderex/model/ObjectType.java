/*
 * Tells whether a change event concerns a folder or a resource.
 */
package elderex.model;

/**
 * The kind of Team Sharing object that a change event is about.
 */
public enum ObjectType {
    FOLDER,
    RESOURCE
}
