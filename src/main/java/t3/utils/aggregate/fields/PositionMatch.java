package t3.utils.aggregate.fields;

/**
 * How a field lookup chooses its match relative to a position.
 */
public enum PositionMatch {
    /** Match the closest field to the left of the position */
    ClosestToTheLeft,

    /** Match strictly at the position */
    ExactPosition
}
