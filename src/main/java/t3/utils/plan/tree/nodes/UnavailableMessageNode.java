/*
 * A placeholder node that keeps its parent stage and renders, through toString, a fixed notice
 * that no plan is available.
 */
package t3.utils.plan.tree.nodes;

import t3.utils.plan.PlanStage;

/**
 * The message below a stage whose plan the server did not give.
 */
public class UnavailableMessageNode {

    private final PlanStage stage;

    public UnavailableMessageNode(PlanStage stage) {
        this.stage = stage;
    }

    public PlanStage getStage() {
        return stage;
    }

    @Override
    public String toString() {
        return "The query plan is not available";
    }
}
