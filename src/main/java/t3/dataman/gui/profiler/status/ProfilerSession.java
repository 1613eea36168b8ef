/*
 * Holds one reading of a database's profiler settings; the panel reads it to set the buttons,
 * badge, filter and status line.
 */
package t3.dataman.gui.profiler.status;

import org.bson.Document;

/**
 * The profiling settings of a database as the server reports them.
 */
public class ProfilerSession {

	/**
	 * The profiling level as reported; 0 means off.
	 */
	private final int level;
	/**
	 * Operations slower than this many milliseconds are the ones profiled.
	 */
	private final int slowms;
	/**
	 * The fraction of slow operations that are profiled, 1.0 for all.
	 */
	private final double sampleRate;
	private final Document filter;

	public ProfilerSession(int level, int slowms, double sampleRate, Document filter) {
		this.level = level;
		this.slowms = slowms;
		this.sampleRate = sampleRate;
		this.filter = filter;
	}

	/** Level 1 or 2. */
	public boolean isEnabled() {
		return level > 0;
	}

	public int getLevel() {
		return level;
	}

	public int getSlowms() {
		return slowms;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	/** The filter, or null. */
	public Document getFilter() {
		return filter;
	}
}
