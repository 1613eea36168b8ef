/*
 * Mixin that gives an implementing class property-change listener registration and event firing,
 * given only a PropertyChangeSupport. Every default method goes through getChangeSupport(), so an
 * implementor must return the same instance on each call, or listeners added earlier miss later
 * events. The widget variants tie a listener's lifetime to an SWT widget.
 */
package t3.utils.events;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Widget;

public interface PropertyNotifier {

	PropertyChangeSupport getChangeSupport();

	default void addPropertyListener(PropertyChangeListener l) {
		getChangeSupport().addPropertyChangeListener(l);
	}

	// The listener is removed again once the widget is disposed
	default void addPropertyListenerForWidget(final PropertyChangeListener l, final Widget w) {
		addPropertyListener(l);
		w.addDisposeListener(e -> removePropertyListener(l));
	}

	default void addNamedPropertyListener(String propertyName, PropertyChangeListener l) {
		getChangeSupport().addPropertyChangeListener(propertyName, l);
	}

	default void addNamedPropertyListenerForWidget(String propertyName, final PropertyChangeListener l, final Widget w) {
		addNamedPropertyListener(propertyName, l);
		// Removes by the same property name, because a listener registered under a name is kept
		// apart from unnamed ones and the plain remove call does not reach it.
		w.addDisposeListener(e -> getChangeSupport().removePropertyChangeListener(propertyName, l));
	}

	default void removePropertyListener(PropertyChangeListener l) {
		getChangeSupport().removePropertyChangeListener(l);
	}

	default void firePropertyChange2(String propertyName, Object oldValue, Object newValue) {
		getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}
}
