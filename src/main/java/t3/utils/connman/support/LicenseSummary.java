/*
 * A callback with one method that receives the target whose settings changed.
 */
package t3.utils.connman.support;

import t3.utils.connman.ConnectionTarget;

/**
 * Told when the settings of a saved connection change.
 */
public interface LicenseSummary {

    void connectionChanged(ConnectionTarget target);
}
