/*
 * Collects the documents an operation produced, keyed by TargetCollection in first-seen order.
 * Each key maps to a list of its documents in the order they were added.
 */
package t3.dataman.gui.operations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.utils.document.Document2;
import t3.dataman.gui.migration.TargetCollection;

/**
 * Documents produced by an operation, grouped by the collection they belong to
 */
public class OperationResult {

    LinkedHashMap resultsByCollection = new LinkedHashMap();

    public OperationResult() {

    }

    public void add(TargetCollection collectionInfo, Document2 document) {

        // The first document for a collection creates its list; later ones append to it. Key
        // matching uses TargetCollection's equals and hashCode.
        if (resultsByCollection.containsKey(collectionInfo)) {
            ((List) resultsByCollection.get(collectionInfo)).add(document);
        } else {
            List list = new ArrayList();
            list.add(document);
            resultsByCollection.put(collectionInfo, list);
        }

    }

    public LinkedHashMap getResults() {
        return resultsByCollection;
    }

}
