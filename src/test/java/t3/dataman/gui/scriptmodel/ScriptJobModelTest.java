/*
 * Checks that a ScriptJob survives conversion to a map and back, including a map in the version 1
 * layout, and that copyWithNewIds gives fresh ids while keeping each unit's script and number in
 * place. The unit helper builds every ScriptUnit on one shared connection UUID with a folder
 * target, so the tests differ only in script text and unit number.
 */
package t3.dataman.gui.scriptmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.utils.export.ExportContainer;
import t3.utils.export.source.ConnectionExport;
import t3.utils.export.source.DatabaseExport;

class ScriptJobModelTest {
	/**
	 * One UUID per test instance, shared by every unit's source, so all units point at the same
	 * connection.
	 */
	private final UUID connection = UUID.randomUUID();

	/**
	 * Builds a unit whose source is database "shop" on connection "local", with the given script
	 * and number and a target in a fixed folder.
	 */
	private ScriptUnit unit(String script, int number) {
		ScriptUnit unit = ScriptUnit.create(null, new DatabaseExport(connection, "local", "shop"));
		unit.setScript(script);
		unit.setUnitNumber(number);
		unit.setTarget(new ScriptTarget(ExportContainer.folder("/tmp/scripts")));
		return unit;
	}

	@Test
	void jobsRoundTripThroughTheirMapAlsoFromAnOlderVersion() {
		ScriptJob job = new ScriptJob(UUID.randomUUID());
		job.getUnits().add(unit("db.a.find()", 1));
		ScriptUnit invalid = unit("db.b.find()", 2);
		// The second unit's target is marked invalid and given a remembered path, so the round
		// trip must carry the flag and the path, not only a valid target.
		invalid.getTarget().setPathValid(false);
		invalid.getTarget().setInvalidPath("/gone");
		job.getUnits().add(invalid);

		ScriptJob back = new ScriptJob(job.toMap());
		assertEquals(job.getJobId(), back.getJobId());
		// The units list is read back as a general element type, so a cast is needed; index 1 also
		// checks that the order of units survives.
		ScriptUnit second = (ScriptUnit) back.getUnits().get(1);
		assertEquals("db.b.find()", second.getScript());
		assertEquals("shop", second.getSource().getLevel1Name());
		assertFalse(second.getTarget().isPathValid());
		assertEquals("/gone", second.getTarget().getInvalidPath());

		// version 1 kept the ids as UUIDs and the source as an object
		UUID jobId = UUID.randomUUID();
		UUID unitId = UUID.randomUUID();
		// Raw types let one map hold UUIDs, a ConnectionExport object and a nested map side by
		// side, as the older layout did.
		Map unitMap = new HashMap();
		unitMap.put("unitId", unitId);
		unitMap.put("script", "show dbs");
		unitMap.put("source", new ConnectionExport(connection, "local"));
		unitMap.put("unitNumber", 1);
		unitMap.put("intelliShellScriptTarget", Map.of("container", ExportContainer.folder("/tmp").toMap()));
		// The "version" entry of 1 selects the old layout, whose keys differ from those written by
		// toMap.
		ScriptJob old = new ScriptJob(Map.of("version", 1, "jobId", jobId, "intelliShellScriptJobUnits", List.of(unitMap)));
		assertEquals(jobId, old.getJobId());
		ScriptUnit oldUnit = (ScriptUnit) old.getUnits().get(0);
		assertEquals(unitId, oldUnit.getUnitId());
		// The label comes from the ConnectionExport name, which shows that a source stored as an
		// object is still read.
		assertEquals("local", oldUnit.getLabel().getText());
	}

	@Test
	void copyWithNewIdsKeepsTheUnitsOrderAndText() {
		ScriptJob job = new ScriptJob(UUID.randomUUID());
		job.getUnits().add(unit("first", 1));
		job.getUnits().add(unit("second", 2));

		ScriptJob copy = job.copyWithNewIds();
		assertNotEquals(job.getJobId(), copy.getJobId());
		// Comparing by position over both units checks that the copy keeps their order.
		for (int i = 0; i < 2; i++) {
			ScriptUnit original = (ScriptUnit) job.getUnits().get(i);
			ScriptUnit copied = (ScriptUnit) copy.getUnits().get(i);
			assertEquals(original.getScript(), copied.getScript());
			assertEquals(original.getUnitNumber(), copied.getUnitNumber());
			assertNotEquals(original.getUnitId(), copied.getUnitId());
		}
	}
}
