/*
 * A single-constant enum that callers pass to MongoTools.bundled when they pick the bundled tool.
 */
package t3.utils.mongotools;

/**
 * How the bundled tools are looked up; this build has one way.
 */
public enum LicenseAction {
    DEFAULT
}
