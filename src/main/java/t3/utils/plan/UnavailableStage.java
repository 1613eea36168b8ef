/*
 * Stage named "Unavailable" whose children consist of just one message node that refers back to
 * this stage; each call builds a new node.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.tree.nodes.UnavailableMessageNode;

public class UnavailableStage extends PlanStage
{

    public UnavailableStage(PlanContext context, Document doc)
    {
        super(context, doc);
        setName("Unavailable");
    }

    @Override
    public List children()
    {
        return List.of(new UnavailableMessageNode(this));
    }

}
