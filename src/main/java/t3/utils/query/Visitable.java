/*
 * Lets an object hand itself to a QueryVisitor through accept.
 */
package t3.utils.query;

public interface Visitable {
    void accept(final QueryVisitor visitor);
}
