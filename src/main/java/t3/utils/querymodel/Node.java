package t3.utils.querymodel;

/**
 * A node of a query model's document: a column, a group of fields or a join.
 */
public abstract class Node {
}
