/*
 * A process-wide registry of the latest recorded field per execution id, plus a history of
 * committed values. It is persisted as XStream XML in one zip entry in the app data directory.
 * getInstance loads the file on first use and registers a shutdown hook that saves it. recordField
 * and putField replace the current field. On a worker thread, commitField pushes the field into
 * the history and runs the id's callback, and revertField restores the newest history entry. Both
 * then save the whole registry under a static lock, so two such saves never overlap.
 */
package t3.utils.pylo.registry;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import t3.dataman.gui.MainWindow;
import app.utils.document.DocumentNode;
import t3.utils.AccessChecker;
import t3.utils.AppPaths;
import t3.utils.NamedThread;
import t3.utils.WriteMode;
import t3.utils.XStreamFactory;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.core.format.writer.FieldWriter;

public class PyloRegistry
{
	private static PyloRegistry instance;
	private static final Path registryPath = Paths.get(AppPaths.getDataDir().toString(), "pyloRegistry");
	/**
	 * This is the current value per id, which can differ from the head of that id's history until
	 * commitField runs.
	 */
	private Map<UUID, PyloField> fieldsById;

	/**
	 * Each history is ordered newest first. commitField puts back a new copy instead of changing
	 * the stored deque, so a deque returned by getHistory is not altered by later commits.
	 */
	private Map<UUID, Deque<PyloField>> historyById;

	private Map<UUID, Runnable> callbacksById;

	private PyloRegistry()
	{
		fieldsById    = new HashMap<>();
		historyById   = new HashMap<>();
		callbacksById = new HashMap<>();
	}

	public static PyloRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new PyloRegistry();
			instance.loadFromFile();
			AccessChecker.addShutdownHook(instance::saveToFile);
		}
		return instance;
	}

	public synchronized void registerCallback(UUID executionId, Runnable pyloRegistryCallback){
		callbacksById.put(executionId, pyloRegistryCallback);
	}

	public synchronized void unregisterCallback(UUID executionId){
		callbacksById.remove(executionId);
	}

	public synchronized void removeField(UUID executionId){
		fieldsById.remove(executionId);
	}

	public synchronized void recordField(UUID executionId, String fieldName, DocumentNode fieldValue, Map sqlIds){
		StringBuilder sb = new StringBuilder();
		FieldWriter.getInstance().write(fieldValue, sb, WriteMode.FIELD_VALUE_ONLY);
		PyloField pyloField = new PyloField(fieldName, sb.toString(), fieldValue.getType(), sqlIds);
		fieldsById.put(executionId, pyloField);
	}

	public void recordField(UUID executionId, String fieldName, DocumentNode fieldValue){
		recordField(executionId, fieldName, fieldValue, null);
	}

	public synchronized void putField(UUID executionId, PyloField pyloField){
		fieldsById.put(executionId, pyloField);
	}

	public synchronized PyloField getField(UUID executionId){
		return fieldsById.get(executionId);
	}

	public synchronized Deque<PyloField> getHistory(UUID executionId){
		return historyById.get(executionId);
	}

	private void saveToFile(){
		Map snapshot;
		// Only the snapshot map is built under the registry lock, so writing the file does not
		// block other registry calls.
		synchronized (this) {
			snapshot = toMap();
		}
		try (ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(registryPath)))) {
			XStream xStream = XStreamFactory.createXStream();
			ZipEntry ze = new ZipEntry("3t.pyloRegistry");
			zo.putNextEntry(ze);
			xStream.toXML(snapshot, zo);
		} catch (Exception e) {
			Logger.error(e, "Failed to write to PYLO registry");
		}
	}

	private static final Object flushLock = new Object();

	public void revertField(UUID executionId){
		new NamedThread(
				() -> {
					synchronized (PyloRegistry.this) {
						fieldsById.remove(executionId);
						Deque<PyloField> history = historyById.get(executionId);
						// With no history, the id has no current field after a revert.
						if(history != null && !history.isEmpty()) fieldsById.put(executionId, history.getFirst());
					}

					// ensure that only one save is running at any one time
					synchronized (flushLock) {
						saveToFile();
					}
				}, "PyloRegistry::flush").start();
	}

	public void commitField(UUID executionId){
		new NamedThread(
				() -> {
					Runnable callback = null;
					synchronized (PyloRegistry.this) {
						PyloField pyloField = fieldsById.get(executionId);
						Deque<PyloField> history = historyById.get(executionId);
						history = history == null ? new ArrayDeque<>() : new ArrayDeque<>(history);
						PyloField head = history.peek();
						// Nothing is pushed when there is no current field or it equals the newest
						// entry, so repeated commits of one value don't fill the history. The
						// callback then does not run, but the file is still saved.
						if(pyloField != null && !pyloField.equals(head)){
							// At five entries, the oldest one at the tail is dropped before the
							// new one goes to the head, so a commit never leaves more than five.
							if(history.size() >= 5){
								history.removeLast();
							}
							history.push(pyloField);
							historyById.put(executionId, history);
							if(callbacksById.containsKey(executionId)){
								callback = callbacksById.get(executionId);
							}
						}
					}
					// The callback runs after the registry lock is released, so it does not hold
					// that lock while it works.
					if(callback != null){
						callback.run();
					}
					// ensure that only one save is running at any one time
					synchronized (flushLock) {
						saveToFile();
					}
				}, "PyloRegistry::flush").start();
	}

	private void loadFromFile(){
		// A missing file leaves the registry empty. A read or parse failure is shown in an error
		// dialog and logged, keeping whatever fromMap had already added.
		if(Files.notExists(registryPath.toAbsolutePath())){
			Logger.info("PYLO registry file does not exist: " + registryPath.toString());
			return;
		}
		XStream 		xStream = XStreamFactory.createXStream();
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(registryPath.toString())))) {
			ZipEntry ze = zis.getNextEntry();
			if(ze.getName().equals("3t.pyloRegistry")){
				fromMap((Map)xStream.fromXML(zis));
			}else{
				throw new IllegalStateException();
			}
		} catch (Exception e) {
			ErrorDialog.show(MainWindow.getShell(), "Failed to load incremental execution registry",
					"Unable to load file '"+ registryPath +"'", e);
			Logger.error(e, "Failed to load incremental execution registry (unable to load file)");
		}
	}

	private Map toMap(){
		Map pyloRegistryMap = new HashMap();
		Map registryMap = new HashMap();
		for(Map.Entry<UUID, PyloField> entry : fieldsById.entrySet()){
			registryMap.put(entry.getKey().toString(), entry.getValue().toMap());
		}
		pyloRegistryMap.put("registryMap", registryMap);
		Map historyMap = new HashMap();
		for(Map.Entry<UUID, Deque<PyloField>> entry : historyById.entrySet()){
			List<Map> fields = new ArrayList<>();
			for(PyloField field : entry.getValue()){
				fields.add(field.toMap());
			}
			historyMap.put(entry.getKey().toString(), fields);
		}
		pyloRegistryMap.put("historyMap", historyMap);
		return pyloRegistryMap;
	}

	/**
	 * Loaded entries are merged into the existing maps, replacing any entry with the same id. Each
	 * deque is filled with add in list order, which keeps the newest-first order that toMap wrote.
	 */
	public synchronized void fromMap(Map pyloRegistryMap) {
		Map registryMap = (Map) pyloRegistryMap.get("registryMap");
		for (Map.Entry pyloFieldEntry : (Set<Map.Entry>) registryMap.entrySet()) {
			fieldsById.put(UUID.fromString((String) pyloFieldEntry.getKey()), PyloField.fromMap((Map) pyloFieldEntry.getValue()));
		}

		Map historyMap = (Map) pyloRegistryMap.get("historyMap");
		for (Map.Entry historyDequeEntry : (Set<Map.Entry>) historyMap.entrySet()) {
			Deque<PyloField> fieldDeque = new ArrayDeque<>();
			for (Map fieldMap : (List<Map>) historyDequeEntry.getValue()) {
				fieldDeque.add(PyloField.fromMap(fieldMap));
			}
			historyById.put(UUID.fromString((String) historyDequeEntry.getKey()), fieldDeque);
		}
	}

}
