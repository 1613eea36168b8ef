package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ui.text.QueryFactory;
import t3.utils.explain.ui.text.TextWidgetBase;

/**
 * a factory for text widgets
 *
 */
public class TextWidgetFactory extends QueryFactory {

    /**
     * @param viewer the plan viewer
     */
    public TextWidgetFactory(PlanViewer viewer) {
        super(viewer);
    }

    /**
     * @param parent the parent composite
     * @return the widget
     */
    public TextWidget createTextWidget(Composite parent) {
        // The parent is ignored, and a new unattached TextWidget is returned on every call.
        return new TextWidget();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TextWidgetBase createBaseWidget(Composite parent) {
        // Both factory paths return a new TextWidget, so base and explain widget callers never
        // share an instance.
        return this.createTextWidget(parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExplainWidget createWidget(Composite parent) {
        return this.createTextWidget(parent);
    }

}
