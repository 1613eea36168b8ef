/*
 * A tree placeholder tied to the stage it sits under; its toString gives the label that a tree
 * viewer shows in place of a plan it cannot show.
 */
package t3.utils.plan.tree.nodes;

import t3.utils.plan.PlanStage;

/**
 * The message below a plan whose shape is not recognised.
 */
public class NotSupportedMessageNode {

    private final PlanStage stage;

    public NotSupportedMessageNode(PlanStage stage) {
        this.stage = stage;
    }

    public PlanStage getStage() {
        return stage;
    }

    @Override
    public String toString() {
        return "This query plan cannot be shown; see the JSON of the explain result";
    }
}
