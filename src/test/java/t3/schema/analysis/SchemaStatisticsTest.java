package t3.schema.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import stats.histogram.ArrayNode;
import stats.histogram.FieldNameLabelProvider;
import stats.histogram.FieldNode;
import stats.histogram.NumberStats;
import stats.histogram.TypeStats;
import t3.schema.model.AnalysisResult;
import t3.schema.model.DataSource;
import t3.stats.histogram.builders.StatsBuilder;
import t3.stats.histogram.model.BucketRecord;
import t3.utils.AppPaths;

class SchemaStatisticsTest {

	@Test
	void numericTypesFoldIntoOneNumberChildThatKeepsTheExactTypes() {
		FieldNode root = SchemaStatistics.build(List.of(new Document("n", 1), new Document("n", 2L), new Document("n", 2.5), new Document("n", "x")));
		FieldNode n = field(root, "n");
		assertEquals(List.of("Number", "String"), typeNames(n));
		NumberStats number = (NumberStats) n.getChildren().iterator().next();
		assertEquals(3, number.getOccurrences());
		assertEquals(Map.of("Double", 1L, "Int32", 1L, "Int64", 1L), number.getSubtypes());
		assertEquals(0.75, number.getTypeProbability());
	}

	@Test
	void ratiosAreTakenAgainstTheParentTheNearestFieldAndAllDocuments() {
		FieldNode root = SchemaStatistics.build(List.of(new Document("a", new Document("b", 1)), new Document("a", new Document("c", 1)),
				new Document("a", 5), new Document("x", 1)));
		FieldNode a = field(root, "a");
		assertEquals(0.75, a.getParentRatio());
		assertEquals(0.75, a.getGlobalProbability());
		FieldNode b = field(a, "b");
		// in one of the two sub-documents, in one of the three values of "a", in one of four documents
		assertEquals(0.5, b.getParentRatio());
		assertEquals(1 / 3.0, b.getAncestorRatio(), 1e-9);
		assertEquals(0.25, b.getGlobalProbability(), 1e-9);
		assertEquals(1, b.getContainingDocuments());
	}

	@Test
	void arraysCountTheirLengthsElementsByIndexAndAllElementsInTheSummary() {
		FieldNode root = SchemaStatistics.build(List.of(new Document("t", List.of(1, 2)), new Document("t", List.of("x")), new Document("t", List.of())));
		ArrayNode array = field(root, "t").getArrayChild();
		assertEquals("t[*]", array.getSummary().getName());
		assertEquals(3, array.getTotalCount());
		assertEquals(1.0, array.getAverageElementCount());
		assertEquals(List.of("Number", "String"), typeNames(array.getSummary()));
		FieldNode first = (FieldNode) array.getElements().iterator().next();
		assertEquals("t.0", first.getName());
		assertEquals(2 / 3.0, first.getParentRatio(), 1e-9);
		List<Long> lengths = new ArrayList<>();
		for (BucketRecord bucket : ((StatsBuilder) array.streamStats().findFirst().get()).getStats().buckets) {
			lengths.add(bucket.count);
		}
		assertEquals(List.of(1L, 1L, 1L), lengths);
	}

	@Test
	void aKeptAnalysisIsRestoredEqualToTheSavedTree() throws Exception {
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("schema").toString());
		FieldNode root = SchemaStatistics.build(List.of(
				new Document("a", new Document("b", List.of(new Document("c", true), 3.5))).append("s", "text").append("d", new java.util.Date(0)),
				new Document("a", List.of(List.of(1, 2))).append("s", "more text").append("n", 7L)));
		SchemaStatistics.save(new AnalysisResult(new DataSource("shop", "orders", false), 9, root));
		AnalysisResult kept = SchemaStatistics.load("shop", "orders").get();
		assertEquals(9, kept.getDocumentCount());
		assertEquals(new Gson().toJson(root.toSerializedNode()), new Gson().toJson(kept.getRoot().toSerializedNode()));
		assertEquals(List.of("Array", "Object"), typeNames(field(kept.getRoot(), "a")));
	}

	private static FieldNode field(FieldNode parent, String name) {
		for (FieldNode field : ((FieldNameLabelProvider) parent.getObjectChild()).getFields()) {
			if (field.getRawName().equals(name)) {
				return field;
			}
		}
		throw new AssertionError("no field " + name);
	}

	private static List<String> typeNames(FieldNode field) {
		List<String> names = new ArrayList<>();
		for (Object type : field.getChildren()) {
			names.add(((TypeStats) type).getTypeName());
		}
		return names;
	}
}
