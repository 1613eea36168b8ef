/*
 * Declares SWT Widget's three listener methods with identical signatures, so code can add, remove
 * and fire listeners by event-type constant without needing a concrete widget.
 */
package t3.utils;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A source of SWT events that others can listen to; any SWT widget can implement it as it is.
 */
public interface ListenerSource {

    void addListener(int eventType, Listener listener);

    void removeListener(int eventType, Listener listener);

    void notifyListeners(int eventType, Event event);
}
