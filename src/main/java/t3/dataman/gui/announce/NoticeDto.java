/*
 * Jackson binding target for one notice read from JSON, which Notice.fromDto later turns into a
 * Notice. Unknown JSON properties are ignored, so extra fields in the source do not fail
 * deserialization.
 */
package t3.dataman.gui.announce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeDto {

	/**
	 * The value of "messageId" must be in UUID form, or Notice.fromDto throws.
	 */
	@JsonProperty("messageId")
	private String messageId;

	@JsonProperty("title")
	private String title;

	@JsonProperty("message")
	private String message;

	/**
	 * Each entry must equal an edition's display string, ignoring case, or conversion to Notice
	 * fails.
	 */
	@JsonProperty("editions")
	private List<String> editions;

	/**
	 * Each entry is a constraint read by VersionConstraintParser, and the list may be absent.
	 */
	@JsonProperty("versions")
	private List<String> versions;

	/**
	 * A primitive boolean, so a JSON object without "optional" yields false.
	 */
	@JsonProperty("optional")
	private boolean optional;

	public List<String> getEditions() {
		return editions;
	}

	public void setEditions(List<String> editions) {
		this.editions = editions;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String uuid) {
		this.messageId = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getVersions() {
		return versions;
	}

	public void setVersions(List<String> versions) {
		this.versions = versions;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

}
