/*
 * Ties a graphics resource to a widget's lifetime: when the widget is disposed, the resource is
 * released through HoverCanvas.disposeResource.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Resource;

class ResourceDisposeListener implements DisposeListener {

	final Resource resource;

	ResourceDisposeListener(Resource resource) {
		this.resource = resource;
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		HoverCanvas.disposeResource(resource);
	}
}
