/*
 * Dispose listener that cancels a pending profiler operation when the widget it is attached to is
 * disposed; a null handle or one already done is left untouched.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ConnectionCloser implements DisposeListener {

	final ProfilerPanel panel;
	final ProfilerFuture handle;

	ConnectionCloser(ProfilerPanel panel, ProfilerFuture handle) {
		this.panel = panel;
		this.handle = handle;
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		if (handle != null && !handle.isDone()) {
			handle.cancel();
		}
	}
}
