/*
 * An enum singleton that caches the saved targets in memory and mirrors them to a JSON file under
 * the data folder. Entry is the flat JSON shape: one per target, with proxy fields beside id, name
 * and URI. getConnections reloads whenever the cache is empty or the resolved file path has
 * changed. save writes the file and then replaces the cache, so a later read needs no reload.
 */
package t3.utils.connman;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.proxy.ProxyConnectionParameters;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;

/**
 * Reads and writes the saved connections (id, name, URI) as connections.json in the app's data
 * folder (AppPaths).
 */
public enum ConnectionSettingsService {

	INSTANCE;

	private static final String FILE_NAME = "connections.json";

	/**
	 * Pretty printing keeps the saved file readable by hand.
	 */
	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

	private List<ConnectionTarget> targets;
	/** The file the targets were read from; the data folder is a setting, so another one is read anew. */
	private Path loadedFrom;

	/**
	 * The field names are the JSON keys, so renaming one stops existing files from being read.
	 * Gson fills the fields by reflection, and proxyPort is 0 when absent.
	 */
	private static final class Entry {
		String id;
		String name;
		String uri;
		String proxyType;
		String proxyProtocol;
		String proxyHost;
		int proxyPort;
	}

	public Path getSettingsFile() {
		return AppPaths.resolve(FILE_NAME);
	}

	/**
	 * Loads the saved connections once, at start-up. A missing file means none are saved; a file
	 * that cannot be read is logged and also gives none.
	 */
	public synchronized void loadSharedResourcesSettings() {
		List<ConnectionTarget> loaded = new ArrayList<>();
		Path file = getSettingsFile();
		// Recorded before reading, so even a failed read counts as loaded from this path and is
		// not retried until the path changes.
		loadedFrom = file;
		if (Files.exists(file)) {
			try {
				// An empty file makes Gson return null, which the check below handles.
				List<Entry> entries = gson.fromJson(Files.readString(file, StandardCharsets.UTF_8), new TypeToken<List<Entry>>() {
				}.getType());
				if (entries != null) {
					for (Entry e : entries) {
						// A bad id or URI throws here (UUID.fromString or the ConnectionTarget
						// parse). The loop stops at that entry and only the entries before it are
						// kept.
						ConnectionTarget target = new ConnectionTarget(UUID.fromString(e.id), e.name, e.uri);
						// Entries without proxy fields keep the target's default proxy parameters.
						if (e.proxyType != null) {
							target.setProxy(ProxyConnectionParameters.create(ProxyType.fromString(e.proxyType),
									ProxyProtocol.fromString(e.proxyProtocol), e.proxyHost, e.proxyPort));
						}
						loaded.add(target);
					}
				}
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Cannot read the saved connections from " + file);
			}
		}
		// Even after an error, the entries read so far become the cache.
		targets = loaded;
	}

	public synchronized List<ConnectionTarget> getConnections() {
		// getSettingsFile resolves through AppPaths on every call, so a changed data folder
		// triggers a reload.
		if (targets == null || !getSettingsFile().equals(loadedFrom)) {
			loadSharedResourcesSettings();
		}
		return new ArrayList<>(targets);
	}

	public synchronized void save(List<ConnectionTarget> connections) throws IOException {
		List<Entry> entries = new ArrayList<>();
		for (ConnectionTarget t : connections) {
			Entry e = new Entry();
			e.id = t.getId().toString();
			e.name = t.getName();
			e.uri = t.getUri();
			// Every entry gets proxy fields, so a file written here always restores proxy settings
			// when loaded.
			e.proxyType = t.getProxy().getType().toString();
			e.proxyProtocol = t.getProxy().getProtocol().toString();
			e.proxyHost = t.getProxy().getHost();
			e.proxyPort = t.getProxy().getPort();
			entries.add(e);
		}
		Path file = getSettingsFile();
		// Creates the data folder on the first save. A failed write throws before the cache is
		// replaced, so the cache keeps its old contents.
		Files.createDirectories(file.getParent());
		Files.writeString(file, gson.toJson(entries), StandardCharsets.UTF_8);
		targets = new ArrayList<>(connections);
		loadedFrom = file;
	}
}
