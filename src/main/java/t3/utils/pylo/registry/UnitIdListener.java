/*
 * A callback that receives a unit's previous UUID and its new one.
 */
package t3.utils.pylo.registry;

import java.util.UUID;

public interface UnitIdListener
{
	public void handleUnitIdChanged(UUID oldId, UUID newId);
}
