/*
 * Walks a query model tree from its root and gathers issues about dataset scope, dataset
 * readability, join column matching and column references. Join nodes add their readable datasets
 * to a scope map and hand a copy to their child, so a dataset is visible only beneath the join
 * that introduces it. Column names come from the validator's metadata provider, and lookup
 * failures become issues, not exceptions.
 */
package t3.utils.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.querymodel.ColumnNode;
import t3.utils.querymodel.ColumnPair;
import t3.utils.querymodel.DatasetNode;
import t3.utils.querymodel.Join;
import t3.utils.querymodel.JoinCondition;
import t3.utils.querymodel.JoinNode;
import t3.utils.querymodel.JoinResolver;
import t3.utils.querymodel.Node;
import t3.utils.querymodel.NodeGroup;
import t3.utils.querymodel.Placeholder;
import t3.utils.querymodel.QueryDataset;
import t3.utils.querymodel.QueryModel;
import t3.utils.querymodel.TableDataset;
import t3.utils.validation.issues.DatasetContextIssue;
import t3.utils.validation.issues.JoinConditionIssue;
import t3.utils.validation.issues.PlaceholderIssue;
import t3.utils.validation.issues.TableReadIssue;
import t3.utils.validation.issues.UnresolvedColumnIssue;
import t3.utils.validation.issues.UnresolvedJoinIssue;
import t3.utils.validation.issues.UnresolvedSourceIssue;

class IssueCollector {
    final MetadataValidator validator;

    /**
     * Filled across the whole walk and returned as is by collect(), so a second collect() on one
     * instance appends a second round of issues.
     */
    private final List issues;
    private final JoinResolver joinResolver;

    private final QueryModel queryModel;

    IssueCollector(MetadataValidator validator, QueryModel queryModel) {
        this.validator = validator;
        this.issues = new ArrayList<>();
        this.queryModel = queryModel;
        this.joinResolver = new JoinResolver(queryModel);
    }

    public List collect() {
        // The root starts with an empty scope, so only datasets introduced by joins can ever be
        // referenced.
        collectNode(queryModel.getRootNode(), Collections.emptyMap());
        return issues;
    }

    private void collectNode(Node node, Map datasetDefinitions) {
        if (node instanceof JoinNode) {
            collectJoinNode((JoinNode) node, datasetDefinitions);
        } else if (node instanceof NodeGroup) {
            collectNodeGroup((NodeGroup) node, datasetDefinitions);
        } else if (node instanceof ColumnNode) {
            collectColumnNode((ColumnNode) node, datasetDefinitions);
        }
    }

    private void collectJoinNode(JoinNode joinNode, Map datasetDefinitions) {
        // Copied so datasets added here never leak into the caller's map or into sibling nodes of
        // a group.
        Map currentDatasets = new HashMap<>(datasetDefinitions);

        Join join = joinNode.getJoin();

        var leftDataset = joinResolver.resolve(join);

        // Is the left dataset in scope?
        if (leftDataset != null && !currentDatasets.containsKey(join.getSourceName())) {
            this.issues.add(new DatasetContextIssue(join, join.getSourceName()));
        }

        // Does the right dataset exist?
        if (reportIfInvalid(join.getTargetDataset())) {
            currentDatasets.put(join.getTargetDataset().getName(), join.getTargetDataset());
        }

        // Can this join resolve to a valid one?
        if (!joinMatches(join, currentDatasets)) {
            this.issues.add(new UnresolvedJoinIssue(join));
        }

        // Are the join conditions ok?
        for (JoinCondition condition : (List<JoinCondition>) join.getConditions()) {
            // Is the dataset being referenced in scope?
            if (!currentDatasets.containsKey(condition.getSourceName())) {
                this.issues.add(new DatasetContextIssue(join, condition.getSourceName()));
            }

            // Does the right dataset exist?
            if (reportIfInvalid(condition.getTargetDataset())) {
                currentDatasets.put(condition.getTargetDataset().getName(), condition.getTargetDataset());
            }

            // Can this condition resolve to a valid one?
            if (!conditionMatches(condition, currentDatasets)) {
                this.issues.add(new JoinConditionIssue(join, condition));
            }
        }

        if (joinNode.getJoin() != null) {
            // The child gets a copy holding every target added by this join and its conditions.
            collectNode(joinNode.getChild(), new HashMap(currentDatasets));
        }
    }

    private void collectColumnNode(ColumnNode column, Map datasetDefinitions) {
        String sourceName = column.getSource().getDatasetName();
        // Is the dataset reference in scope?
        if (datasetDefinitions.containsKey(sourceName) && !Strings.isNullOrEmpty(column.getSource().getColumnName())) {
            try {
                DatasetNode datasetNode = (DatasetNode) datasetDefinitions.get(sourceName);

                // Is the column defined in the dataset
                if (!validator.metadataProvider.getColumnNames(datasetNode).contains(column.getSource().getColumnName())) {
                    this.issues.add(new UnresolvedColumnIssue(column));
                }
            } catch (Exception e) {
                Logger.error(e, "An error occurred while fetching SQL metadata");
                this.issues.add(new UnresolvedColumnIssue(column));
            }
        } else {
            this.issues.add(new UnresolvedSourceIssue(column));
        }
    }

    private void collectNodeGroup(NodeGroup nodeGroup, Map datasetDefinitions) {
        for (var pair : (List<Pair>) nodeGroup.getEntries()) {
            collectNode((Node) pair.getValue(), datasetDefinitions);
        }
    }

    /**
     * Returns true when the dataset may enter scope; the column lookup is only a readability probe
     * and its result is dropped. Types other than these three pass unchecked.
     */
    private boolean reportIfInvalid(DatasetNode datasetNode) {
        if (datasetNode instanceof Placeholder) {
            this.issues.add(new PlaceholderIssue((Placeholder) datasetNode));
            return false;
        } else if (datasetNode instanceof TableDataset) {
            final var tableDataset = (TableDataset) datasetNode;
            try {
                this.validator.metadataProvider.getColumnNames(tableDataset);
            } catch (Exception e) {
                this.issues.add(new TableReadIssue(tableDataset));
                return false;
            }
        } else if (datasetNode instanceof QueryDataset) {
            QueryDataset queryDataset = (QueryDataset) datasetNode;
            try {
                this.validator.metadataProvider.getColumnNames(queryDataset);
            } catch (Exception e) {
                this.issues.add(new TableReadIssue(queryDataset));
                return false;
            }
        }

        return true;
    }

    /**
     * True only if both names are in scope and every pair names a source column of the source
     * dataset and a target column of the target dataset; a null source name returns true at once.
     * Example: a has [id], b has [a_id], pair (id, a_id) gives true; pair (id, x) or no pairs
     * gives false.
     */
    private boolean joinConditionsMatch(String sourceName, String targetName, List columnPairs, Map datasets) {
        boolean isValid = true;

        if (sourceName == null) {
            return true;
        }

        if (!datasets.containsKey(sourceName)) {
            return false;
        }

        if (!datasets.containsKey(targetName)) {
            return false;
        }

        List sourceColumns = new ArrayList<>();
        List targetColumns = new ArrayList<>();
        // After a metadata failure the lists stay empty or partial, so any non-empty pair list
        // fails instead of throwing.
        try {
            sourceColumns.addAll(validator.metadataProvider.getColumnNames((DatasetNode) datasets.get(sourceName)));
            targetColumns.addAll(validator.metadataProvider.getColumnNames((DatasetNode) datasets.get(targetName)));
        } catch (Exception e) {
            Logger.error(e, "An error occurred while fetching SQL metadata");
        }

        if (columnPairs == null || columnPairs.isEmpty()) {
            return false;
        } else {
            isValid = columnPairs.stream()
                    .allMatch(pair -> targetColumns.contains(((ColumnPair) pair).getTargetColumn()) &&
                                      sourceColumns.contains(((ColumnPair) pair).getSourceColumn()));
        }

        return isValid;
    }

    private boolean conditionMatches(JoinCondition condition, Map datasets) {
        return joinConditionsMatch(condition.getSourceName(), condition.getTargetDataset().getName(), condition.getColumnPairs(), datasets);
    }

    private boolean joinMatches(Join join, Map datasets) {
        return joinConditionsMatch(join.getSourceName(), join.getTargetDataset().getName(), join.getColumnPairs(), datasets);
    }
}
