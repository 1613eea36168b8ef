/*
 * Three constants; SharedFolder uses EDITOR when no role is set.
 */
package app.resource;

/**
 * The signed-in user's role in a shared folder; Gson reads it from the folder's "role".
 */
public enum FolderRole {
    ADMIN, EDITOR, VIEWER
}
