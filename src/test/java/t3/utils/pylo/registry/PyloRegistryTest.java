/*
 * Exercises the PyloRegistry singleton's commit history, callbacks and revert, and PyloField's
 * round trip through its map form. The history test waits for each commit to show up before it
 * goes on. It then checks that only the five newest entries are kept, newest first, and that a
 * revert brings the newest committed value back.
 */
package t3.utils.pylo.registry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.utils.AppPaths;

class PyloRegistryTest {

	/**
	 * Polls up to 100 times with 20 ms pauses, about two seconds in all, then asserts once more,
	 * so a timeout fails with the condition still false.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void historyKeepsTheFiveNewestCommitsAndRevertGoesBackToTheNewest() throws Exception {
		// A fresh temporary data directory, so history left by earlier runs cannot count towards
		// the sizes checked here.
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("pylo").toString());
		PyloRegistry registry = PyloRegistry.getInstance();
		UUID id = UUID.randomUUID();
		// A one-element array lets the lambda count calls; one callback per commit gives 7.
		int[] told = {0};
		registry.registerCallback(id, () -> told[0]++);
		for (int i = 1; i <= 7; i++) {
			PyloField field = new PyloField("total", String.valueOf(i), FieldType.NUMBER_INT, null);
			registry.putField(id, field);
			registry.commitField(id);
			// Waits until this commit's field heads the history before making the next, so the
			// seven commits land in order.
			waitFor(() -> registry.getHistory(id) != null && field.equals(registry.getHistory(id).peek()));
		}
		Deque<PyloField> history = registry.getHistory(id);
		// Seven commits with a limit of five leave values 7 down to 3; values 1 and 2 were dropped
		// from the tail.
		assertEquals(5, history.size());
		assertEquals("7", history.getFirst().getFieldValue());
		assertEquals("3", history.getLast().getFieldValue());
		assertEquals(7, told[0]);

		// Commits again without a new field; a fixed sleep is used because nothing observable is
		// expected to change.
		registry.commitField(id);
		Thread.sleep(100);
		assertEquals(5, registry.getHistory(id).size(), "the same field is not committed twice");

		// The draft is put but not committed, so reverting must bring back the newest committed
		// value, "7".
		registry.putField(id, new PyloField("total", "draft", FieldType.NUMBER_INT, null));
		registry.revertField(id);
		waitFor(() -> registry.getField(id) != null && "7".equals(registry.getField(id).getFieldValue()));
	}

	@Test
	void fieldsAreEncryptedAtRestAndReadBack() {
		PyloField field = new PyloField("name", "secret value", FieldType.STRING, Map.of("row", 1));
		Map map = field.toMap();
		// The raw value bytes must not contain the plain text; fromMap restores an equal field
		// that reports itself encrypted, with its sql ids intact.
		assertFalse(new String((byte[]) map.get("pyloFieldValue"), StandardCharsets.UTF_8).contains("secret"));
		PyloField back = PyloField.fromMap(map);
		assertEquals(field, back);
		assertTrue(back.isEncrypted());
		assertArrayEquals(new Object[] {1}, back.getSqlIds().values().toArray());
	}
}
