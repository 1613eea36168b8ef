/*
 * Checks completion in three places: CompletionAssist with a TypeScriptCompletionProvider for
 * shell scripts, OperatorCompletionFilter and FieldGroup for field names sampled from collections,
 * and FieldKeyCollector for aggregation pipelines. The sampling tests insert documents into an
 * in-process MongoServer that MongoStandIn starts. Any test that starts a server or a provider
 * releases it in finally: the provider first, then the connection, then the server. ScopeType's
 * rules for telling object-literal keys from values are checked on plain lists.
 */
package t3.utils.aggregate.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.dataman.gui.aggregate.stages.PipelineStageNode;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;

class CompletionsTest {

	/**
	 * Puts the caret at the end of text and returns the entry names in the order the group gives
	 * them, so the asserts compare ordered lists.
	 */
	private static List<String> names(FieldGroup group, String text) {
		return group.getFilteredCompletions(text, text.length()).getEntries().stream().map(CompletionEntry::getName).collect(Collectors.toList());
	}

	@Test
	void ctrlSpaceInAScriptOffersTheLanguageServiceEntriesAndAfterFindTheSampledFields() {
		MongoServer server = MongoStandIn.start();
		ConnectionInfo conn = new ConnectionInfo(new ConnectionTarget(UUID.randomUUID(), "stand-in", MongoStandIn.uri(server)));
		TypeScriptCompletionProvider typescript = new TypeScriptCompletionProvider();
		try {
			conn.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen").append("address", new Document("city", "Oslo")));
			DefaultDatabaseScope scope = new DefaultDatabaseScope(conn, "shop");
			// Typing li after find({}) puts limit first. The content holds only the missing
			// suffix, mit(), because li is already typed; the label shows the signature.
			IContentProposal limit = CompletionAssist.shellCompletions(typescript, scope, "db.orders.find({}).li").get(0);
			assertEquals("mit()", limit.getContent());
			assertEquals("limit(n)", limit.getLabel());
			assertTrue(limit.getDescription().contains("Returns at most n documents"), limit.getDescription());
			// Inside a find filter after address., the offers come from the scope's sampled
			// fields, so only the nested key city appears.
			List<String> fields = CompletionAssist.shellCompletions(typescript, scope, "db.orders.find({item: 'pen', address.").stream()
				.map(IContentProposal::getLabel).collect(Collectors.toList());
			assertEquals(List.of("city"), fields);
		} finally {
			typescript.dispose();
			conn.close();
			server.shutdownNow();
		}
	}

	@Test
	void aDeclaredFunctionLeftOutOfOneCompletionGetsItsSignatureInALaterOne() {
		TypeScriptCompletionProvider typescript = new TypeScriptCompletionProvider();
		try {
			// Warms the provider with an unrelated prefix. The later completion on printj must
			// still carry printjson's signature as its label.
			CompletionAssist.shellCompletions(typescript, null, "pa");
			assertEquals("printjson(value)", CompletionAssist.shellCompletions(typescript, null, "printj").get(0).getLabel());
		} finally {
			typescript.dispose();
		}
	}

	@Test
	void fieldNamesAreSampledFromTheCollectionAndFilteredByOperator() {
		MongoServer server = MongoStandIn.start();
		ConnectionInfo conn = new ConnectionInfo(new ConnectionTarget(UUID.randomUUID(), "stand-in", MongoStandIn.uri(server)));
		try {
			conn.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("item", "pen").append("address", new Document("city", "Oslo")),
				new Document("qty", 2)));
			OperatorCompletionFilter find = OperatorCompletionFilter.forOperator(QueryOperator.Find);
			find.setFieldSource(new DatabaseScope(conn, "shop", "orders"));
			// The sampled fields of both documents are merged and sorted, _id included: address
			// and item come from the first document, qty from the second.
			assertEquals(List.of("_id", "address", "item", "qty"), names(find, ""));
			// A dotted prefix narrows the offers to the nested keys of address.
			assertEquals(List.of("city"), names(find, "address.c"));
			// Find offers query operators such as $gt, $in and $elemMatch.
			assertTrue(names(find, "$").containsAll(List.of("$gt", "$in", "$elemMatch")));
			// $slice belongs to projection only, so find leaves it out.
			assertFalse(names(find, "$").contains("$slice"));

			OperatorCompletionFilter projection = OperatorCompletionFilter.forOperator(QueryOperator.Projection);
			projection.setFieldSource(new DatabaseScope(conn, "shop", "orders"));
			// Projection narrows $ completions to exactly these three, in this order, and sort
			// narrows them to $meta alone.
			assertEquals(List.of("$elemMatch", "$slice", "$meta"), names(projection, "$"));
			OperatorCompletionFilter sort = OperatorCompletionFilter.forOperator(QueryOperator.Sort);
			sort.setFieldSource(new DatabaseScope(conn, "shop", "orders"));
			assertEquals(List.of("$meta"), names(sort, "$"));

			// a view refuses the _id hint (BadValue): the sample is taken again without hint and sort
			conn.getDatabase("shop").createView("pens", "orders", List.of(new Document("$match", new Document("item", "pen"))));
			sort.setFieldSource(new DatabaseScope(conn, "shop", "pens"));
			// The view's $match keeps only the document whose item is pen, so qty is missing from
			// its sample.
			assertEquals(List.of("_id", "address", "item"), names(sort, ""));

			FieldGroup shell = new FieldGroup();
			shell.setFieldSource(new DefaultDatabaseScope(conn, "shop"));
			// The nested Reference models db.orders, with db as the parent identifier. The shell
			// group therefore samples orders in the shop scope and completes it to item.
			shell.setReference(new Reference("orders", ReferenceKind.Identifier, null, new Reference("db", ReferenceKind.Identifier, null, null)));
			assertEquals(List.of("item"), names(shell, "it"));
		} finally {
			conn.close();
			server.shutdownNow();
		}
	}

	@Test
	void pipelineKeysComeFromTheLastEnabledGroupOn() {
		List<PipelineStageNode> stages = List.of(new PipelineStageNode("$project", true, "{a: 1}"),
			new PipelineStageNode("$group", true, "{_id: '$a', total: {$sum: 1}}"),
			new PipelineStageNode("$group", false, "{_id: '$x', skipped: {$sum: 1}}"),
			new PipelineStageNode("$addFields", true, "{c: 1}"));
		// The first supplier gives the stage count with the list; the database and collection
		// names come from the other two suppliers.
		FieldKeyCollector collector = new FieldKeyCollector(() -> new Pair<>(stages.size(), stages), () -> "shop", () -> "orders");
		// Keys start at the last enabled $group, and the disabled one is ignored. _id and total
		// come from that $group, and c is added by the later $addFields. The a from $project is
		// dropped because the $group replaces it. All plain names come first, then the same names
		// with a $ prefix as field references.
		assertEquals(List.of("_id", "c", "total", "$_id", "$c", "$total"), names(collector, ""));
	}

	@Test
	void scopeTypesTellObjectLiteralKeysFromValues() {
		// A Comma after a Brace inside a Parenthesis still counts as key position. A Colon after
		// the Brace turns the element into a value, and a Parenthesis after that Colon takes it
		// out of the object-literal field.
		assertTrue(ScopeType.isElementObjectLiteralKey(List.of(ScopeType.Parenthesis, ScopeType.Brace, ScopeType.Comma)));
		assertFalse(ScopeType.isElementObjectLiteralKey(List.of(ScopeType.Brace, ScopeType.Colon)));
		assertTrue(ScopeType.isElementObjectLiteralField(List.of(ScopeType.Brace, ScopeType.Colon)));
		assertFalse(ScopeType.isElementObjectLiteralField(List.of(ScopeType.Brace, ScopeType.Colon, ScopeType.Parenthesis)));
	}
}
