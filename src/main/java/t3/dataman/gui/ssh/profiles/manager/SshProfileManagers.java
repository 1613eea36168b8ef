/*
 * getDefault always answers with an empty Optional, so callers never receive an SshProfileManager
 * from here.
 */
package t3.dataman.gui.ssh.profiles.manager;

import java.util.Optional;

/**
 * Where the SSH profile manager of this installation is found. This build keeps no SSH profiles,
 * so there is none and the Preferences show no SSH Profiles page.
 */
public final class SshProfileManagers {

    private SshProfileManagers() {
    }

    public static Optional<SshProfileManager> getDefault() {
        return Optional.empty();
    }
}
