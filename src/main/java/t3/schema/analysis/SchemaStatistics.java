package t3.schema.analysis;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Aggregates;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.utils.document.FieldType;
import stats.histogram.ArrayNode;
import stats.histogram.FieldNameLabelProvider;
import stats.histogram.FieldNode;
import stats.histogram.StatsNode;
import stats.histogram.TypeStats;
import stats.histogram.ValueBatcher;
import t3.schema.model.AnalysisResult;
import t3.schema.model.DataSource;
import t3.stats.histogram.model.ArrayRecord;
import t3.stats.histogram.model.DocumentRecord;
import t3.stats.histogram.model.MaskableField;
import t3.utils.AppPaths;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;

/**
 * Samples documents of a collection ($sample) and feeds every value to the statistics tree: each
 * field counts its types, objects their fields, arrays their elements by index and in the "[*]"
 * summary, and each type's statistics get the values. The ratios are computed once all values are
 * in.
 */
public final class SchemaStatistics {

    private SchemaStatistics() {
    }

    public static AnalysisResult analyze(ConnectionInfo connection, String database, String collection, int sampleSize) {
        MongoCollection<Document> source = connection.getDatabase(database).getCollection(collection);
        boolean view = connection.getDatabase(database).listCollections().filter(new Document("name", collection))
                .into(new java.util.ArrayList<>()).stream().anyMatch(info -> "view".equals(info.get("type")));
        List<Document> sample = source.aggregate(List.of(Aggregates.sample(sampleSize))).into(new java.util.ArrayList<>());
        return new AnalysisResult(new DataSource(database, collection, view), source.countDocuments(), build(sample));
    }

    /** The statistics tree of the documents, its ratios computed. */
    public static FieldNode build(Iterable<Document> documents) {
        FieldNode root = new FieldNode(null, "(root)");
        ValueBatcher batcher = new ValueBatcher();
        for (Document document : documents) {
            addDocument((FieldNameLabelProvider) root.accumulateOne(FieldType.OBJECT), document, batcher);
        }
        batcher.flush();
        computeRatios(root);
        return root;
    }

    private static void addDocument(FieldNameLabelProvider object, Document document, ValueBatcher batcher) {
        document.forEach((name, value) -> {
            FieldNode field = object.getOrCreateField(name);
            addValue(field.accumulateOne(DocumentConverter.typeOf(value)), value, batcher);
        });
    }

    private static void addValue(TypeStats type, Object value, ValueBatcher batcher) {
        if (type instanceof FieldNameLabelProvider) {
            addDocument((FieldNameLabelProvider) type, (Document) value, batcher);
            return;
        }
        batcher.submit(type, value);
        if (type instanceof ArrayNode) {
            ArrayNode array = (ArrayNode) type;
            List<?> elements = (List<?>) value;
            for (int i = 0; i < elements.size(); i++) {
                FieldType elementType = DocumentConverter.typeOf(elements.get(i));
                addValue(array.getOrCreateElement(elementType, i), elements.get(i), batcher);
                // the summary counted the element already; its type gets the value too
                addValue(array.getSummary().accumulate(elementType, 0), elements.get(i), batcher);
            }
        }
    }

    /** Parent and ancestor ratios, then global ratios, from the root down. */
    static void computeRatios(StatsNode node) {
        node.computeRatios();
        node.computeTotalRatio();
        if (node instanceof FieldNode) {
            ((FieldNode) node).getChildren().forEach(child -> computeRatios((StatsNode) child));
        } else if (node instanceof FieldNameLabelProvider) {
            ((FieldNameLabelProvider) node).getFields().forEach(SchemaStatistics::computeRatios);
        } else if (node instanceof ArrayNode) {
            computeRatios(((ArrayNode) node).getSummary());
            ((ArrayNode) node).getElements().forEach(child -> computeRatios((StatsNode) child));
        }
    }

    /** What is kept of an analysis: the source, its document count and the tree's records. */
    static class Saved {
        String database;
        String collection;
        boolean view;
        long documentCount;
        DocumentRecord root;
    }

    /** The records of the types, an ArrayRecord for the type "Array". */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
            if (token.getRawType() != MaskableField.class) {
                return null;
            }
            TypeAdapter<MaskableField> plain = gson.getDelegateAdapter(this, TypeToken.get(MaskableField.class));
            TypeAdapter<ArrayRecord> array = gson.getDelegateAdapter(this, TypeToken.get(ArrayRecord.class));
            TypeAdapter<JsonElement> json = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<MaskableField>() {
                @Override
                public void write(JsonWriter out, MaskableField value) throws IOException {
                    if (value instanceof ArrayRecord) {
                        array.write(out, (ArrayRecord) value);
                    } else {
                        plain.write(out, value);
                    }
                }

                @Override
                public MaskableField read(JsonReader in) throws IOException {
                    JsonElement element = json.read(in);
                    boolean isArray = FieldType.ARRAY.toString().equals(element.getAsJsonObject().get("type").getAsString());
                    return isArray ? array.fromJsonTree(element) : plain.fromJsonTree(element);
                }
            };
        }
    }).create();

    private static Path file(String database, String collection) {
        return AppPaths.resolve("schema-statistics").resolve(database + "." + collection + ".json");
    }

    /** Keeps the analysis, so that it opens again without sampling. */
    public static void save(AnalysisResult analysis) throws IOException {
        Saved saved = new Saved();
        saved.database = analysis.getDataSource().getDatabase();
        saved.collection = analysis.getDataSource().getCollection();
        saved.view = analysis.getDataSource().isView();
        saved.documentCount = analysis.getDocumentCount();
        saved.root = analysis.getRoot().toSerializedNode();
        Path path = file(saved.database, saved.collection);
        Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(saved));
    }

    /** The kept analysis of the collection, restored from its records; empty when none was kept. */
    public static Optional<AnalysisResult> load(String database, String collection) throws IOException {
        Path path = file(database, collection);
        if (!Files.exists(path)) {
            return Optional.empty();
        }
        Saved saved = GSON.fromJson(Files.readString(path), Saved.class);
        FieldNode root = (FieldNode) StatsNode.createFromRecord(null, saved.root);
        return Optional.of(new AnalysisResult(new DataSource(saved.database, saved.collection, saved.view), saved.documentCount, root));
    }
}
