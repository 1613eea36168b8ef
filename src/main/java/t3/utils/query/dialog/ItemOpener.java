/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package t3.utils.query.dialog;

/**
 * Something that a double click opens.
 */
interface ItemOpener {
	void open();
}
