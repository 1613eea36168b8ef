/*
 * Turns a profile status reply into a ProfilerSession, using a default for each missing or
 * non-numeric field.
 */
package t3.dataman.gui.profiler.model;

import org.bson.Document;

import t3.dataman.gui.profiler.status.ProfilerSession;

/**
 * Reads the reply of {profile: -1}: was (the level), slowms, sampleRate and filter.
 */
public final class ProfilingStatusParser {

	private ProfilingStatusParser() {
	}

	public static ProfilerSession parse(Document reply) {
		// Defaults: no level means 0 (off), slowms 100, sample rate 1.0, and no filter. Example:
		// {was: 2, slowms: 50} gives level 2, slowms 50, rate 1.0, filter null.
		int level = reply.get("was") instanceof Number ? ((Number) reply.get("was")).intValue() : 0;
		int slowms = reply.get("slowms") instanceof Number ? ((Number) reply.get("slowms")).intValue() : 100;
		double sampleRate = reply.get("sampleRate") instanceof Number ? ((Number) reply.get("sampleRate")).doubleValue() : 1.0;
		// A filter that is not a document is treated as none.
		Document filter = reply.get("filter") instanceof Document ? (Document) reply.get("filter") : null;
		return new ProfilerSession(level, slowms, sampleRate, filter);
	}
}
