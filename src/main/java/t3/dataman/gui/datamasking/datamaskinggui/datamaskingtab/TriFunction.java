package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * This interface defines a function that takes three arguments.
 * 
 * @param <T> first argument type
 * @param <U> second argument type
 * @param <V> third argument type
 */
interface TriFunction<T, U, V> {

    /**
     * Calculates a result from the three arguments
     *
     * @param t the first argument
     * @param u the second argument
     * @param v the third argument
     * @return the result of the function
     */
    Object apply(T t, U u, V v);

}
