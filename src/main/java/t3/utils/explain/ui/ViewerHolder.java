/*
 * Holds an optional PlanViewer reference, null until setViewer is called.
 */
package t3.utils.explain.ui;

public class ViewerHolder {
	private PlanViewer viewer = null;
	
	public void setViewer(PlanViewer viewer) {
		this.viewer = viewer;
	}
	
	public PlanViewer getViewer() {
		return viewer;
	}
}
