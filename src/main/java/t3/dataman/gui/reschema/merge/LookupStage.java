/*
 * Collects the four values of a lookup stage and turns them into a BSON Document whose keys match
 * those of a MongoDB $lookup stage. The merge preview places this document into the MergeRunner it
 * builds.
 */
package t3.dataman.gui.reschema.merge;

import org.bson.Document;

/**
 * Holder for stage values.
 */
public class LookupStage
{
    private String localField;
    private String from;
    private String foreignField;
    private String asField;

    public LookupStage()
    {
    }

    /**
     * Only the source collection is set here; the three field names stay null until their setters
     * run.
     */
    public LookupStage(String from)
    {
        this.from = from;
    }

    public String getLocalField()
    {
        return localField;
    }

    public void setLocalField(String localField)
    {
        this.localField = localField;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getForeignField()
    {
        return foreignField;
    }

    public void setForeignField(String foreignField)
    {
        this.foreignField = foreignField;
    }

    public String getAs()
    {
        return asField;
    }

    public void setAs(String asField)
    {
        this.asField = asField;
    }

    /**
     * Every key is appended even when its value is null, so unset fields appear as null entries.
     * Keys are added in the order localField, from, foreignField, as.
     */
    public Document toDocument()
    {
        Document doc = new Document();
        doc.append("localField", localField);
        doc.append("from", from);
        doc.append("foreignField", foreignField);
        doc.append("as", asField);
        return doc;
    }
}
