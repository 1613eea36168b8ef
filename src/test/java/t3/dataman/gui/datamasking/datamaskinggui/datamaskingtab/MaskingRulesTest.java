/*
 * Builds three documents whose fields change type from one document to the next, analyzes their
 * schema into an UndoableAction, and sets a masking technique on four of its fields. The documents
 * then run through a DataTransferTask whose listener comes from MaskingListenerFactory: it masks
 * them with the model's rules into a DocumentBuffer and writes messages into a LogPair. The test
 * checks the masked documents and the exported log text. The field helper finds a top-level
 * FieldNode by name, and export writes the primary log to a string.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogExporter;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogPair;
import t3.utils.SchemaAnalyzer;
import t3.utils.conversion.DocumentConverter;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.datasource.ListSource;
import t3.utils.export.output.DocumentBuffer;

class MaskingRulesTest {

	@Test
	void rulesMaskByTypeShuffleAcrossDocumentsAndTheLogExportsWhatWasLeft() throws Exception {
		// Across the three documents age is Int32 twice and String once, code is Int32 then String
		// then absent, and note is present only in document 1, holding null.
		List<Document2> documents = Stream.of(
				new Document("_id", 1).append("city", "Oslo").append("age", 30).append("note", null).append("code", 7),
				new Document("_id", 2).append("city", "Paris").append("age", 40).append("code", "abc"),
				new Document("_id", 3).append("city", "Rome").append("age", "old"))
				.map(DocumentConverter::fromDocument).collect(Collectors.toList());
		UndoableAction model = new UndoableAction(SchemaAnalyzer.analyze("people", documents, true, true, true));
		field(model, "city").setTechnique(MaskingTechnique.SHUFFLING);
		assertEquals(1, field(model, "age").setTechnique(MaskingTechnique.NUMBER_VARIANCE), "only the Int32 type takes it");
		field(model, "note").setTechnique(MaskingTechnique.NULLIFICATION);
		assertEquals(1, field(model, "code").setTechnique(MaskingTechnique.CHARACTER_MASKING), "the String type of a field seen as Int32 first takes it");
		// The count is 4 because four fields carry a technique, even though age and code are
		// masked for only one of their types.
		assertEquals(4, model.getMaskedFieldCount());

		LogPair log = new LogPair();
		DocumentBuffer output = new DocumentBuffer();
		new DataTransferTask(new ListSource(documents), MaskingListenerFactory.create(output, model.getRules(), log).configure().build()).run();

		List<Document> masked = output.getDocuments().stream().map(DocumentConverter::toDocument).collect(Collectors.toList());
		assertEquals(List.of("Oslo", "Paris", "Rome"), masked.stream().map(d -> d.getString("city")).sorted().collect(Collectors.toList()));
		// The allowed drift is ten percent of each original value: 3 for 30 and 4 for 40.
		assertTrue(Math.abs(masked.get(0).getInteger("age") - 30) <= 3 && Math.abs(masked.get(1).getInteger("age") - 40) <= 4);
		// Document 3's age is a String, which has no rule, so it passes through unchanged; the log
		// check below reports the same case.
		assertEquals("old", masked.get(2).get("age"));
		// Only the String code is masked, keeping its first character, so 'abc' becomes 'a**',
		// while document 1's Int32 7 is left as it was.
		assertEquals(List.of(7, "a**"), List.of(masked.get(0).get("code"), masked.get(1).get("code")));

		String exported = export(log);
		assertTrue(exported.contains("(Document ID: 3) Field 'age' is of type 'String'. No masking rule set for this type."), exported);
		assertTrue(exported.contains("(Document ID: 1) Original value of field 'note' has not been modified."), exported);
		assertTrue(exported.matches("(?s)\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .+\\]  \\[INFO\\] Shuffled 3 values of field 'city'.*"), exported);
		assertEquals("", export(log), "an exported log is cleared");
	}

	private static String export(LogPair log) throws Exception {
		StringWriter text = new StringWriter();
		// The BufferedWriter must be flushed before the StringWriter is read, or text still held
		// in its buffer would be missing.
		BufferedWriter writer = new BufferedWriter(text);
		LogExporter.export(log.getPrimaryLog(), writer, false);
		writer.flush();
		return text.toString();
	}

	private static FieldNode field(UndoableAction model, String name) {
		// Only direct children of the root node are searched, and get() fails the test if no field
		// has that name.
		return model.fieldNode.getChildren().stream().filter(f -> f.getSchemaField().getName().equals(name)).findFirst().get();
	}
}
