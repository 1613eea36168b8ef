/*
 * An immutable holder of one aggregation stage's operator name, enabled flag and JSON body, stored
 * as given without checks, so the strings may be null.
 */
package t3.dataman.gui.aggregate.stages;

/**
 * One stage of an aggregation pipeline: its operator ("$group"), whether it is enabled, and its
 * body as shell JSON.
 */
public class PipelineStageNode {
	private final String stageName;
	private final boolean enabled;
	private final String stageJson;

	public PipelineStageNode(String stageName, boolean enabled, String stageJson) {
		this.stageName = stageName;
		this.enabled = enabled;
		this.stageJson = stageJson;
	}

	public String getStageName() {
		return stageName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getStageJson() {
		return stageJson;
	}
}
