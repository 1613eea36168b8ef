/*
 * Tags where a role came from; Role chooses its icon from this.
 */
package t3.utils.access;

/**
 * different "kinds" of roles, to differentiate between roles created by the user or built-in to mongodb
 */
public enum RoleKind
{
    BUILTIN,
    USER,
    UNKNOWN
}
