/*
 * Base for plan stages read from a stage document: the constructor copies the stage name and its
 * counters, using "Unknown" and -1 for absent fields, then parses nested stages as inputs. A
 * single inputStage takes precedence, and inputStages is read only when it is absent. stripInputs
 * removes both input fields from a copy before passing it up, leaving the caller's document
 * unchanged.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentFields;

public abstract class StageNode extends PlanStage  {

	protected StageNode(PlanContext context, Document detailDoc) {
		super(context, detailDoc);
		
		setName(DocumentFields.getValue(detailDoc, List.of("stage"), String.class, "Unknown"));
		// A value of -1 marks a counter the document lacks; any Number type is accepted and
		// narrowed with longValue, so a fractional value is truncated.
		setReturned(DocumentFields.getValue(detailDoc, List.of("nReturned"), Number.class, -1L).longValue());
		setWorks(DocumentFields.getValue(detailDoc, List.of("works"), Number.class, -1L).longValue());
		setAdvanced(DocumentFields.getValue(detailDoc, List.of("advanced"), Number.class, -1L).longValue());
		setNeedTime(DocumentFields.getValue(detailDoc, List.of("needTime"), Number.class, -1L).longValue());
		setNeedYield(DocumentFields.getValue(detailDoc, List.of("needYield"), Number.class, -1L).longValue());
		setExecutionTimeMillisEstimate(DocumentFields.getValue(detailDoc, List.of("executionTimeMillisEstimate"), Number.class, -1L).longValue());
		
		setKeysExamined(DocumentFields.getValue(detailDoc, List.of("keysExamined"), Number.class, -1L).longValue());
		setDocsExamined(DocumentFields.getValue(detailDoc, List.of("docsExamined"), Number.class, -1L).longValue());
		
		Document inputStage = detailDoc.get("inputStage", Document.class);
		if (inputStage != null)
			addInputStage(PlanStage.parse(context, inputStage));
		else {
			List<Document> inputStages = detailDoc.getList("inputStages", Document.class);
			if (inputStages != null) {
				for (Document input : inputStages)
					addInputStage(PlanStage.parse(context, input));
			}
		}
	}

	@Override
	protected void stripInputs(Document detailDoc) {
		detailDoc = new Document(detailDoc);
		detailDoc.remove("inputStage");
		detailDoc.remove("inputStages");
		super.stripInputs(detailDoc);
	}
}
