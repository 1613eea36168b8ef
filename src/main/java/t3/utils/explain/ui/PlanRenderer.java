/*
 * Base for renderers that draw a list of root plan nodes for a viewer.
 */
package t3.utils.explain.ui;

public abstract class PlanRenderer extends ViewerHolder {

    public abstract void render(PlanNodeList rootNodes);
    
}
