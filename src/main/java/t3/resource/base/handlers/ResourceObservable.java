package t3.resource.base.handlers;

/**
 * The view that a resource handler keeps up to date.
 */
public interface ResourceObservable {
}
