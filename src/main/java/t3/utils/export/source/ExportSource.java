package t3.utils.export.source;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.PluralUtils;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionTarget;

/**
 * What an export or a script reads from: a saved connection, maybe narrowed to a database. It names the
 * connection by id, so it stays valid only while that connection is saved.
 */
public abstract class ExportSource {
    protected final UUID connectionId;
    protected final String connectionName;

    protected ExportSource(UUID connectionId, String connectionName) {
        this.connectionId = connectionId;
        this.connectionName = connectionName;
    }

    public abstract ExportType getType();

    public UUID getConnectionId() {
        return connectionId;
    }

    /** The connection's name as saved now, or as it was when the source was made. */
    public String getName() {
        ConnectionManager manager = ConnectionManager.getInstance();
        ConnectionTarget target = manager == null ? null : manager.getConnection(connectionId);
        return target != null ? target.getName() : connectionName;
    }

    public String getLevel1Name() {
        return null;
    }

    public String getLevel2Name() {
        return null;
    }

    public String getLevel1Style() {
        return JFacePreferences.QUALIFIER_COLOR;
    }

    public String getLevel2Style() {
        return JFacePreferences.DECORATIONS_COLOR;
    }

    public boolean isValid() {
        ConnectionManager manager = ConnectionManager.getInstance();
        return manager != null && manager.getConnection(connectionId) != null;
    }

    public StyledString getStyledText() {
        StyledString text = new StyledString(getName());
        if (getLevel1Name() != null) {
            text.append(" > ").append(PluralUtils.styleText(getLevel1Name(), getLevel1Style()));
        }
        return text;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", getType().name());
        map.put("connectionId", connectionId.toString());
        map.put("connectionName", connectionName);
        return map;
    }

    @Override
    public String toString() {
        return getStyledText().getString();
    }
}
