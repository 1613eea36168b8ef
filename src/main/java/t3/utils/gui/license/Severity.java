/*
 * Levels of a card notice; the panel maps each one to an icon.
 */
package t3.utils.gui.license;

enum Severity {
    INFO, WARNING, ERROR
}
