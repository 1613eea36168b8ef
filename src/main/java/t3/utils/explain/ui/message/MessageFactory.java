/*
 * Draws a query plan as a tree of boxes, in two passes. First the DiagramNode constructors build
 * the tree from the root stage down and work out each subtree's width from the bottom up. Then the
 * visitor gives every node a DiagramPort; each node centres its box in its port and adds itself to
 * the visitor's list. A child's port reads its parent's height, so a parent must be laid out
 * before its children. endVisit hands the list to DiagramWidget, which sizes the canvas, paints
 * lines and boxes, and maps clicks back to stages through the renderer's hit test.
 */
package t3.utils.explain.ui.message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.explain.ui.ExplainWidget;
import t3.utils.explain.ui.PlanNode;
import t3.utils.explain.ui.PlanNodeList;
import t3.utils.explain.ui.PlanRenderer;
import t3.utils.explain.ui.PlanViewer;
import t3.utils.explain.ui.PlanVisitor;
import t3.utils.explain.ui.ViewportLayout;
import t3.utils.explain.ui.text.QueryFactory;
import t3.utils.plan.PlanStage;
import t3.utils.plan.QueryPlan;

/**
 * The factory of the explain view: the plan as a diagram, one box per stage with its counters
 * (for plans with execution statistics), the root on top and each stage's inputs below it, joined
 * by lines.
 */
public class MessageFactory extends QueryFactory {

    /**
     * Every box is this wide, whatever its text.
     */
    private static final int BOX_WIDTH = 210;
    /**
     * Pixels per text line, used both for the box height and for the text offsets.
     */
    private static final int LINE_HEIGHT = 17;
    /**
     * Used as the space between sibling subtrees, as the drop from a box to its inputs, and as the
     * margin around the whole diagram.
     */
    private static final int GAP = 24;

    public MessageFactory(PlanViewer viewer) {
        super(viewer);
    }

    @Override
    public ExplainWidget createWidget(Composite content) {
        return (ExplainWidget) attachTo(new DiagramWidget(content));
    }

    @Override
    public PlanRenderer createRenderer() {
        return (PlanRenderer) attachTo(new PlanRenderer() {
            @Override
            public void render(PlanNodeList rootNodes) {
                // With no plan or no root nothing is added and the diagram stays empty. The root's
                // constructor builds the whole tree.
                QueryPlan plan = getViewer().getPlan();
                if (plan != null && plan.getRoot() != null) {
                    rootNodes.addNode(new DiagramNode(null, plan.getRoot(), plan.isVerbose()));
                }
            }
        });
    }

    @Override
    public PlanVisitor createVisitor() {
        return (PlanVisitor) attachTo(new DiagramVisitor());
    }

    /**
     * A stage (or the message shown instead of its inputs) with the lines of its box.
     */
    static class DiagramNode extends PlanNode {
        /**
         * The stage name comes first, then one line per counter that is shown.
         */
        final List<String> lines = new ArrayList<>();
        final Object item;
        /**
         * Known as soon as the constructor ends, because all children are built before it is
         * computed.
         */
        int subtreeWidth;

        DiagramNode(PlanNode parent, Object item, boolean verbose) {
            super(parent);
            this.item = item;
            if (item instanceof PlanStage) {
                PlanStage stage = (PlanStage) item;
                lines.add(stage.getName());
                if (verbose) {
                    addCounter("Returned", stage.getReturned(), "");
                    addCounter("Time", stage.getExecutionTimeMillisEstimate(), " ms");
                    addCounter("Keys examined", stage.getKeysExamined(), "");
                    addCounter("Docs examined", stage.getDocsExamined(), "");
                }
                // A child that is not a PlanStage becomes a one-line node showing its text.
                for (Object child : (List<?>) stage.children()) {
                    addChild(new DiagramNode(this, child, verbose));
                }
            } else {
                lines.add(String.valueOf(item));
            }
            // Starting at -GAP counts one gap fewer than children. Two leaves give -24 + 234 + 234
            // = 444, so subtreeWidth is 444; with no children the sum is -24, and the max makes it
            // 210.
            int childrenWidth = -GAP;
            for (Object child : getChildren()) {
                childrenWidth += ((DiagramNode) child).subtreeWidth + GAP;
            }
            subtreeWidth = Math.max(BOX_WIDTH, childrenWidth);
        }

        private void addCounter(String name, long value, String unit) {
            // A negative counter is left out, so that box has fewer lines.
            if (value >= 0) {
                lines.add(name + ": " + value + unit);
            }
        }

        @Override
        protected void applyLayout(ViewportLayout port) {
            DiagramPort area = (DiagramPort) port;
            setWidth(BOX_WIDTH);
            // A name plus four counters gives 8 + 17 × 5 = 93 pixels.
            setHeight(8 + LINE_HEIGHT * lines.size());
            // The box sits in the middle of its subtree's area: with a subtree 444 wide, x is left
            // + 117.
            setX(area.left() + (subtreeWidth - BOX_WIDTH) / 2);
            setY(area.top());
            ((DiagramVisitor) area.visitor()).nodes.add(this);
        }

        /** A point of the subtree's area hits this node where it lies in its box. */
        @Override
        protected boolean acceptsHit(ViewportLayout port, int relX, int relY) {
            // relX and relY are taken relative to the port and turned into absolute points here; a
            // point in the port but outside the box does not hit.
            int x = ((DiagramPort) port).left() + relX;
            int y = ((DiagramPort) port).top() + relY;
            return x >= getX() && x < getRight() && y >= getY() && y < getBottom();
        }

        @Override
        public Object getItem() {
            return item;
        }
    }

    /**
     * The area of a subtree: its left edge and top, reaching down; the inputs of a stage go below
     * it, side by side.
     */
    static class DiagramPort extends ViewportLayout {
        DiagramPort(PlanVisitor visitor, int left, int top, int width) {
            // The height is effectively unbounded; as half of Integer.MAX_VALUE, top plus height
            // still fits in an int. The width is at least 1.
            super(visitor, left, top, Math.max(width, 1), Integer.MAX_VALUE / 2);
        }

        int left() {
            return getOriginX();
        }

        int top() {
            return getOriginY();
        }

        PlanVisitor visitor() {
            return getVerbosity();
        }

        @Override
        public ViewportLayout layoutFor(PlanNode node) {
            DiagramNode parent = (DiagramNode) node.getParent();
            int left = left() + Math.max(0, (parent.subtreeWidth - childrenWidth(parent)) / 2);
            for (Object sibling : parent.getChildren()) {
                if (sibling == node) {
                    break;
                }
                left += ((DiagramNode) sibling).subtreeWidth + GAP;
            }
            return new DiagramPort(getVerbosity(), left, top() + parent.getHeight() + GAP, ((DiagramNode) node).subtreeWidth);
        }

        private static int childrenWidth(DiagramNode parent) {
            int width = -GAP;
            for (Object child : parent.getChildren()) {
                width += ((DiagramNode) child).subtreeWidth + GAP;
            }
            return width;
        }
    }

    class DiagramVisitor extends PlanVisitor {
        /**
         * Filled by applyLayout during a visit; it is cleared at the start of each visit so that
         * nodes are not listed twice.
         */
        final List<DiagramNode> nodes = new ArrayList<>();

        @Override
        public void beginVisit() {
            nodes.clear();
        }

        @Override
        public void endVisit() {
            ((DiagramWidget) getViewer().getWidget()).show(new ArrayList<>(nodes));
        }

        @Override
        public ViewportLayout createNodeView(PlanNode planNode) {
            // The root's area starts GAP pixels in from the top and from the left.
            return new DiagramPort(this, GAP, GAP, ((DiagramNode) planNode).subtreeWidth);
        }
    }

    /**
     * A scrolled canvas that paints the laid-out boxes and the lines from each box to its inputs;
     * a click on a box selects its stage, whose details and JSON show beside the diagram.
     */
    static class DiagramWidget extends ExplainWidget {
        private final SashForm sash;
        private final ScrolledComposite scrolled;
        private final Canvas canvas;
        private final Text details;
        private final Color boxColor;
        /**
         * Replaced as a whole by show, and read by paint.
         */
        private List<DiagramNode> nodes = new ArrayList<>();
        /**
         * Compared by identity in paint, to draw the thicker outline.
         */
        private PlanNode selected;

        DiagramWidget(Composite parent) {
            super(parent);
            sash = new SashForm(parent, SWT.HORIZONTAL);
            scrolled = new ScrolledComposite(sash, SWT.H_SCROLL | SWT.V_SCROLL);
            // GridData suits only a GridLayout parent, so under any other layout the sash is left
            // without layout data.
            if (parent.getLayout() instanceof GridLayout) {
                sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            }
            canvas = new Canvas(scrolled, SWT.DOUBLE_BUFFERED);
            canvas.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            // An SWT Color has to be disposed, so its lifetime is tied to the canvas.
            boxColor = new Color(parent.getDisplay(), 255, 246, 214);
            canvas.addDisposeListener(event -> boxColor.dispose());
            canvas.addPaintListener(this::paint);
            canvas.addListener(SWT.MouseDown, event -> {
                // The listener is on the canvas, which scrolls as a whole, so event x and y are
                // already in the same coordinates as the boxes.
                PlanNode node = getViewer().getRenderer().findNode(getViewer().getVerbosity(), event.x, event.y);
                if (node != null) {
                    // A click on empty space finds no node and does nothing.
                    getViewer().getRootStage().createNodeSelection(node).handleEvent(event);
                }
            });
            scrolled.setContent(canvas);
            details = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        }

        @Override
        public void select(PlanNode node, String text) {
            // The redraw moves the thick outline to the new selection.
            selected = node;
            details.setText(text);
            canvas.redraw();
        }

        @Override
        public void showJson(String json) {
            // Appends below the text set by select, so it has to come after select; show clears it
            // again.
            details.setText(details.getText() + "\n\n" + json);
        }

        /**
         * Sizes the canvas to the farthest right and bottom edges plus GAP. A root over two leaves
         * has its boxes ending at x = 468, so the width is 492; an empty list gives 0 by 0.
         */
        void show(List<DiagramNode> laidOut) {
            nodes = laidOut;
            int width = 0;
            int height = 0;
            for (DiagramNode node : nodes) {
                width = Math.max(width, node.getRight() + GAP);
                height = Math.max(height, node.getBottom() + GAP);
            }
            canvas.setSize(width, height);
            // Text of an earlier selection would belong to the old plan, so it is cleared.
            details.setText("");
            canvas.redraw();
        }

        private void paint(PaintEvent event) {
            GC gc = event.gc;
            gc.setAntialias(SWT.ON);
            gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            // Lines are drawn before boxes so that the boxes cover their ends. Each line runs from
            // the bottom centre of a box to the top centre of its input.
            for (DiagramNode node : nodes) {
                for (Object child : node.getChildren()) {
                    DiagramNode input = (DiagramNode) child;
                    gc.drawLine(node.getX() + node.getWidth() / 2, node.getBottom(), input.getX() + input.getWidth() / 2, input.getY());
                }
            }
            for (DiagramNode node : nodes) {
                gc.setBackground(boxColor);
                gc.fillRoundRectangle(node.getX(), node.getY(), node.getWidth(), node.getHeight(), 10, 10);
                gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                // The selected box gets a 3-pixel outline, every other box 1 pixel.
                gc.setLineWidth(node == selected ? 3 : 1);
                gc.drawRoundRectangle(node.getX(), node.getY(), node.getWidth(), node.getHeight(), 10, 10);
                gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                for (int i = 0; i < node.lines.size(); i++) {
                    // Text starts 8 pixels in and 4 down, one LINE_HEIGHT per line, and is drawn
                    // transparent so the box fill shows behind it.
                    gc.drawText(node.lines.get(i), node.getX() + 8, node.getY() + 4 + i * LINE_HEIGHT, true);
                }
            }
        }

        @Override
        public void dispose() {
            // Disposing the sash also disposes the scrolled area, the canvas and the text; the
            // canvas's dispose listener then frees boxColor.
            sash.dispose();
        }
    }
}
