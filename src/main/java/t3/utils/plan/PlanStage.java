package t3.utils.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * One stage of a query plan with the counters the server reported for it (-1 when absent) and
 * the stages that feed it.
 */
public abstract class PlanStage {

	private final PlanContext context;
	private final String namespace;
	private Document details;
	private String name;
	private long returned = -1;
	private long works = -1;
	private long advanced = -1;
	private long needTime = -1;
	private long needYield = -1;
	private long executionTimeMillisEstimate = -1;
	private long keysExamined = -1;
	private long docsExamined = -1;
	private final List<PlanStage> inputStages = new ArrayList<>();

	protected PlanStage(PlanContext context, Document detailDoc) {
		this.context = context;
		this.namespace = context.getNamespace();
		stripInputs(detailDoc);
	}

	/**
	 * A document with "stage" is a query stage; any other, such as {"$group": ...} of an
	 * aggregation, is named by its first key. Null gives an unsupported stage.
	 */
	public static PlanStage parse(PlanContext context, Document doc) {
		if (doc == null) {
			return new UnsupportedStage(context, new Document());
		}
		if (doc.containsKey("stage")) {
			return new ExecutionStage(context, doc);
		}
		return new PipelineStage(context, doc);
	}

	/**
	 * Keeps the stage's own fields, for showing them as JSON.
	 */
	protected void stripInputs(Document detailDoc) {
		this.details = detailDoc;
	}

	public Document getDetails() {
		return details;
	}

	public PlanContext getContext() {
		return context;
	}

	public String getNamespace() {
		return namespace;
	}

	public void addInputStage(PlanStage stage) {
		inputStages.add(stage);
	}

	public List<PlanStage> getInputStages() {
		return inputStages;
	}

	/**
	 * What is shown below this stage: its input stages.
	 */
	public List children() {
		return new ArrayList<>(inputStages);
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public long getReturned() {
		return returned;
	}

	protected void setReturned(long returned) {
		this.returned = returned;
	}

	public long getWorks() {
		return works;
	}

	protected void setWorks(long works) {
		this.works = works;
	}

	public long getAdvanced() {
		return advanced;
	}

	protected void setAdvanced(long advanced) {
		this.advanced = advanced;
	}

	public long getNeedTime() {
		return needTime;
	}

	protected void setNeedTime(long needTime) {
		this.needTime = needTime;
	}

	public long getNeedYield() {
		return needYield;
	}

	protected void setNeedYield(long needYield) {
		this.needYield = needYield;
	}

	public long getExecutionTimeMillisEstimate() {
		return executionTimeMillisEstimate;
	}

	protected void setExecutionTimeMillisEstimate(long executionTimeMillisEstimate) {
		this.executionTimeMillisEstimate = executionTimeMillisEstimate;
	}

	public long getKeysExamined() {
		return keysExamined;
	}

	protected void setKeysExamined(long keysExamined) {
		this.keysExamined = keysExamined;
	}

	public long getDocsExamined() {
		return docsExamined;
	}

	protected void setDocsExamined(long docsExamined) {
		this.docsExamined = docsExamined;
	}

	/**
	 * The name and the counters that are present, e.g. "COLLSCAN (nReturned 2, docsExamined 20)".
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		appendCounter(sb, "nReturned", returned);
		appendCounter(sb, "executionTimeMillisEstimate", executionTimeMillisEstimate);
		appendCounter(sb, "works", works);
		appendCounter(sb, "advanced", advanced);
		appendCounter(sb, "needTime", needTime);
		appendCounter(sb, "needYield", needYield);
		appendCounter(sb, "keysExamined", keysExamined);
		appendCounter(sb, "docsExamined", docsExamined);
		return sb.length() == 0 ? name : name + " (" + sb + ")";
	}

	private static void appendCounter(StringBuilder sb, String label, long value) {
		if (value >= 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(label).append(' ').append(value);
		}
	}

	@Override
	public String toString() {
		return describe();
	}
}
