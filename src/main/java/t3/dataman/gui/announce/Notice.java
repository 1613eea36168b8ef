/*
 * Holds one announcement and decides whether it applies to a given version and edition. fromDto
 * builds it from a deserialized NoticeDto: the message id is parsed as a UUID, each edition name
 * goes through parseEdition, and each version string goes through VersionConstraintParser. The
 * values then pass through NoticeBuilder into the package-private constructor, which keeps them in
 * final fields. Any malformed id, unknown edition or bad version constraint throws, so no Notice
 * is produced.
 */
package t3.dataman.gui.announce;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import t3.utils.Edition;
import t3.utils.connman.version.ParsedVersion;

public class Notice {

	private final UUID uuid;
	private final String title;
	private final String message;
	private final List<Edition> editions;
	private final List<VersionMatcher> versions;
	private final boolean optional;

	/**
	 * Package-private so that instances come only from NoticeBuilder.build; the lists are stored
	 * as the builder holds them, not copied.
	 */
	Notice(NoticeBuilder builder) {
		this.uuid = builder.uuid;
		this.title = builder.title;
		this.message = builder.message;
		this.editions = builder.editions;
		this.versions = builder.versions;
		this.optional = builder.optional;
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public List<Edition> getEditions() {
		return editions;
	}

	public List<VersionMatcher> getVersions() {
		return versions;
	}

	public boolean isOptional() {
		return optional;
	}

	// Empty edition or version lists match everything; optional notices only match when the flag is set.
	public boolean matches(ParsedVersion pv, Edition edition, boolean minorUpdatesOnce) {
		// For example, with editions [ENTERPRISE], a PROFESSIONAL install gives false, so the
		// whole notice is rejected whatever its versions say.
		boolean editionMatches = editions.isEmpty() || editions.contains(edition);
		boolean versionMatches = versions.isEmpty() || versions.stream().anyMatch(v -> v.matches(pv));
		// For example, an optional notice checked with minorUpdatesOnce false gives false here,
		// while a non-optional one passes either way.
		boolean optionalAllowed = minorUpdatesOnce || !isOptional();
		return editionMatches && versionMatches && optionalAllowed;
	}

	public static Notice fromDto(NoticeDto dto) {
		// UUID.fromString throws IllegalArgumentException when messageId is not in UUID form.
		UUID uuid = UUID.fromString(dto.getMessageId());
		String title = dto.getTitle();
		String message = dto.getMessage();
		List<Edition> editions = dto.getEditions().stream().map(Notice::parseEdition).toList();
		// A missing versions list becomes empty, which matches treats as matching every version.
		List<VersionMatcher> versions = Optional.ofNullable(dto.getVersions()).orElse(List.of()).stream().map(VersionConstraintParser::parse).toList();
		boolean optional = dto.isOptional();
		return new NoticeBuilder().withUuid(uuid).withTitle(title).withMessage(message).withEditions(editions).withVersions(versions).withOptional(optional).build();
	}

	/**
	 * Compares case-insensitively against each edition's display string; any other text throws and
	 * aborts the whole fromDto call.
	 */
	private static Edition parseEdition(String string) {
		if (Edition.PROFESSIONAL.displayString().equalsIgnoreCase(string)) {
			return Edition.PROFESSIONAL;
		} else if (Edition.ENTERPRISE.displayString().equalsIgnoreCase(string)) {
			return Edition.ENTERPRISE;
		} else if (Edition.ROBO.displayString().equalsIgnoreCase(string)) {
			return Edition.ROBO;
		} else {
			throw new RuntimeException("Unsupported Edition: " + string);
		}
	}

}
