/*
 * Builds the field-name suggestions offered for an aggregation pipeline, as a map from a parent
 * key to a list of FieldDescriptor. The pipeline supplier yields a Pair of how many stages to
 * consider and the list of PipelineStageNode. The top-level keys of the enabled stages are
 * gathered, and each is also offered in "$name" form. An enabled $group stage decides whether the
 * collection's own fields are kept: addAllFields skips them and addFilteredFields clears whatever
 * the map already held.
 */
package t3.utils.aggregate.fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.dataman.gui.aggregate.stages.PipelineStageNode;
import t3.utils.FieldDescriptor;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import t3.utils.dataio.json.parser.JsonDocumentParser;

public class FieldKeyCollector extends FieldGroup {

	private final Supplier databaseSupplier;
	private final Supplier collectionSupplier;
	private final Supplier pipelineSupplier;

	public FieldKeyCollector(Supplier pipelineSupplier, Supplier databaseSupplier, Supplier collectionSupplier) {
		this.pipelineSupplier = pipelineSupplier;
		this.databaseSupplier = databaseSupplier;
		this.collectionSupplier = collectionSupplier;
	}

	@Override
	protected void addFilteredFields(Map map, FieldTypeLabelProvider fieldTypeLabelProvider, Reference reference, ScanState scanState) {
		// The supplier is read twice here. The stage keys are computed before the map is cleared,
		// so a $group stage still contributes its own output keys.
		Map fieldKeys = collectFieldKeys(collectEnabledStages((Pair) pipelineSupplier.get()));
		if (hasEnabledGroupStage((Pair) pipelineSupplier.get())) {
			map.clear();
		}
		mergeInto(map, fieldKeys);
	}

	@Override
	protected void addAllFields(Map targetMap, FieldTypeLabelProvider fieldTypeLabelProvider, Reference reference, ScanState scanState) {
		Pair pipeline = (Pair) pipelineSupplier.get();
		// Collection fields are offered only when no enabled $group exists, because a $group stage
		// replaces the shape of the documents flowing through the pipeline.
		if (!hasEnabledGroupStage(pipeline)) {
			final String database = (String) databaseSupplier.get();
			final String collection = (String) collectionSupplier.get();
			Document2 rootDocument = getFieldSource().findCollectionDocument(database, collection);
			Map fieldsByParent = FieldSource.fieldsByParent(rootDocument);
			Map prefixedDolByParent = prefixKeys(fieldsByParent);
			mergeInto(targetMap, fieldsByParent);
			mergeInto(targetMap, prefixedDolByParent);
		}
		// Stage keys and their "$" forms are merged on every path, after any collection fields.
		Map fieldKeys = collectFieldKeys(collectEnabledStages(pipeline));
		Map prefixedDolByParent = prefixKeys(fieldKeys);
		mergeInto(targetMap, fieldKeys);
		mergeInto(targetMap, prefixedDolByParent);
	}

    /**
     * A null or non-positive count means there are no stages to inspect. Only the first size nodes
     * are searched for a $group stage that is also enabled.
     */
    private static boolean hasEnabledGroupStage(Pair pipeline) {
        Integer size = (Integer) pipeline.getFirst();
        if (size == null || size < 1) {
            return false;
        }
		List<PipelineStageNode> queryNodeParts = (List<PipelineStageNode>) pipeline.getSecond();
		return queryNodeParts.subList(0, size).stream()
				.anyMatch(np -> "$group".equals(np.getStageName()) && np.isEnabled());
	}
	
	/**
	 * Returns the parsed JSON of each enabled stage within the first size nodes, skipping $match
	 * stages. A stage whose JSON fails to parse is left out without any report.
	 */
	private static List collectEnabledStages(Pair pipeline){
		List queryStages=new ArrayList();
		int size=pipeline.getFirst()==null?0:(Integer)pipeline.getFirst();
		List queryNodeParts=(List)pipeline.getSecond();
		JsonDocumentParser parser = new JsonDocumentParser();
		for (int index = 0; index < size; index++) {
			PipelineStageNode qnp = (PipelineStageNode) queryNodeParts.get(index);
			if (!qnp.isEnabled() || "$match".equals(qnp.getStageName())) continue;
			try {
				Document2 qsdoc = parser.parse(qnp.getStageJson(), 0, false).getSecond();
				// Each enabled $group discards the stages collected before it. Only the last
				// $group and the stages after it remain, for example [$project, $group,
				// $addFields] gives [$group, $addFields].
				if ("$group".equals(qnp.getStageName())) {
					queryStages.clear();
				}
				queryStages.add(qsdoc);
			} catch (Exception e) {
			}
		}
		return queryStages;
	}
	
	/**
	 * Gathers the top-level child names of every collected stage into a set, so a name used by
	 * several stages appears once.
	 */
	private static Map collectFieldKeys(List queryStages){
		Set fields=new HashSet();
		for(Document2 queryStage:(List<Document2>)queryStages){
			((List<DocumentNode>) queryStage.getChildren()).forEach(child->fields.add(child.getName()));
		}
		// The result has a single root key "" whose names are sorted alphabetically and tagged
		// "field-key". An empty stage list gives "" mapped to an empty list.
		return Collections.singletonMap("", (List)fields.stream().sorted().map(s -> new FieldDescriptor((String) s,"field-key")).collect(Collectors.toList()));
	}
	
	/**
	 * For each source key, the target's existing list comes first, then the source list, and
	 * duplicates are dropped by equals. For example, target [a, b] merged with source [b, c]
	 * becomes [a, b, c]. Each merged key gets a new list, and keys missing from source are left
	 * untouched.
	 */
	private static void mergeInto(Map target,Map source){
		for(Map.Entry<String, List> entry:((Set<Map.Entry<String, List>>)source.entrySet())){
			String key=entry.getKey();
			List sourceValue=new ArrayList(entry.getValue());
			if(!target.containsKey(key)){
				target.put(key, new ArrayList());
			}
			List targetValue=(List)target.get(key);
			List mergedValue=new ArrayList(sourceValue.size()+targetValue.size());
			mergedValue.addAll(targetValue);
			mergedValue.addAll(sourceValue);
			target.put(key, (List)mergedValue.stream().distinct().collect(Collectors.toList()));
		}
	}

	/**
	 * Builds a new map in which each entry is given its "$" form. The input map is not modified.
	 */
	private static Map prefixKeys(Map map) {
		Map result = new HashMap();
		for (Map.Entry<String, List> entry : ((Set<Map.Entry<String, List>>) map.entrySet())) {
			String k = entry.getKey();
			List v = entry.getValue();
			// Under the root key "", each descriptor becomes "$name" of kind "field-reference" and
			// keeps its label and source, so "" → [a] gives "" → [$a].
			if (k.equals("")) {
				List prefixedValue = new ArrayList();
				for (FieldDescriptor descriptor : (List<FieldDescriptor>) v) {
					prefixedValue.add(new FieldDescriptor("$" + descriptor.getName(), "field-reference", descriptor.getLabel(), descriptor.getSource()));
				}
				result.put(k, prefixedValue);
				continue;
			}
			// Other keys are renamed instead, so "addr" becomes "$addr" and keeps the same list
			// object.
			result.put("$" + k, v);
		}
		return result;
	}

}
