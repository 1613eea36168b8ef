/*
 * Lists the profiler table's columns in display order, each with the profile field, its header and
 * its width in pixels.
 */
package t3.dataman.gui.profiler.model;

import java.util.EnumSet;
import java.util.Collection;

/**
 * The columns of the profiler table, each showing one field of a system.profile entry.
 */
public enum ProfilerColumn {
	/**
	 * The constant order is the order the table creates its columns in.
	 */
	TS("ts", "Time", 170),
	OP("op", "Operation", 80),
	NS("ns", "Namespace", 160),
	MILLIS("millis", "Duration", 80),
	NRETURNED("nreturned", "Returned", 80),
	DOCS_EXAMINED("docsExamined", "Docs examined", 100),
	KEYS_EXAMINED("keysExamined", "Keys examined", 100),
	PLAN_SUMMARY("planSummary", "Plan", 100),
	CLIENT("client", "Client", 100),
	USER("user", "User", 80),
	/**
	 * The widest column, since it holds the command.
	 */
	COMMAND("command", "Command", 400);

	private final String fieldName;
	private final String title;
	private final int width;

	ProfilerColumn(String fieldName, String title, int width) {
		this.fieldName = fieldName;
		this.title = title;
		this.width = width;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTitle() {
		return title;
	}

	public int getWidth() {
		return width;
	}

	/** The columns whose values are milliseconds. */
	public static Collection<ProfilerColumn> durationColumns() {
		// A fresh EnumSet on every call, so callers can change it without affecting others.
		return EnumSet.of(MILLIS);
	}
}
