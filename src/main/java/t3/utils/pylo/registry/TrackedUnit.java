/*
 * The contract for a unit identified by a UUID, with an active flag and a label, to which
 * UnitIdListener instances can be attached.
 */
package t3.utils.pylo.registry;

import java.util.UUID;

public interface TrackedUnit
{

	public UUID getUnitId();

	public boolean isActive();

	public void setActive(boolean active);

	public String getLabel();

	public void setLabel(String label);

	public void addListener(UnitIdListener listener);

	public void removeListener(UnitIdListener listener);

}
