/*
 * Pairs an untyped encoder function with a matching untyped decoder function.
 */
package t3.utils.query;

import java.util.function.Function;

public interface Codec {
        Function getEncoder();

        Function getDecoder();
}
