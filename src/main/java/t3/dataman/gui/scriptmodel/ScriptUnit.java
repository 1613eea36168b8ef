/*
 * Pairs script text with the ExportSource it runs on and a ScriptTarget, plus a UUID and a
 * position in the job. The constructors and setSource keep connectionId and the ConnectionLabel in
 * step with the source, and setTarget copies the target's description into targetFilePath. toMap
 * writes a version 2 map with string ids and the source's own map, while fromMap also reads older
 * maps where the id and source were stored as objects. export writes the script to a file named
 * after the unit id and passes the resulting path to every registered listener.
 */
package t3.dataman.gui.scriptmodel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionTarget;
import t3.utils.export.source.ExportFactory;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportType;
import t3.utils.files.transfer.FileTransfer;

/**
 * a script unit to be executed: script content, target file path, uuid to track the unit in the ui, and the
 * source connection uuid
 */
public class ScriptUnit {
	// uuid for identifying the unit in the ui
	UUID unitId;

	// uuid of the source connection
	UUID connectionId;

	// the editable text script content
	String script;

	// the target file path
	String targetFilePath;

	// display information for unit for ui listing
	ConnectionLabel label;

	// where it comes from
	ExportSource source;

	// where it goes to
	ScriptTarget target;

	// listeners notified with the new path after an export
	private List listeners = new ArrayList();

	// position of the unit in the job
	private Integer unitNumber;

	/**
	 * Full constructor used by fromMap; connectionInfo must be non-null, since its connection id
	 * is read and a label is built from it.
	 */
	private ScriptUnit(
			UUID unitId,
			String script,
			String inputDir,
			ExportSource connectionInfo,
			Integer unitNumber,
			ScriptTarget scriptTarget) {
		this.unitId = unitId;
		this.connectionId = connectionInfo.getConnectionId();
		this.script = script;
		this.targetFilePath = inputDir;
		this.source = connectionInfo;
		this.unitNumber = unitNumber;

		target = scriptTarget;

		setLabel(new ConnectionLabel(connectionInfo));
	}

	/**
	 * Minimal constructor: script, targetFilePath, target and unitNumber stay null until they are
	 * set.
	 */
	private ScriptUnit(
			UUID unitId,
			ExportSource connectionInfo) {
		this.unitId = unitId;
		this.connectionId = connectionInfo.getConnectionId();
		this.source = connectionInfo;

		setLabel(new ConnectionLabel(connectionInfo));
	}

	/**
	 * A null id is replaced with a random one, so every unit made here has an id.
	 */
	public static ScriptUnit create(UUID unitId, ExportSource source) {
		if (null == unitId) {
			unitId = UUID.randomUUID();
		}
		return new ScriptUnit(unitId, source);
	}

	public UUID getUnitId() {
		return unitId;
	}

	public void setLabel(ConnectionLabel label) {
		this.label = label;
	}

	public Integer getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(Integer unitNumber) {
		this.unitNumber = unitNumber;
	}

	public ConnectionLabel getLabel() {
		return label;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(UUID connectionId) {
		this.connectionId = connectionId;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public ExportSource getSource() {
		return source;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	public void setSource(ExportSource source) {
		this.source = source;
		// connectionId and the label are updated together with the source.
		connectionId = source.getConnectionId();

		// also set connectionLabel to this new source
		setLabel(new ConnectionLabel(source));
	}

	public boolean hasSource() {
		// False both when there is no source and when the source reports itself invalid.
		return null != source && source.isValid();
	}

	public ScriptTarget getTarget() {
		return target;
	}

	public void setTarget(ScriptTarget target) {
		this.target = target;
		// targetFilePath is overwritten with the target's description, so target must be non-null.
		targetFilePath = target.describe();
	}

	public String describe() {
		// Looks the connection up by id in ConnectionManager; a missing connection prints a
		// placeholder instead of a name, giving text such as "Source connection (MongoDB):",
		// newline, tab, the name, then the target lines.
		ConnectionTarget ti = (ConnectionTarget) ConnectionManager.getInstance()
				.getConnection(getConnectionId());

		var sb = new StringBuilder();
		sb.append("Source connection (MongoDB):").append('\n').append("\t");
		sb.append((ti != null) ? ti.getDisplayName() : "<Connection not found>");

		sb.append('\n').append("Target File path:").append('\n').append("\t ");
		sb.append(getTarget().describe());

		return sb.toString();
	}

	public String getFileExtension() {
		return ".txt";
	}

	public void regenerateUnitId() {
		unitId = UUID.randomUUID();
	}

	public void addListener(Consumer eventListener) {
		listeners.add(eventListener);
	}

	public Path export(final Path parentPath) {
		// The file name is the unit id plus the extension, for example <uuid>.txt, so regenerating
		// the id changes the exported file name.
		var path = FileTransfer.transfer(parentPath, unitId + getFileExtension(), script);

		// Listeners run after the transfer, on the calling thread and in the order they were
		// added, each receiving the returned path.
		notifyListeners(path);
		return path;
	}

	public void notifyListeners(Path newParent) {
		// Each listener is cast to Consumer and receives the path as a String.
		listeners.forEach(lst -> {
			((Consumer) lst).accept(newParent.toString());
		});
	}

	public Map toMap() {
		// Local version matching the check in fromMap that separates string ids and source maps
		// from older object values.
		final int VERSION = 2;

		Map map = new HashMap();

		map.put("version", VERSION);

		map.put("unitId", unitId.toString());
		map.put("script", script);
		map.put("targetFilePath", targetFilePath);

		// source and target must be set; their own toMap results are nested inside this map.
		map.put("source", source.toMap());

		// i.e. place of unit in group
		map.put("unitNumber", unitNumber);

		map.put("intelliShellScriptTarget", target.toMap());

		return map;
	}

	public static ScriptUnit fromMap(Map unitMap) {
		UUID unitId;
		// Above version 1 unitId is a string; with no version or version 1 it is the UUID object
		// itself.
		if (null != unitMap.get("version") && (int) unitMap.get("version") > 1) {
			unitId = UUID.fromString((String) unitMap.get("unitId"));
		} else {
			unitId = (UUID) unitMap.get("unitId");
		}

		String script = (String) unitMap.get("script");

		String targetFilePath = (String) unitMap.get("targetFilePath");

		ExportSource src;
		if (null != unitMap.get("version") && (int) unitMap.get("version") > 1) {
			var exportSourceMap = (Map) unitMap.get("source");
			// The type entry of the source map names the ExportType constant that picks how
			// ExportFactory rebuilds the source.
			src = ExportFactory.create(ExportType.valueOf((String) exportSourceMap.get("type")), exportSourceMap);
		} else {
			src = (ExportSource) unitMap.get("source");
		}
		Integer unitNumber = (Integer) unitMap.get("unitNumber");

		var intellishellScriptMap = (Map) unitMap.get("intelliShellScriptTarget");
		ScriptTarget target = ScriptTarget.fromMap(intellishellScriptMap);

		// connectionId is not read from the map; the constructor takes it from the rebuilt source.
		return new ScriptUnit(
				unitId,
				script,
				targetFilePath,
				src,
				unitNumber,
				target);
	}
}
