/*
 * A static helper that finds which required settings keys a map lacks.
 */
package app.utils.maps;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for plain maps read from saved settings.
 */
public final class MapUtils {

	private MapUtils() {
	}

	/**
	 * The keys of {@code required} that the map does not hold.
	 */
	public static Set<String> getMissingKeys(Set<String> required, Map map) {
		// LinkedHashSet keeps the order in which required yields its keys; an empty result means
		// no key is missing.
		Set<String> missing = new LinkedHashSet<>();
		for (String key : required) {
			if (!map.containsKey(key)) {
				missing.add(key);
			}
		}
		return missing;
	}
}
