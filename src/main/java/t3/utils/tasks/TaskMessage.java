/*
 * Status message with a severity level and the moment it was created; the creation time appears
 * only in toStyledString and plays no part in equality.
 */
package t3.utils.tasks;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Date;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.helpers.CompareUtils;
import app.utils.docsview.MessageLevel;

public class TaskMessage {

	private final Instant created = Instant.now();
	final StyledString text;
	final MessageLevel level;

	/**
	 * Null text becomes an empty string, so text is never null.
	 */
	TaskMessage(String text, MessageLevel level) {
		this(new StyledString(Strings.nullToEmpty(text)), level);
	}

	private TaskMessage(StyledString text, MessageLevel level) {
		this.text = text;
		this.level = level;
	}

	public MessageLevel getLevel() {
		return level;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TaskMessage that = (TaskMessage) o;
		if (!CompareUtils.isEqual(text, that.text)) {
			return false;
		}
		return level == that.level;
	}

	@Override
	public int hashCode() {
		// Hashes only the plain string and the level, so styling differences do not change the
		// hash.
		return text.getString().hashCode() * 31 + level.hashCode();
	}

	public boolean isWarning() {
		return level == MessageLevel.WARNING;
	}

	/**
	 * Formats as the creation time from Date.toString, a colon, the styled text with its styles
	 * kept, and a newline.
	 */
	public StyledString toStyledString() {
		return new StyledString(Date.from(created).toString())
				.append(": ")
				.append(text)
				.append("\n");
	}
}
