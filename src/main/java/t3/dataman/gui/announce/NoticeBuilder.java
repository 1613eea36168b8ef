/*
 * Gathers Notice fields through chained setters that each return the same builder. build then
 * hands the builder itself to Notice's constructor, which reads the package-private fields
 * directly. Fields that are never set stay null, or false for optional.
 */
package t3.dataman.gui.announce;

import java.util.List;
import java.util.UUID;

import t3.utils.Edition;

public class NoticeBuilder {
	UUID uuid;
	String title;
	String message;
	List<Edition> editions;
	List<VersionMatcher> versions;
	boolean optional;

	public NoticeBuilder withUuid(UUID uuid) {
		this.uuid = uuid;
		return this;
	}

	public NoticeBuilder withTitle(String title) {
		this.title = title;
		return this;
	}

	public NoticeBuilder withMessage(String message) {
		this.message = message;
		return this;
	}

	public NoticeBuilder withEditions(List<Edition> editions) {
		this.editions = editions;
		return this;
	}

	public NoticeBuilder withVersions(List<VersionMatcher> versions) {
		this.versions = versions;
		return this;
	}

	public NoticeBuilder withOptional(boolean optional) {
		this.optional = optional;
		return this;
	}

	/**
	 * Each call creates a new Notice from the current field values, so one builder can produce
	 * several notices.
	 */
	public Notice build() {
		return new Notice(this);
	}
}
