package t3.utils.plan;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bson.Document;

import t3.utils.connman.ConnectionContext;

/**
 * What the stages of one plan are parsed with: the whole explain document, the server it came
 * from (or a detail document instead), whether execution statistics are being read, and the
 * namespace of the part being parsed.
 */
public class PlanContext {

	private final Document planDoc;
	private final ConnectionContext serverInfo;
	private final Document detailDoc;
	private final Deque<String> namespaces = new ArrayDeque<>();
	private int executionStats = 0;

	public PlanContext(Document planDoc, ConnectionContext serverInfo) {
		this.planDoc = planDoc;
		this.serverInfo = serverInfo;
		this.detailDoc = null;
	}

	public PlanContext(Document planDoc, Document detailDoc) {
		this.planDoc = planDoc;
		this.serverInfo = null;
		this.detailDoc = detailDoc;
	}

	public Document getPlanDocument() {
		return planDoc;
	}

	public ConnectionContext getServerInfo() {
		return serverInfo;
	}

	public Document getDetailDocument() {
		return detailDoc;
	}

	public void beginExecutionStats() {
		executionStats++;
	}

	public void endExecutionStats() {
		executionStats--;
	}

	public boolean isExecutionStats() {
		return executionStats > 0;
	}

	public void pushNamespace(String namespace) {
		namespaces.push(namespace);
	}

	public void popNamespace() {
		namespaces.pop();
	}

	/**
	 * The innermost namespace pushed, or null.
	 */
	public String getNamespace() {
		return namespaces.peek();
	}

	/**
	 * A plan with execution statistics is verbose.
	 */
	public boolean isVerbose() {
		return isExecutionStats() || planDoc.containsKey("executionStats");
	}
}
