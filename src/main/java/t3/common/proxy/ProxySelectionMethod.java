/*
 * ProxySettings.toMap stores these by constant name and reads them back with valueOf, so renaming
 * a constant makes saved settings fail to load.
 */
package t3.common.proxy;

public enum ProxySelectionMethod {
    NO_PROXY,
    SYSTEM,
}
