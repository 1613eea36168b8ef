/*
 * Contract for a unit's source: toMap turns it into a raw map for storage.
 */
package t3.dataman.gui.reschema;

import java.util.Map;

/**
 * Where a reschema unit reads its documents from; kept with the unit as a map.
 */
public interface SourceSelection {

    Map toMap();
}
