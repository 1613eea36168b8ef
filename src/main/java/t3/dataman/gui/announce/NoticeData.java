/*
 * Holds a notice's id, title and message as plain strings and converts them to and from an untyped
 * map keyed "uuid", "title" and "message". Equality and hashing use only the uuid.
 */
package t3.dataman.gui.announce;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NoticeData {
	String uuid;
	String title;
	String message;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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

	/**
	 * Fields that are null are still put into the map, with null values.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("uuid", uuid);
		map.put("title", title);
		map.put("message", message);
		return map;
	}

	/**
	 * Missing or null entries leave the field null; any other value becomes text through
	 * String.valueOf, so the number 7 becomes "7".
	 */
	public static NoticeData fromMap(Map map) {
		NoticeData data = new NoticeData();
		if (map.get("uuid") != null) {
			data.setUuid(String.valueOf(map.get("uuid")));
		}
		if (map.get("title") != null) {
			data.setTitle(String.valueOf(map.get("title")));
		}
		if (map.get("message") != null) {
			data.setMessage(String.valueOf(map.get("message")));
		}
		return data;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		NoticeData other = (NoticeData) obj;
		// Two instances with the same uuid but different titles are equal, and two with null uuids
		// are equal as well.
		return Objects.equals(uuid, other.uuid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uuid);
	}

}
