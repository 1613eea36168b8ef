/*
 * Shows a connection tree rooted at the shared state's source connection and records the
 * collection the user picks as a SourceRef in WizardState. The tree's selection callback writes
 * that reference and then asks the wizard container to recheck its buttons. isPageComplete reads
 * the reference back, so the page counts as complete only while a collection is selected and this
 * page is the one showing.
 */
package t3.dataman.gui.reschema.merge;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.ConnectionTreeViewer;
import t3.dataman.gui.reschema.SourceRef;
import t3.utils.OsUtils;
import t3.utils.gui.wizard.BasePage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.tree.CollectionItem;

public class CollectionSelectionPage extends BasePage
{
    private final WizardState state;

    private ConnectionTreeViewer collectionTree;

    public CollectionSelectionPage(WizardState state)
    {
        super("collectionSelectionPage");
        setTitle("Select collection");
        setDescription("Choose a new collection from the connection tree");
        this.state = state;
    }

    @Override
    public void createPageContent(Composite parent)
    {
        getShell().setLayout(LayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
        setHeader(parent, getTitle(), getDescription());

        Composite host = new Composite(parent, SWT.NONE);
        host.setLayout(LayoutBuilder.create().padding(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        // The host asks for 650 pixels of width on Linux and 600 elsewhere, with 300 pixels of
        // height.
        host.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).size(OsUtils.isLinux() ? 650 : 600, 300).build());

        // The tree reports selections to onSelectionChanged and is rooted at the source connection
        // held in state.
        collectionTree = new ConnectionTreeViewer(host, false,4, this::onSelectionChanged, state.getSourceConnection());
    }

    private void onSelectionChanged(IStructuredSelection selection)
    {
        // Each selected element overwrites the state, so in a multi-selection the last element
        // decides. A collection item becomes a SourceRef built from its database, connection and
        // name; any other element clears the reference to null.
        Iterator iterator = selection.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CollectionItem) {
                CollectionItem item = (CollectionItem)element;
                state.setSelectedSource(new SourceRef(item.getDatabaseName(), item.getConnection(), item.getName()));
            } else {
                state.setSelectedSource((SourceRef)null);
            }
        }
        // Button state comes from isPageComplete, which reads the reference just stored, so the
        // container must recheck after every selection change.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public void refresh()
    {
        collectionTree.reload();
    }

    @Override
    public boolean isPageComplete()
    {
        // Requiring isCurrentPage keeps a selection made here from counting while another page is
        // shown.
        return state.getSelectedSource() != null && isCurrentPage() && super.isPageComplete();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        collectionTree.dispose();
    }
}
