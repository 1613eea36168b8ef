/*
 * Builds the multi-line detail text for a selected plan node, which NodeSelectionListener passes
 * to the widget's select call. A stage gives a header line and optional further lines; any other
 * item is shown through String.valueOf.
 */
package t3.utils.explain.ui.node;

import org.bson.Document;

import t3.utils.explain.ui.PlanNode;
import t3.utils.plan.PlanStage;

/**
 * The details of one plan node: its stage, the counters that the reply has, its index and its
 * filter, a line each; a message node shows its message.
 */
public class NodeDetailView extends NodePart {

    public NodeDetailView(PlanNode node) {
        super(node);
    }

    public String getText() {
        if (!(getNode().getItem() instanceof PlanStage)) {
            // String.valueOf also covers a null item, which shows as the text null.
            return String.valueOf(getNode().getItem());
        }
        PlanStage stage = (PlanStage) getNode().getItem();
        StringBuilder text = new StringBuilder("Stage: " + stage.getName());
        // Each counter goes through line, which drops negative values, so absent counters leave no
        // line: an IXSCAN with 2 returned, time -1, works -1, 2 keys and docs -1 gives only the
        // Stage, Returned and Keys examined lines.
        line(text, "Returned", stage.getReturned());
        line(text, "Time (ms)", stage.getExecutionTimeMillisEstimate());
        line(text, "Works", stage.getWorks());
        line(text, "Keys examined", stage.getKeysExamined());
        line(text, "Docs examined", stage.getDocsExamined());
        Document details = stage.getDetails();
        if (details.get("indexName") != null) {
            text.append("\nIndex: ").append(details.get("indexName"));
        }
        // The filter line needs the filter to be a nested Document, which is rendered as JSON; a
        // filter of any other type is left out.
        if (details.get("filter") instanceof Document) {
            text.append("\nFilter: ").append(details.get("filter", Document.class).toJson());
        }
        return text.toString();
    }

    private static void line(StringBuilder text, String name, long value) {
        if (value >= 0) {
            text.append("\n").append(name).append(": ").append(value);
        }
    }
}
