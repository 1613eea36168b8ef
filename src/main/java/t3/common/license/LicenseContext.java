/*
 * Tells which stored licences apply by holding the parsed app version, a machine id and the OS
 * user name. getInstance builds one shared context lazily, under a lock, on the first call. The
 * stores build their names from the version, and LicenseInstaller sends the machine id to the
 * server, so all of them see the same values for the life of the process.
 */
package t3.common.license;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import t3.utils.AccessChecker;
import t3.utils.connman.version.ParsedVersion;

/**
 * The app version, machine and user that a stored licence belongs to.
 */
public class LicenseContext {

    /**
     * Set once and never replaced, so a change to the app version, the machine id file or the user
     * name after the first call is not seen.
     */
    private static LicenseContext instance;

    private final ParsedVersion version;
    private final String machineId;
    private final String userId;

    public LicenseContext(ParsedVersion version, String machineId, String userId) {
        this.version = version;
        this.machineId = machineId;
        this.userId = userId;
    }

    /**
     * The context of the running app: its major.minor version, this machine and the OS user.
     */
    public static synchronized LicenseContext getInstance() {
        if (instance == null) {
            // A version that cannot be parsed falls back to 0.0; the stores are then named with
            // that version instead of failing.
            ParsedVersion version = (ParsedVersion) ParsedVersion.fromString(AccessChecker.getAppInfo().getVersion())
                    .orElse(ParsedVersion.of(0, 0));
            instance = new LicenseContext(version, readMachineId(), System.getProperty("user.name"));
        }
        return instance;
    }

    public ParsedVersion getVersion() {
        return version;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The OS machine id where there is one, else a name-based UUID of the host name.
     */
    private static String readMachineId() {
        // The order matters: a readable /etc/machine-id wins, trimmed of its trailing newline.
        // Otherwise a name-based UUID of the host name is used, which is the same on every run for
        // the same name. Any IOException, including an unknown host, falls back to a UUID of the
        // user name.
        try {
            Path file = Path.of("/etc/machine-id");
            if (Files.isReadable(file)) {
                return Files.readString(file).trim();
            }
            return UUID.nameUUIDFromBytes(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8)).toString();
        } catch (IOException e) {
            return UUID.nameUUIDFromBytes(System.getProperty("user.name").getBytes(StandardCharsets.UTF_8)).toString();
        }
    }
}
