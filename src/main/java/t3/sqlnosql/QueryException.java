/*
 * Unchecked exception that carries no extra state, so callers need not declare it.
 */
package t3.sqlnosql;

public class QueryException extends RuntimeException{
}
