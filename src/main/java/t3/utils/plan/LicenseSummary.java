/*
 * Builds a synthetic SHARD_MERGE root whose inputs are parsed from each shard's document. Each
 * shard uses its execution stages when they are present and falls back to the planner's winning
 * plan otherwise.
 */
package t3.utils.plan;

import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * The plan of a sharded collection: one SHARD_MERGE stage whose inputs are the plans of the
 * shards, each read from its execution stages or else its winning plan.
 */
class LicenseSummary extends QueryPlan {

    LicenseSummary(Document planDoc, PlanContext context) {
        super(planDoc);
        PlanStage merge = PlanStage.parse(context, new Document("stage", "SHARD_MERGE"));
        for (Map.Entry<String, Object> shard : planDoc.get("shards", Document.class).entrySet()) {
            // Entries under "shards" that are not documents are ignored.
            if (!(shard.getValue() instanceof Document)) {
                continue;
            }
            Document shardDoc = (Document) shard.getValue();
            Document stages = shardDoc.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
            if (stages == null) {
                stages = shardDoc.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
            }
            // The shard's key is pushed as the namespace, so every stage parsed beneath it records
            // which shard it came from; the finally block pops it even when parsing throws, which
            // keeps the stack balanced.
            context.pushNamespace(shard.getKey());
            try {
                // A shard that lacks both documents parses to null, and addInputStage drops it.
                merge.addInputStage(PlanStage.parse(context, stages));
            } finally {
                context.popNamespace();
            }
        }
        setRoot(merge);
    }
}
