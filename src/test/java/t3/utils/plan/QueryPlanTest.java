/*
 * Checks how QueryPlan turns explain replies into a stage tree and into its indented text form.
 * Execution stats win over the winning plan and bring their counters. inputStages become sibling
 * children, and a shards reply gets a SHARD_MERGE root over each shard's plan. A reply without a
 * plan yields a "Not supported" node, and a stages array is chained so that the last entry is the
 * root.
 */
package t3.utils.plan;

import static org.junit.jupiter.api.Assertions.*;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class QueryPlanTest {

    /**
     * Normalises line endings so the expected strings can use "\n" on every platform.
     */
    private static String text(String json) {
        return QueryPlan.fromDocument(Document.parse(json), null).toText().replace(System.lineSeparator(), "\n");
    }

    @Test
    void explainRepliesRenderAsStageTrees() {
        assertEquals("FETCH (nReturned: 2, executionTimeMillisEstimate: 1 ms, docsExamined: 2)\n"
                        + "  IXSCAN (nReturned: 2, keysExamined: 3)\n",
                text("{queryPlanner: {namespace: 'shop.orders', winningPlan: {stage: 'FETCH'}},"
                        + " executionStats: {executionStages: {stage: 'FETCH', nReturned: 2, executionTimeMillisEstimate: 1,"
                        + " docsExamined: 2, inputStage: {stage: 'IXSCAN', nReturned: 2, keysExamined: 3}}}}"));
        // The nReturned given on the winning plan does not appear in the expected text; only the
        // executionStats counters are shown, as in the first case.
        assertEquals("OR\n  IXSCAN\n  COLLSCAN\n",
                text("{queryPlanner: {winningPlan: {stage: 'OR', nReturned: 5, inputStages: [{stage: 'IXSCAN'}, {stage: 'COLLSCAN'}]}}}"));
        assertEquals("SHARD_MERGE\n  COLLSCAN\n  IXSCAN\n",
                text("{shards: {s0: {queryPlanner: {winningPlan: {stage: 'COLLSCAN'}}}, s1: {queryPlanner: {winningPlan: {stage: 'IXSCAN'}}}}}"));
        assertTrue(text("{ok: 1}").startsWith("Not supported\n  This query plan cannot be shown"));
        // In a stages array, the second stage becomes the root, with the first as its only input
        // stage.
        QueryPlan plan = QueryPlan.fromDocument(Document.parse("{stages: [{stage: 'A'}, {stage: 'B'}]}"), null);
        assertEquals("B", plan.getRoot().getName());
        assertEquals("A", plan.getRoot().getInputStages().get(0).getName());
    }
}
