/*
 * Carries the data the wizard pages read and write: the current source and its connection, the
 * collection the user picks, the merge options and mode, and the lookup stage used by the merge
 * preview. Four constructors cover a state with no source, a source without a partner, a source
 * with a preset lookup collection, and a source with a preset partner collection. Only
 * selectedSource and mode have setters. The options and lookup stage objects are handed out by
 * reference through their getters.
 */
package t3.dataman.gui.reschema.merge;

import t3.dataman.gui.reschema.MergeOptions;
import t3.dataman.gui.reschema.SourceRef;
import t3.dataman.gui.reschema.SourceSelection;
import t3.utils.connman.ConnectionInfo;
import app.utils.document.Document2;

/**
 * Holds the state shared by the wizard pages
 */
public class WizardState
{
    /**
     * When this is null, SourceSelectionPage refuses a merge.
     */
    private Document2 sourceDocument;

    private ConnectionInfo  sourceConnection; // the connection that is currently in use
    /**
     * Compared with otherDatabaseName to decide whether a merge is allowed.
     */
    private String          sourceDatabaseName;
    private String          sourceCollectionName;
    /**
     * Null only after the no-argument constructor; every other constructor creates one.
     */
    private LookupStage     lookupStage;

    /**
     * The current source definition. The preview reuses it when it is a MergeRunner.
     */
    private SourceSelection sourceSelection;
    private SourceRef       selectedSource; // set when the user selects a collection

    /**
     * Created with the state and never replaced, so getOptions never returns null.
     */
    private MergeOptions    options = new MergeOptions();
    /**
     * Starts in change-source mode until the user picks merge.
     */
    private MergeMode       mode    = MergeMode.CHANGE_SOURCE;

    private ConnectionInfo otherConnection; // the preselected collection to merge with
    /**
     * A non-null value that differs from sourceDatabaseName blocks merging.
     */
    private String otherDatabaseName;
    private String otherCollectionName;

    public WizardState()
    {
    }

    public WizardState(Document2 sourceDocument, SourceSelection sourceSelection, ConnectionInfo sourceConnection, String sourceDatabaseName, String sourceCollectionName)
    {
        this.sourceDocument = sourceDocument;
        this.sourceSelection = sourceSelection;
        this.sourceConnection = sourceConnection;
        this.sourceDatabaseName = sourceDatabaseName;
        this.sourceCollectionName = sourceCollectionName;

        // A blank stage whose from value stays null until it is set.
        lookupStage = new LookupStage();
    }

    public WizardState(Document2 sourceDocument, SourceSelection sourceSelection, ConnectionInfo sourceConnection, String sourceDatabaseName, String sourceCollectionName, String from)
    {
        this.sourceDocument = sourceDocument;
        this.sourceSelection = sourceSelection;
        this.sourceConnection = sourceConnection;
        this.sourceDatabaseName = sourceDatabaseName;
        this.sourceCollectionName = sourceCollectionName;

        // from names the collection the lookup reads from.
        this.lookupStage = new LookupStage(from);
    }

    public WizardState(Document2 sourceDocument, SourceSelection sourceSelection, ConnectionInfo sourceConnection,
                    String sourceDatabaseName, String sourceCollectionName,
                    ConnectionInfo otherConnection, String otherDatabaseName, String otherCollectionName)
    {
        this.sourceDocument = sourceDocument;
        this.sourceSelection = sourceSelection;
        this.sourceConnection = sourceConnection;
        this.sourceDatabaseName = sourceDatabaseName;
        this.sourceCollectionName = sourceCollectionName;

        this.otherConnection = otherConnection;
        this.otherDatabaseName = otherDatabaseName;
        this.otherCollectionName = otherCollectionName;

        // The preset partner collection becomes the lookup's from value. For example, a partner
        // named orders gives a stage whose from is orders.
        this.lookupStage = new LookupStage(otherCollectionName);
    }

    public SourceRef getSelectedSource()
    {
        return selectedSource;
    }

    /**
     * Null clears the choice, which makes the collection selection page incomplete.
     */
    public void setSelectedSource(SourceRef ref)
    {
        selectedSource = ref;
    }

    public Document2 getSourceDocument()
    {
        return sourceDocument;
    }

    public ConnectionInfo getSourceConnection()
    {
        return sourceConnection;
    }

    public String getSourceDatabaseName()
    {
        return sourceDatabaseName;
    }

    public String getSourceCollectionName()
    {
        return sourceCollectionName;
    }

    public LookupStage getLookupStage()
    {
        return lookupStage;
    }

    public MergeOptions getOptions()
    {
        return options;
    }

    public SourceSelection getSourceSelection()
    {
        return sourceSelection;
    }

    public MergeMode getMode()
    {
        return mode;
    }

    public void setMode(MergeMode mode)
    {
        this.mode = mode;
    }

    public ConnectionInfo getOtherConnection()
    {
        return otherConnection;
    }

    public String getOtherDatabaseName()
    {
        return otherDatabaseName;
    }

    public String getOtherCollectionName()
    {
        return otherCollectionName;
    }
}
