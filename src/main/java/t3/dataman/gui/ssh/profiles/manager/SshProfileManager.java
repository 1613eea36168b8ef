package t3.dataman.gui.ssh.profiles.manager;

/**
 * The saved SSH profiles that connections tunnel through.
 */
public interface SshProfileManager {
}
