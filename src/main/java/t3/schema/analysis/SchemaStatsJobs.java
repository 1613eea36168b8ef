/*
 * Runs a sampled schema analysis of a MongoDB collection. The menu action asks for a sample size;
 * start then runs analyze as a task, saves the AnalysisResult to a per-collection file and opens
 * it in a new tab on the UI thread. analyze walks each document recursively through record, which
 * counts the document on every node it touches and submits each value to a ValueBatcher.
 * computeRatios then derives the probabilities top-down once all samples are in. contribute and
 * start share savedFile, so the reopen item appears only after a save has succeeded.
 */
package t3.schema.analysis;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.utils.docsview.TaskType;
import app.utils.document.FieldType;
import schema.stats.DocumentRecord;
import stats.histogram.ArrayNode;
import stats.histogram.FieldNameLabelProvider;
import stats.histogram.FieldNode;
import stats.histogram.StatsNode;
import stats.histogram.TypeStats;
import stats.histogram.ValueBatcher;
import t3.dataman.gui.MainWindow;
import t3.schema.model.AnalysisResult;
import t3.utils.AppPaths;
import t3.utils.NumberTypes;
import t3.utils.conversion.DocumentConverter;
import t3.utils.tasks.Task;
import t3.utils.tree.CollectionItem;

/**
 * Schema statistics in the navigator's context menu of a collection: samples up to the chosen number
 * of its documents as a task of the task list, feeds every value to the statistics tree, saves the
 * finished analysis and shows it in the content pane. Open saved schema statistics shows the last one
 * again without sampling.
 */
public final class SchemaStatsJobs {

    private SchemaStatsJobs() {
    }

    /** Navigator context-menu contributor. */
    public static void contribute(IMenuManager menu, Object selected) {
        // Any other selection adds no menu items.
        if (!(selected instanceof CollectionItem)) {
            return;
        }
        CollectionItem item = (CollectionItem) selected;
        menu.add(new Action("Schema statistics") {
            @Override
            public void run() {
                // The validator accepts 1 to 999,999,999 with no leading zero, so parseInt below
                // never overflows and never sees zero.
                InputDialog size = new InputDialog(MainWindow.getShell(), "Schema statistics", "Number of documents to sample:", "1000",
                        text -> text.matches("[1-9][0-9]{0,8}") ? null : "Please enter a positive number.");
                if (size.open() == Window.OK) {
                    start(item, Integer.parseInt(size.getValue()));
                }
            }
        });
        // The file is checked when the menu is built, so the reopen item is offered only if a
        // saved analysis exists at that moment.
        if (Files.exists(savedFile(item))) {
            menu.add(new Action("Open saved schema statistics") {
                @Override
                public void run() {
                    try {
                        show(AnalysisResult.load(savedFile(item)));
                    } catch (Exception e) {
                        // Any failure, whether I/O, an unknown class or a bad cast, is shown in an
                        // error dialog instead of being thrown.
                        MessageDialog.openError(MainWindow.getShell(), "Schema statistics", "The saved analysis could not be read: " + e.getMessage());
                    }
                }
            });
        }
    }

    static Path savedFile(CollectionItem item) {
        // One file per connection id, database and collection, for example c1.shop.orders.stats,
        // so a new analysis overwrites the previous one for that collection.
        return AppPaths.resolve("schema-statistics").resolve(item.getConnection().getId() + "." + item.getDatabaseName() + "." + item.getName() + ".stats");
    }

    public static Task start(CollectionItem item, int sampleSize) {
        // Display.getCurrent is non-null only on the UI thread, so it is read here, before the
        // task body runs, for the asyncExec at the end.
        Display display = Display.getCurrent();
        Task task = MainWindow.getInstance().getTaskManager().newTask()
                .title("Schema statistics of " + item.getDatabaseName() + "." + item.getName()).type(TaskType.OTHER).cancellable(true).create();
        MainWindow.getInstance().showTasks();
        task.run(t -> {
            MongoDatabase database = item.getConnection().getDatabase(item.getDatabaseName());
            // Reads this collection's listCollections entry to tell a view from a collection; a
            // missing entry counts as not a view.
            Document info = database.listCollections().filter(new Document("name", item.getName())).first();
            AnalysisResult result = analyze(database.getCollection(item.getName()),
                    new AnalysisResult.DataSource(item.getDatabaseName(), item.getName(), info != null && "view".equals(info.getString("type"))), sampleSize, t);
            // A cancelled run is neither saved nor shown, even though analyze has already returned
            // a partial result.
            if (t.isCancelled()) {
                return;
            }
            try {
                // A failed save only relays a warning; the result is still reported and shown.
                result.save(savedFile(item));
            } catch (java.io.IOException e) {
                t.relayMessage("The analysis could not be saved: " + e.getMessage(), app.utils.docsview.MessageLevel.WARNING);
            }
            t.reportMessage(result.getRoot().getOccurrences() + " documents analysed");
            // Posts the tab to the UI thread through the display captured before the task started.
            display.asyncExec(() -> show(result));
        });
        return task;
    }

    static void show(AnalysisResult result) {
        MainWindow.getInstance().getContentPane().addTab(new DocumentRecord(MainWindow.getInstance().getContentPane().getFolder(), result));
    }

    /** Samples the first sampleSize documents of the collection into a new statistics tree. */
    public static AnalysisResult analyze(MongoCollection<Document> collection, AnalysisResult.DataSource source, int sampleSize, Task task) {
        // A view gets -1 and is never counted; estimatedDocumentCount is asked only for real
        // collections.
        long total = source.isView() ? -1 : collection.estimatedDocumentCount();
        // The root field has no parent and is named after the collection; this is the root that
        // ProbabilityHelper skips.
        FieldNode root = new FieldNode(null, collection.getNamespace().getCollectionName());
        ValueBatcher batcher = new ValueBatcher();
        long document = 0;
        // limit caps the cursor at sampleSize documents, taken in the server's default order.
        for (Document sample : collection.find().limit(sampleSize)) {
            // Cancellation is checked before each document, so the tree holds only documents that
            // were recorded whole.
            if (task != null && task.isCancelled()) {
                break;
            }
            // This 1-based ordinal is passed to every countDocument call made for this sample.
            document++;
            root.countDocument(document);
            // Each sample is recorded as an OBJECT type under the root, and the recursion starts
            // there.
            record(root.accumulateOne(FieldType.OBJECT), sample, document, batcher);
            if (task != null) {
                // The progress total is sampleSize, or the estimated count when that is smaller.
                // Example: sampleSize 1000 on a 250-document collection reports out of 250; on a
                // view (-1) it reports out of 1000.
                task.reportProgress(document, Math.min(sampleSize, total < 0 ? sampleSize : total));
            }
        }
        // flush runs once, after the last sample and before computeRatios.
        batcher.flush();
        computeRatios(root);
        return new AnalysisResult(source, total, root);
    }

    private static void record(TypeStats type, Object value, long document, ValueBatcher batcher) {
        // Every type node a value passes through counts the current document and receives the
        // value.
        type.countDocument(document);
        batcher.submit(type, value);
        // For a type that has named fields, the value must be a Map; each key gets its FieldNode,
        // created on first sight, and the recursion continues with the type of that key's value.
        if (type instanceof FieldNameLabelProvider) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                FieldNode field = ((FieldNameLabelProvider) type).getOrCreateField(entry.getKey());
                field.countDocument(document);
                record(field.accumulateOne(DocumentConverter.typeOf(entry.getValue())), entry.getValue(), document, batcher);
            }
        } else if (type instanceof ArrayNode) {
            ArrayNode array = (ArrayNode) type;
            List<Object> elements = (List<Object>) value;
            // Each element is recorded twice: under its positional element node for index i, and
            // under the array's summary. So both per-position statistics and the overall element
            // mix are kept.
            for (int i = 0; i < elements.size(); i++) {
                FieldType elementType = DocumentConverter.typeOf(elements.get(i));
                TypeStats element = array.getOrCreateElement(elementType, i);
                element.getOwnerField().countDocument(document);
                record(element, elements.get(i), document, batcher);
                array.getSummary().countDocument(document);
                // childOfType throws IllegalStateException if the summary has no child for this
                // element's type.
                record(childOfType(array.getSummary(), elementType), elements.get(i), document, batcher);
            }
        }
    }

    /** The type child of a field that values of the type go to (numbers share one). */
    private static TypeStats childOfType(FieldNode field, FieldType type) {
        // Any type that NumberTypes reports as numeric is looked up under the single NUMBER child.
        FieldType target = NumberTypes.numberTypeOf(type).isPresent() ? FieldType.NUMBER : type;
        for (Object child : field.getChildren()) {
            if (((TypeStats) child).getType() == target) {
                return (TypeStats) child;
            }
        }
        throw new IllegalStateException("No " + type + " in " + field.getName());
    }

    /** Ratios top-down: each node's global probability rests on its parent's. */
    static void computeRatios(StatsNode node) {
        // This node's own and total ratios are computed before any child's, since each child's
        // totals rest on its parent's.
        node.computeRatios();
        node.computeTotalRatio();
        if (node instanceof FieldNode) {
            ((FieldNode) node).getChildren().forEach(child -> computeRatios((StatsNode) child));
        } else if (node instanceof FieldNameLabelProvider) {
            ((FieldNameLabelProvider) node).getFields().forEach(SchemaStatsJobs::computeRatios);
        } else if (node instanceof ArrayNode) {
            // An array recurses into its summary as well as into every positional element.
            computeRatios(((ArrayNode) node).getSummary());
            ((ArrayNode) node).getElements().forEach(child -> computeRatios((StatsNode) child));
        }
    }
}
