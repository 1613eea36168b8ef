/*
 * Carries mutable parse state down through the recursive parsing of PlanStage objects. A context
 * is built either for a live connection or for a stored detail document, never both, and the
 * unused field is null. Callers must pair pushNamespace with popNamespace, and beginExecutionStats
 * with endExecutionStats.
 */
package t3.utils.plan;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bson.Document;

import t3.utils.connman.ConnectionContext;

/**
 * State shared while one explain reply is parsed: the server it came from (or the detail document
 * it was taken from), the namespaces entered, and whether execution statistics are read.
 */
public class PlanContext {

    private final Document planDoc;
    private final ConnectionContext connection;
    private final Document detailDoc;
    /**
     * The innermost namespace is at the head, so nested pushes shadow outer ones; for example,
     * push "a" then push "b" gives "b" until it is popped.
     */
    private final Deque<String> namespaces = new ArrayDeque<>();
    /**
     * A depth counter rather than a flag, so nested begin and end pairs keep isVerbose correct
     * until the outermost end.
     */
    private int executionStatsDepth = 0;

    public PlanContext(Document planDoc, ConnectionContext connection) {
        this.planDoc = planDoc;
        this.connection = connection;
        this.detailDoc = null;
    }

    public PlanContext(Document planDoc, Document detailDoc) {
        this.planDoc = planDoc;
        this.connection = null;
        this.detailDoc = detailDoc;
    }

    public ConnectionContext getConnection() {
        return connection;
    }

    public Document getDetailDocument() {
        return detailDoc;
    }

    public void beginExecutionStats() {
        executionStatsDepth++;
    }

    public void endExecutionStats() {
        executionStatsDepth--;
    }

    public void pushNamespace(String namespace) {
        namespaces.push(namespace);
    }

    public void popNamespace() {
        // Popping when nothing was pushed throws NoSuchElementException from ArrayDeque.
        namespaces.pop();
    }

    /**
     * The innermost namespace entered, or null.
     */
    public String getNamespace() {
        return namespaces.peek();
    }

    /**
     * True when the reply carries execution statistics, or while they are read.
     */
    public boolean isVerbose() {
        // Either condition is enough: the reply's own executionStats key, or an open begin/end
        // section.
        return executionStatsDepth > 0 || planDoc.containsKey("executionStats");
    }
}
