/*
 * A three-argument callback that receives a stopped batch's progress, the failing item and the
 * error in one call, so a lambda can handle all three.
 */
package t3.utils;

/**
 * The outcome of a batch that stopped at a failure: what was done, the item that failed and the
 * error.
 */
@FunctionalInterface
public interface OutcomeConsumer<A, B, C> {

    void accept(A done, B failed, C error);
}
