/*
 * Groups ScriptUnit objects under a UUID and round-trips them through plain maps. toMap writes
 * version 2, with the id as a string and each unit's own map. The map constructor also reads
 * version 1 maps, where the id is a UUID object. copy rebuilds the job from its own map, and
 * copyWithNewIds then gives the job and every unit fresh ids. registerConverters sets XStream
 * field and type aliases for the model classes.
 */
package t3.dataman.gui.scriptmodel;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.ExportContainer;
import t3.utils.export.ExportOptions;

public class ScriptJob {

	/**
	 * Written into every map by toMap; the map constructor uses it to tell string ids from UUID
	 * objects.
	 */
	private static final int VERSION = 2;

	// uuid identifying the job
	UUID jobId;

	// list of scriptUnit instances with scripts to run
	private List units; // list of ScriptUnit

	public ScriptJob(UUID jobId) {
		this.units = new ArrayList();
		this.jobId = jobId;
	}

	public ScriptJob(Map map) {
		units = new ArrayList();
		// Above version 1 jobId was stored as a string, at version 1 as the UUID object itself,
		// and a map without jobId gets a random id; version must be present whenever jobId is,
		// since it is cast to int.
		if (map.containsKey("jobId") && ((int) map.get("version")) > 1) {
			jobId = UUID.fromString((String) map.get("jobId"));
		} else if (map.containsKey("jobId") && ((int) map.get("version")) == 1) {
			jobId = (UUID) map.get("jobId");
		} else {
			jobId = UUID.randomUUID();
		}
		// Each unit map is rebuilt in order by ScriptUnit.fromMap; the key must be present.
		List<Map> unitMaps = (List) map.get("intelliShellScriptJobUnits");
		for (Map unitMap : unitMaps) {
			units.add(ScriptUnit.fromMap(unitMap));
		}
	}

	public UUID getJobId() {
		return jobId;
	}

	/**
	 * Stores the given list itself, so later changes to that list are seen by the job.
	 */
	public void setUnits(List units) {
		this.units = units;
	}

	public List getUnits() {
		return units;
	}

	public Map toMap() {
		Map map = new HashMap<>();
		map.put("version", VERSION);

		map.put("jobId", jobId.toString());

		// The raw list is treated as ScriptUnit; each unit's toMap needs its source and target to
		// be set.
		List unitMapList = (List) ((List<ScriptUnit>) units).stream().map(ScriptUnit::toMap).collect(Collectors.toList());
		map.put("intelliShellScriptJobUnits", unitMapList);

		return map;
	}

	public ScriptJob copy() {
		// Round-trips through toMap, so the copy holds newly built units carrying the same ids.
		return new ScriptJob(toMap());
	}

	public ScriptJob copyWithNewIds() {
		var copy = copy();

		// Ids are regenerated on the copy only, so the original keeps its job and unit ids.
		copy.regenerateIds();
		return copy;
	}

	public void regenerateIds() {
		jobId = UUID.randomUUID();
		for (ScriptUnit jobUnit : (List<ScriptUnit>) units) {
			jobUnit.regenerateUnitId();
		}
	}

	public static void registerConverters(XStream xstream) {
		try {
			// getDeclaredField throws NoSuchFieldException when a field name does not exist, which
			// ties each alias to a real field name.
			xstream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("jobId")
					.getName());
			xstream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("units")
					.getName());
			xstream.aliasField("Jb", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitId")
					.getName());
			xstream.aliasField("fJ", ScriptUnit.class, ScriptUnit.class.getDeclaredField("connectionId")
					.getName());
			xstream.aliasField("Jc", ScriptUnit.class, ScriptUnit.class.getDeclaredField("script")
					.getName());
			xstream.aliasField("Jd", ScriptUnit.class, ScriptUnit.class.getDeclaredField("targetFilePath")
					.getName());
			xstream.aliasField("Je", ScriptUnit.class, ScriptUnit.class.getDeclaredField("label")
					.getName());
			xstream.aliasField("IA", ScriptUnit.class, ScriptUnit.class.getDeclaredField("source")
					.getName());
			xstream.aliasField("Jf", ScriptUnit.class, ScriptUnit.class.getDeclaredField("target")
					.getName());
			xstream.aliasField("Jg", ScriptUnit.class, ScriptUnit.class.getDeclaredField("listeners")
					.getName());
			xstream.aliasField("Jh", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitNumber")
					.getName());
			// The alias IA also names ScriptUnit.source; field aliases are registered per
			// declaring class.
			xstream.aliasField("IA", ConnectionLabel.class, ConnectionLabel.class.getDeclaredField("connection")
					.getName());
			xstream.aliasField("Ji", ScriptUnitItem.class, ScriptUnitItem.class.getDeclaredField("index")
					.getName());
			xstream.aliasField("Gb", ScriptUnitItem.class, ScriptUnitItem.class.getDeclaredField("unit")
					.getName());
			xstream.aliasField("Jj", ScriptUnitItem.class, ScriptUnitItem.class.getDeclaredField("tabItem")
					.getName());
			xstream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("pathState")
					.getName());
			xstream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("container")
					.getName());
			xstream.aliasField("Jm", PathState.class, PathState.class.getDeclaredField("invalidPath")
					.getName());
			xstream.aliasField("Jn", PathState.class, PathState.class.getDeclaredField("valid")
					.getName());
			xstream.aliasField("bsa", ExportOptions.class, ExportOptions.class.getDeclaredField("settings")
					.getName());
			xstream.aliasField("boa", ExportOptions.class, ExportOptions.class.getDeclaredField("extras")
					.getName());

			// Type aliases map these fixed element names to the model classes.
			xstream.aliasType("t3.dataman.gui.h.a.b.a", ScriptJob.class);
			xstream.aliasType("t3.dataman.gui.h.a.b.b", ScriptUnit.class);
			xstream.aliasType("t3.dataman.gui.h.a.b.d", ScriptUnitItem.class);
			xstream.aliasType("t3.dataman.gui.h.a.b.e", ScriptTarget.class);
			xstream.aliasType("t3.dataman.gui.h.a.b.f", PathState.class);
			xstream.aliasType("t3.utils.export.u", ExportContainer.class);
			xstream.aliasType("t3.utils.export.w", ExportOptions.class);
		} catch (NoSuchFieldException e) {
			// A missing field stops registration at that point, so the aliases after it are not
			// registered, and the error is only logged.
			Logger.error(e, "Field not found");
		}
	}
}
