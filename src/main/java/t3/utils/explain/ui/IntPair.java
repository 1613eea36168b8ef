package t3.utils.explain.ui;

import java.util.Objects;

/**
 * a pair of integers
 *
 */
public class IntPair {
    /**
     * the first value
     */
    public final int first;
    
    /**
     * the second value
     */
    public final int second;

    /**
     * @param first the first value
     * @param second the second value
     */    
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain IntPair.
        if (o == null || getClass() != o.getClass()) return false;
        IntPair intPair = (IntPair) o;
        return this.first == intPair.first && this.second == intPair.second;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Built from the same two fields as equals, keeping the two consistent.
        return Objects.hash(this.first, this.second);
    }
}
