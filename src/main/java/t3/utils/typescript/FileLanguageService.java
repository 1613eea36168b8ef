/*
 * Ties one file name to its service handle so callers can set the file's text and ask for
 * completions at an offset into it. Every request goes through the engine's synchronized call into
 * the script side, and Gson turns the JSON strings that come back into Java objects. Content is
 * pushed with updateContent before completions are asked for.
 */
package t3.utils.typescript;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Value;

/**
 * A TypeScript language service over one in-memory file, which holds the code being edited; the
 * shell's declarations are visible to it.
 */
public class FileLanguageService {
	private static final Gson GSON = new Gson();

	private final TypeScriptEngine engine;
	private final String fileName;
	private Value service;

	FileLanguageService(TypeScriptEngine engine, String fileName, Value service) {
		this.engine = engine;
		this.fileName = fileName;
		this.service = service;
	}

	public void updateContent(String code) {
		// Only the file name and text are passed, not the service handle.
		engine.call("updateContent", fileName, code);
	}

	/**
	 * Empties the file.
	 */
	public void reset() {
		updateContent("");
	}

	public CompletionInfo getCompletions(int offset) {
		Value json = engine.call("getCompletions", service, fileName, offset);
		// A null from the script is passed on as null rather than parsed.
		return json.isNull() ? null : GSON.fromJson(json.asString(), CompletionInfo.class);
	}

	public Map<String, CompletionEntryDetails> getCompletionDetails(int offset, List<String> names) {
		// The names travel as a JSON array string, and the answer is a JSON object keyed by name,
		// read into a map.
		Value json = engine.call("getCompletionDetails", service, fileName, offset, GSON.toJson(names));
		return GSON.fromJson(json.asString(), new TypeToken<Map<String, CompletionEntryDetails>>() {
		}.getType());
	}

	public void dispose() throws TypeScriptException {
		try {
			engine.call("disposeService", service, fileName);
		} catch (RuntimeException e) {
			// Script failures arrive as runtime exceptions and are rewrapped as the checked
			// TypeScriptException.
			throw new TypeScriptException("Cannot dispose the language service of " + fileName, e);
		}
	}
}
