/*
 * Parses an explain result document into a tree of PlanStage objects and can render that tree as
 * text. Both factory methods feed build, which checks marker fields in a fixed order and lets the
 * subclass for the first match set the root from its constructor. The verbose flag is copied from
 * the context after construction.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionContext;
import t3.utils.explain.ui.PlanViewer;
import t3.utils.explain.ui.TextWidget;
import t3.utils.format.json.text.JsonFormatter;

public class QueryPlan {
	private final Document document;
	private PlanStage root;
	private boolean verbose;
	
	public static QueryPlan fromConnection(Document planDoc, ConnectionContext context) {
		return build(planDoc, new PlanContext(planDoc, context));
	}
	
	public static QueryPlan fromDocument(Document planDoc, Document detailDoc) {
		return build(planDoc, new PlanContext(planDoc, detailDoc));
	}
	
	private static QueryPlan build(Document planDoc, PlanContext context) {
		String str = new JsonFormatter().format(planDoc).text;
		Logger.debug(String.format("parsing query plan:%n%s", str));
		
		QueryPlan plan;
		// The order matters: a document with executionStats.executionStages is treated as an
		// execution-stats plan even if it also has stages, shards or a winning plan, and one
		// matching none of the checks falls to FallbackQueryPlan.
		if (planDoc.getEmbedded(List.of("executionStats", "executionStages"), Document.class) != null) {
			plan = new ExecutionStatsPlan(planDoc, context);
		} else if (planDoc.getEmbedded(List.of("stages"), List.class) != null) {
			plan = new StagesQueryPlan(planDoc, context);
		} else if (planDoc.getEmbedded(List.of("shards"), Document.class) != null) {
			plan = new LicenseSummary(planDoc, context);
		} else if (planDoc.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class) != null) {
			plan = new WinningPlanQueryPlan(planDoc, context);
		} else if (planDoc.getEmbedded(List.of("unavailableQueryPlan"), Boolean.class) != null) {
			plan = new UnavailableQueryPlan(planDoc, context);
		} else {
			plan = new FallbackQueryPlan(planDoc, context);
		}
		
		plan.verbose = context.isVerbose();
		// The text rendering is built on every call, not only when debug logging is on.
		Logger.debug("\n"
				+plan.toText());
		
		return plan;
	}
	
	protected QueryPlan(Document planDoc) {
		this.document = planDoc;
	}
	
	public Document getDocument() {
		return document;
	}
	
	protected void setRoot(PlanStage root) {
		this.root = root;
	}
	
	/**
	 * The plan document as indented JSON, for logs.
	 */
	public String toPrettyString() {
		return document == null ? "null" : document.toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build());
	}

	public PlanStage getRoot() {
		return root;
	}
	
	public boolean isVerbose() {
		return verbose;
	}
	
	// the last stage becomes the root, each stage takes the one before it as input
	static PlanStage buildStages(List<Document> stageDocuments,
			PlanContext context, PlanStage finalStage) {
		// Walking from the end of the list, [a, b, c] gives root c with input b, whose input is a,
		// and finalStage, when given, becomes the input of a; an empty list returns finalStage
		// itself.
		PlanStage first = null, previous = null, stage = null;
		
		for (int i = stageDocuments.size() - 1; i >= 0; i--) {
			stage = PlanStage.parse(context, stageDocuments.get(i));
			
			if (previous == null) {
				first = stage;
			} else {
				previous.addInputStage(stage);
			}
			
			previous = stage;
		}
		
		if (stage == null) {
			return finalStage;
		} else if (finalStage != null) {
			stage.addInputStage(finalStage);
		}
		
		return first;
	}
	
	public String toText() {
		PlanViewer viewer = new PlanViewer();
		viewer.setPlan(this);
		return ((TextWidget)viewer.getWidget()).getText();
	}
}
