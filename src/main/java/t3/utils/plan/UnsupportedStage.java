/*
 * Stage named "Not supported" whose children consist of just one message node that refers back to
 * this stage; each call builds a new node.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.tree.nodes.NotSupportedMessageNode;

public class UnsupportedStage extends PlanStage
{
    public UnsupportedStage(PlanContext context, Document doc)
    {
        super(context, doc);
        setName("Not supported");
    }

    @Override
    public List children()
    {
        return List.of(new NotSupportedMessageNode(this));
    }
}
