/*
 * Stage whose name comes from the caller and that reads only nReturned and
 * executionTimeMillisEstimate, each set to -1 when missing, while keeping its own copy of the name
 * for getName.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentFields;

public abstract class StageSummary extends PlanStage {
	private final String name;
	
	protected StageSummary(PlanContext context, String name, Document detailDoc) {
		super(context, detailDoc);
		setName(name);
		setReturned(DocumentFields.getValue(detailDoc, List.of("nReturned"), Number.class, -1L).longValue());
		setExecutionTimeMillisEstimate(DocumentFields.getValue(detailDoc, List.of("executionTimeMillisEstimate"), Number.class, -1L).longValue());
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
