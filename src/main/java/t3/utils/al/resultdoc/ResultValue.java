/*
 * A node of a result tree: it converts to Java and reports contained error kinds.
 */
package t3.utils.al.resultdoc;

interface ResultValue {

    Object toJava();

    boolean hasMapError();

    boolean hasListError();

}
