/*
 * One abstract method, so a lambda or a constructor reference can implement it.
 */
package app.resource;

/**
 * Builds the resource of a kind from its stored JSON text.
 */
@FunctionalInterface
public interface ResourceConstructor {
    Resource2 createResource(String json, ResourceMetadata metadata);
}
