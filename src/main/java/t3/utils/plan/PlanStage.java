/*
 * Base for the nodes of a parsed query-plan tree. parse picks the concrete type from the stage
 * document, and the constructor records the namespace that is current in the PlanContext, so in
 * sharded plans each stage is tagged with its shard. Counters start at -1 and are filled through
 * setters, and input stages are added by the caller after construction. children is what a tree
 * view displays, and subclasses can override it.
 */
package t3.utils.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * One stage of a query plan with its counters (-1 when the reply has none) and input stages.
 */
public abstract class PlanStage {

    /**
     * Captured once, at construction; later pushes or pops on the context do not change it.
     */
    private final String namespace;
    private Document details;
    private String name;
    /**
     * -1 marks a counter as absent, so a real 0 from the server stays distinguishable; the same
     * holds for every counter below.
     */
    private long returned = -1;
    private long works = -1;
    private long advanced = -1;
    private long needTime = -1;
    private long needYield = -1;
    private long executionTimeMillisEstimate = -1;
    private long keysExamined = -1;
    private long docsExamined = -1;
    /**
     * This final list is handed out directly by getInputStages and children, so callers see any
     * stages added later.
     */
    private final List<PlanStage> inputStages = new ArrayList<>();

    protected PlanStage(PlanContext context, Document doc) {
        this.namespace = context.getNamespace();
        // stripInputs runs from the constructor, so a subclass override executes before that
        // subclass's own fields are initialised.
        stripInputs(doc);
    }

    /**
     * A stage document with a "stage" name becomes a stage with counters; anything else is shown
     * as not supported. A missing document gives null.
     */
    public static PlanStage parse(PlanContext context, Document doc) {
        if (doc == null) {
            return null;
        }
        // instanceof also rejects a missing stage field or one that is not a string, such as a
        // number, and sends it to UnsupportedStage.
        if (doc.get("stage") instanceof String) {
            return new ExecutionStage(context, doc);
        }
        return new UnsupportedStage(context, doc);
    }

    /**
     * Keeps the stage's own fields; subclasses remove the nested stages first.
     */
    protected void stripInputs(Document doc) {
        // The document is stored as the reference that was passed in, so later changes to it show
        // through getDetails.
        this.details = doc;
    }

    public Document getDetails() {
        return details;
    }

    public String getNamespace() {
        return namespace;
    }

    public void addInputStage(PlanStage stage) {
        // Null inputs, such as parse's result for a missing document, are dropped silently, so
        // callers need not check.
        if (stage != null) {
            inputStages.add(stage);
        }
    }

    public List<PlanStage> getInputStages() {
        return inputStages;
    }

    /**
     * What a plan tree shows below this stage: its inputs, or a message node.
     */
    public List children() {
        // A raw List lets subclasses return message nodes instead of stages.
        return inputStages;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getReturned() {
        return returned;
    }

    public void setReturned(long returned) {
        this.returned = returned;
    }

    public long getWorks() {
        return works;
    }

    public void setWorks(long works) {
        this.works = works;
    }

    public long getAdvanced() {
        return advanced;
    }

    public void setAdvanced(long advanced) {
        this.advanced = advanced;
    }

    public long getNeedTime() {
        return needTime;
    }

    public void setNeedTime(long needTime) {
        this.needTime = needTime;
    }

    public long getNeedYield() {
        return needYield;
    }

    public void setNeedYield(long needYield) {
        this.needYield = needYield;
    }

    public long getExecutionTimeMillisEstimate() {
        return executionTimeMillisEstimate;
    }

    public void setExecutionTimeMillisEstimate(long executionTimeMillisEstimate) {
        this.executionTimeMillisEstimate = executionTimeMillisEstimate;
    }

    public long getKeysExamined() {
        return keysExamined;
    }

    public void setKeysExamined(long keysExamined) {
        this.keysExamined = keysExamined;
    }

    public long getDocsExamined() {
        return docsExamined;
    }

    public void setDocsExamined(long docsExamined) {
        this.docsExamined = docsExamined;
    }
}
