/*
 * Identity token of one query run that carries its namespace. It keeps Object's equals and
 * hashCode, so QueryTracker compares handles with == and two runs on one namespace stay distinct.
 */
package app.utils.docsview;

import t3.utils.query.model.Namespace;

/**
 * Stands for one run of a query, so that results of a run that was replaced can be told apart
 * and dropped. Handles are equal only to themselves.
 */
public class QueryHandle {

	private final Namespace namespace;

	public QueryHandle(Namespace namespace) {
		this.namespace = namespace;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	@Override
	public String toString() {
		return "QueryHandle[" + namespace + "]";
	}
}
