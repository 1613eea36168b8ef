/*
 * Shows the manager's tasks as a tree in a tab and rebuilds the whole tree on every change. A
 * listener on the manager calls refresh. onCancelled and onRemoved post the refresh to the UI
 * thread, while onChanged already arrives there through Task.updateProgress. Each task node
 * carries the task's label, then its messages as child lines, then its subtasks. The buttons and
 * the remove-item shortcut act on the single selected task.
 */
package t3.utils.tasks;

import java.util.List;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.shortcuts.MenuBuilder;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.swt.UiThread;
import t3.utils.widgets.tabs.BaseTab;

/**
 * The task list (Tools > Tasks): a tree of the manager's tasks, newest first, each with its messages and
 * subtasks; Cancel (or the keymap's remove key) cancels the selected task, Remove finished clears the ended ones.
 */
public class TaskListTab extends BaseTab {
    private final TaskManager manager;
    private final TreeViewer viewer;
    private final Button cancelButton;

    public TaskListTab(Composite parent, TaskManager manager) {
        super(parent, SWT.NONE);
        this.manager = manager;
        setLayout(new GridLayout(2, false));
        // SWT.SINGLE keeps the selection to one row, which getSelectedTask relies on when it takes
        // only the first element.
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new NodeLabelProvider()));
        viewer.addSelectionChangedListener(event -> updateButtons());

        cancelButton = new Button(this, SWT.PUSH);
        cancelButton.setText("&Cancel task");
        cancelButton.addListener(SWT.Selection, event -> cancelSelected());
        Button removeButton = new Button(this, SWT.PUSH);
        removeButton.setText("&Remove finished");
        removeButton.addListener(SWT.Selection, event -> removeFinished());

        MenuBuilder<Object> keys = new MenuBuilder<>();
        // The shortcut does the same as the Cancel button, so an uncancellable task ignores it
        // too.
        keys.shortcut(ShortcutAction.GENERAL_REMOVE_ITEM).action(this::cancelSelected);
        ShortcutBinder.bind(viewer.getTree(), keys);

        TaskListener listener = new TaskListener() {
            @Override
            public void onAdded(Task task) {
                refresh();
            }

            @Override
            public void onCancelled(Task task) {
                // Posted with asyncExec, so the rebuild runs on the UI thread whatever thread sent
                // the notice.
                UiThread.asyncExec(TaskListTab.this::refresh);
            }

            @Override
            public void onRemoved(Task task) {
                UiThread.asyncExec(TaskListTab.this::refresh);
            }

            @Override
            public void onChanged() {
                refresh();
            }
        };
        manager.addListener(listener);
        refresh();
    }

    @Override
    public String getTitle() {
        return "Tasks";
    }

    /** Builds the tree again from the manager's tasks, keeping the selected task selected. */
    public void refresh() {
        // Posted refreshes can run after the tab is closed, so a disposed tab does nothing.
        if (isDisposed()) {
            return;
        }
        // The tree is rebuilt from new nodes, so the selection is read first and restored
        // afterwards by task identity.
        Task selected = getSelectedTask();
        TaskTreeNode root = new TaskTreeNode(null);
        for (Task task : (List<Task>) manager.getTasks()) {
            // Subtasks are skipped here because addNode adds them under their parents; listing
            // them at the top as well would show them twice.
            if (task.getParent() == null) {
                addNode(root, task);
            }
        }
        viewer.setInput(root);
        viewer.expandAll();
        if (selected != null) {
            // Matches against the top-level nodes only.
            for (TaskTreeNode node : root.getChildren()) {
                if (node.getTask() == selected) {
                    viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(node));
                }
            }
        }
        updateButtons();
    }

    private void addNode(TaskTreeNode parent, Task task) {
        TaskTreeNode node = new TaskTreeNode(parent, task);
        node.setStyledText(task.getLabel().getLabel());
        node.setImage(task.getImage());
        // The node is enabled only while its task can still be cancelled.
        node.setEnabled(task.isCancellable());
        for (TaskMessage message : task.getMessages()) {
            StyledString text = message.toStyledString();
            TaskTreeNode line = new TaskTreeNode(node, new TaskLabel(task, text));
            // Message lines are trimmed, and warnings use the decorations styler so they stand
            // apart from normal lines.
            line.setStyledText(message.isWarning() ? new StyledString(text.getString().trim(), StyledString.DECORATIONS_STYLER)
                    : new StyledString(text.getString().trim()));
        }
        for (Task subtask : (List<Task>) task.getSubtasks()) {
            addNode(node, subtask);
        }
    }

    public Task getSelectedTask() {
        Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        // Returns null when nothing is selected, which disables Cancel and makes cancelSelected do
        // nothing.
        return element == null ? null : ((TaskTreeNode) element).getTask();
    }

    private void updateButtons() {
        Task task = getSelectedTask();
        cancelButton.setEnabled(task != null && task.isCancellable());
    }

    public void cancelSelected() {
        Task task = getSelectedTask();
        if (task != null) {
            task.cancel();
        }
    }

    public void removeFinished() {
        for (Task task : (List<Task>) manager.getTasks()) {
            // A finished subtask is removed only when its parent has also ended, so a running task
            // keeps its finished children.
            if (task.isFinished() && (task.getParent() == null || task.getParent().isFinished())) {
                manager.remove(task);
            }
        }
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    private static class NodeContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            // The input is the invisible root node built in refresh; its children are the
            // top-level rows.
            return ((TaskTreeNode) input).getChildren();
        }

        @Override
        public Object[] getChildren(Object element) {
            return ((TaskTreeNode) element).getChildren();
        }

        @Override
        public Object getParent(Object element) {
            return ((TaskTreeNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return ((TaskTreeNode) element).hasChildren();
        }
    }

    private static class NodeLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
        @Override
        public StyledString getStyledText(Object element) {
            return ((TaskTreeNode) element).getStyledText();
        }

        @Override
        public Image getImage(Object element) {
            return ((TaskTreeNode) element).getImage();
        }
    }
}
