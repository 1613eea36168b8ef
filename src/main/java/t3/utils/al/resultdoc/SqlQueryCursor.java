package t3.utils.al.resultdoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.ColumnRef;
import t3.sqlnosql.RecordMapper;
import t3.sqlnosql.SqlMapper;
import t3.sqlnosql.SqlStatement;
import t3.sqlnosql.connection.ConnectionSource;
import t3.sqlnosql.connection.DocumentTreeController;
import t3.sqlnosql.keys.ResultCursor;
import t3.sqlnosql.keys.SqlConnection;
import t3.sqlnosql.mapping.SqlFieldMapper;
import t3.sqlnosql.query.QueryBuilder;
import t3.sqlnosql.schema.ResultRow;
import t3.sqlnosql.statement.SqlStatementBuilder;
import t3.utils.TypeFilters;
import t3.utils.querymodel.ColumnNode;
import t3.utils.querymodel.DatasetNode;
import t3.utils.querymodel.Join;
import t3.utils.querymodel.JoinCondition;
import t3.utils.querymodel.JoinNode;
import t3.utils.querymodel.MetadataProvider;
import t3.utils.querymodel.Node;
import t3.utils.querymodel.NodeGroup;
import t3.utils.querymodel.QueryDataset;
import t3.utils.querymodel.QueryModel;
import t3.utils.querymodel.RootNode;
import t3.utils.querymodel.TableDataset;
import t3.utils.connman.ConnectionUnavailableException;
import t3.utils.datasource.DocumentCursor;
import t3.utils.datasource.ExportSource;
import t3.utils.doctransfer.ExportException;
import t3.utils.export.masking.LicenseCard;
import t3.utils.export.masking.LicenseSummary;
import t3.utils.export.masking.MaskableField;
import t3.utils.validation.IssueSet;
import t3.utils.validation.MetadataValidator;
import t3.utils.validation.ValidationIssue;
import app.utils.document.DocumentFieldWriter;
import app.utils.document.DocumentNode;

/**
 * Returns a {@link DocumentCursor} backed by a SQL query defined as 
 * a {@link QueryModel}
 *
 */
public class SqlQueryCursor implements ExportSource {

    /**
     * Sentinel for fetchSize and rowLimit; gatherNested skips the row limit when rowLimit equals
     * it.
     */
    public static final int NO_LIMIT = -1;
    /**
     * Only raised for the top-level table query, so nested lookups are not included in the count
     * logged on close.
     */
    public int queryCount = 0;
    // dynamically retrieved connection for this object
    private final ConnectionSource connectionSource;
    private SqlConnection dbSession;
    // query structure that this object represents
    private final QueryModel query;
    private final SqlMapper options;
    // query limits
    private final int fetchSize;
    private final int rowLimit;
    // runs the queries for nested information
    private QueryRunner queryRunner;
    // cursor over the top level result
    ResultCursor resultSet;
    // Stores key names per table name
    private Map keysByTable;
    // rows are processed in batches of this size
    private final int batchSize = 5000;

    public SqlQueryCursor(ConnectionSource connectionSource, QueryModel query, SqlMapper options) {
        this(connectionSource, query, options, NO_LIMIT, NO_LIMIT);
    }

    public SqlQueryCursor(SqlConnection connection, QueryModel query, SqlMapper options) {
        this(connection, query, options, NO_LIMIT, NO_LIMIT);
    }

    /**
     * Initializes a static connection
     * @param connection static connection
     * @param query search operation to fulfill
     * @param options writer options
     * @param fetchSize specified fetch size for the cursor
     * @param rowLimit 
     */
    public SqlQueryCursor(SqlConnection connection, QueryModel query, SqlMapper options, int fetchSize, int rowLimit) {
        this(new DocumentTreeController(connection), query, options, fetchSize, rowLimit);
    }

    /**
     * Initializes a dynamic source
     * @param connectionSource dynamic connection
     * @param query search operation to fulfill
     * @param options
     * @param fetchSize
     * @param rowLimit
     */
    public SqlQueryCursor(ConnectionSource connectionSource, QueryModel query, SqlMapper options, int fetchSize, int rowLimit) {
        this.connectionSource = connectionSource;
        this.query = query;
        this.options = options;
        this.fetchSize = fetchSize;
        this.rowLimit = rowLimit;

        DocumentFieldWriter mc = new DocumentFieldWriter(options);
        for (NodeGroup fd : TypeFilters.ofType(query.getNodes(), NodeGroup.class)) {
            mc.register(fd.getFieldSpec());
        }
    }

    /**
     * Prepares the search operation to be executed
     *
     * @param monitor logging consumer
     * @throws ExportException if no connection is available or the query fails validation.
     */
    @Override
    public void setMessageListener(Consumer monitor) {
        // The connection and query runner are only created here, so this must run before
        // createCursor or any nested lookup.
        try {
            this.dbSession = connectionSource.acquire();
            this.queryRunner = new QueryRunner(dbSession);
        } catch (InterruptedException iex) {
            throw new ExportException(iex);
        } catch (ConnectionUnavailableException ex) {
            throw new ExportException(ex);
        }

        // verify the structure of the schema against metadata
        MetadataValidator validator = new MetadataValidator(new MetadataProvider(dbSession));
        // Validation runs before any SQL is sent; all issues are joined into one exception
        // message, one per line.
        IssueSet issues = validator.validate(query);
        if (issues.hasIssues()) {
            throw new ExportException(
                    issues.getIssues().stream()
                            .map(ValidationIssue::toString)
                            .collect(Collectors.joining(System.lineSeparator()))
            );
        }

        // Must be set before keysFor is called, including by the nested joins resolved later.
        keysByTable = query.getKeysByTable();

        /* 
        ------------------------------------------
        Calculate result set
        ------------------------------------------
         */
        String sql;
        DatasetNode ds = query.getRoot().getRootJoin().getSubject();

        /*
        ------------------------------------------
        Calculate sql string
        ------------------------------------------
         */
        if (ds instanceof TableDataset) {
            String schema = ((TableDataset) ds).getSchemaName();
            String table = ((TableDataset) ds).getTableName();
            String alias = ((TableDataset) ds).getAlias();

            SqlStatementBuilder statementBuilder = dbSession.createStatementBuilder();

            statementBuilder.from(schema, table);

            monitor.accept("Performing SQL query...");
            // Selects only the key columns of the root table; a table without keys gives an empty
            // select list, and NO_LIMIT is passed on as -1.
            SqlStatement statement = statementBuilder.build(QueryBuilder.ofColumns(List.copyOf(keysFor(ds.getName())))
                    .withAlias(alias)
                    .withLimit(fetchSize)
            );

            queryCount++;

            sql = statement.getQuery().toSqlString();
        } else if (ds instanceof QueryDataset) {
            QueryDataset cds = (QueryDataset) ds;
            // The SQL text is used as given: no key selection or limit is applied, and queryCount
            // is not raised.
            sql = cds.getSql();
        } else {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        // Execute the query

        /*
        ------------------------------------------
        Open result set
        ------------------------------------------
         */
        this.resultSet = dbSession.openCursor(sql, batchSize);

    }

    private Set keysFor(String tableName) {
        // Unknown tables yield an empty set, which makes gatherNested return an empty map.
        return (Set) keysByTable.getOrDefault(tableName, Collections.emptySet());
    }

    @Override
    public void close() throws Exception {
        Logger.debug("Total queries: " + queryCount);

        // Either resource may be missing if setMessageListener failed or never ran; the connection
        // is released only if it was acquired.
        if (resultSet != null) {
            resultSet.close();
        }

        if (dbSession != null) {
            connectionSource.release();
        }
    }

    @Override
    public long getTotalSize() {
        return -2;
    }

    @Override
    public String getDisplayString() {
        DatasetNode ds = query.getDataset();
        if (ds instanceof TableDataset) {
            return String.format("%s @ %s", ((TableDataset) ds).getQualifiedName(), connectionSource.getConnectionInfo().toDisplayString(true));
        } else {
            return String.format("%s @ %s", ds.getName(), connectionSource.getConnectionInfo().toDisplayString(true));
        }
    }

    @Override
    public DocumentCursor createCursor() {
        /*
        ------------------------------------------
        Create internal cursor class
        ------------------------------------------
         */
        RootNode root = query.getRoot();
        NodeGroup document = query.getDocument();
        DatasetNode base = root.getRootJoin().getSubject();
        return new SqlDocumentCursor(this, base, root, document);
    }

    /**
     * Attaches the first matching row of each condition of the given {@link Join} to the
     * corresponding {@link RowContext}s
     *
     * @param contexts rows from the current result
     * @param join
     */
    void attachRows(List<RowContext> contexts, Join join) {
        // Each condition runs one query for all contexts at once, with no slicing by batchSize.
        for (JoinCondition joiner : join.getConditions()) {
            DatasetNode ds = joiner.getTargetDataset();
            // Join targets must be TableDatasets; the cast fails for any other dataset.
            ColumnRef ref = ((TableDataset) ds).toColumnRef();
            BatchLoader binder = new BatchLoader(joiner.getSourceName(), ref, joiner.getPairs(), keysFor(ds.getName()), contexts);

            binder.load(queryRunner);

            for (RowBinding rowBinder : binder.rowBindings) {

                // Only the first match per context is attached; contexts without one get no source
                // for the target, so its columns are left out of their documents.
                if (!rowBinder.matches.isEmpty()) {
                    rowBinder.rowContext.putSource(ds.getName(), rowBinder.matches.get(0));
                }

            }

        }
    }

    /**
     * Resolves a {@link JoinNode} for the given row contexts: loads the joined rows in batches, collects the
     * values of the join's target node and groups them into one {@link ListValue} per context
     *
     * @param node
     * @param contexts
     * @return A map from each context to the {@link ListValue} of values joined to it, or an empty map if
     * the joined table has no keys
     *
     * @throws LicenseSummary
     */
    private Map<RowContext, ResultValue> gatherNested(JoinNode node, List<RowContext> contexts) throws LicenseSummary {

        Join join = node.getJoin();
        ColumnRef joinRef;
        DatasetNode joinSubject;
        joinSubject = join.getSubject();
        Set myKeys = keysFor(joinSubject.getName());

        // With no keys, no context gets an entry, so collectPairs adds no field for this join at
        // all, not even an empty list.
        if (myKeys.isEmpty()) {
            return new HashMap<>();
        }

        joinRef = ((TableDataset) joinSubject).toColumnRef();

        List<RowContext> nestedRowList = new ArrayList<>();          // list of child rows
        Map<RowContext, RowContext> nestedRowMap = new LinkedHashMap<>();     // child row -> parent row

        // collect rows from current context and everything below
        int c = 0;
        // Splits the contexts into slices of batchSize, one query each; e.g. 12000 contexts give
        // slices of 5000, 5000 and 2000.
        while (c < contexts.size()) {
            int nextValue = c + batchSize;
            List<RowContext> contextSlice = new ArrayList<>();

            while (c < nextValue && c < contexts.size()) {
                contextSlice.add(contexts.get(c));
                c++;
            }

            BatchLoader binder =
                    new BatchLoader(join.getParentName(), joinRef, join.getColumnPairs(), myKeys, contextSlice);

            binder.load(queryRunner);

            for (RowBinding rowBinder : binder.rowBindings) {

                for (ResultRow current : rowBinder.matches) {

                    // store a single current row for each match
                    RowContext nctx = new RowContext(rowBinder.rowContext.fieldSources);
                    nctx.putSource(joinSubject.getName(), current);
                    nestedRowList.add(nctx);
                    // Keyed by identity, since RowContext does not define equals or hashCode.
                    nestedRowMap.put(nctx, rowBinder.rowContext);

                }
            }
        }

        // attach current child rows to any requested subjoins (like, for example, the
        // condition table or a further nested detail table)
        attachRows(nestedRowList, join);

        Map<RowContext, ResultValue> subJoinedMap = null;
        // produce desired values from the joined rows
        Node target = node.getTargetNode();

        if (target instanceof NodeGroup) {
            subJoinedMap = collectPairs(
                    nestedRowList,
                    ((NodeGroup) target).getChildren()
            );
        } else if (target instanceof ColumnNode) {
            subJoinedMap = gatherFieldValues(nestedRowList, ((ColumnNode) target));
        } else if (target instanceof JoinNode) {
            // Recursion: the children become the contexts of the deeper join.
            subJoinedMap = gatherNested(((JoinNode) target), nestedRowList);
        } else if (target != null) {
            // An unknown node type leaves every context with an empty list.
            Logger.error("Unexpected Node type: " + target.getClass().getCanonicalName());
        }

        Map<RowContext, ResultValue> result = new LinkedHashMap<>();

        // Every input context gets a list, so a row without matches yields an empty array rather
        // than a missing field.
        for (RowContext ctx : contexts) {
            result.put(ctx, new ListValue());
        }

        if (subJoinedMap != null) {
            for (Map.Entry<RowContext, ResultValue> entry : subJoinedMap.entrySet()) {

                RowContext contextRow = nestedRowMap.get(entry.getKey());
                ListValue valueList = (ListValue) result.get(contextRow);

                // Caps each parent's list; e.g. with rowLimit 3 and 5 matches, the first 3 in
                // query result order are kept and the rest are skipped. A rowLimit of 0 gives only
                // empty lists.
                if (rowLimit != NO_LIMIT && rowLimit <= valueList.size()) {
                    continue;
                }

                valueList.add(entry.getValue());

            }
        }

        return result;

    }

    /**
     * Builds one {@link DocumentValue} per row context from the given keyed nodes: column nodes become
     * {@link ScalarValue}s, node groups become nested {@link DocumentValue}s and join nodes {@link ListValue}s.
     * Column nodes whose source has no row in a context are left out of that context's document.
     *
     * @param contexts The list of row contexts used to make up the object
     * @param pairs The set of keyed nodes to lookup from the given contexts
     *
     * @return A {@link Map} of {@link RowContext} objects to the {@link DocumentValue}s built from them
     *
     * @throws LicenseSummary bubbled up from reading result values
     */
    final Map<RowContext, ResultValue> collectPairs(List<RowContext> contexts, List<Pair<String, Node>> pairs) throws LicenseSummary {

        // Declared key order, handed to every document, so output follows the configuration
        // regardless of which loop below adds a field.
        List ks = (List) pairs.stream()
                .map(Pair::getKey)
                .collect(Collectors.toList());
        Map pairsByTable = filterFieldPairs(pairs)
                .stream()
                .collect(Collectors.groupingBy(
                                (k) -> ((ColumnNode) k.getValue()).getOwner().getLookupName())
                );

        // initialize all returned documents as empty containers
        Map<RowContext, ResultValue> documents = new LinkedHashMap<>();
        // Every context gets a document, even if none of its fields can be filled.
        for (RowContext ctx : contexts) {
            documents.put(ctx, new DocumentValue(ks));
        }

        // process all the necessary source nodes and add their field values
        for (Pair<String, Node> pair : filterFieldPairs(pairs)) {
            String fieldKey = pair.getKey();
            // Contexts without a row for the column's table are absent from this map, so the field
            // is missing from their documents.
            Map<RowContext, ResultValue> contextValueMap = gatherFieldValues(contexts, (ColumnNode) pair.getValue()); // a map from context -> field value

            for (Map.Entry<RowContext, ResultValue> entry : contextValueMap.entrySet()) {
                // processing a single context
                ScalarValue docNode = (ScalarValue) entry.getValue();

                RowContext ctx = entry.getKey();
                DocumentValue document = (DocumentValue) documents.get(ctx);
                // Throws if two pairs share a key, since putField rejects duplicates.
                document.putField(fieldKey, docNode);
            }

        }

        for (Pair<String, Node> pair : filterEmbedPairs(pairs)) {
            String name = (String) pair.getKey();
            NodeGroup cnodes = (NodeGroup) pair.getValue();

            // this might contain non-embed (i.e., simple) nodes too
            List nodeList = cnodes.getChildren();
            // Uses the same contexts, so an embedded group reads from the same rows as its parent
            // document.
            Map<RowContext, ResultValue> nestedDocs = collectPairs(contexts, nodeList);

            for (Map.Entry<RowContext, ResultValue> entry : nestedDocs.entrySet()) {
                RowContext ctx = entry.getKey();
                DocumentValue document = (DocumentValue) documents.get(ctx);
                document.putField(name, entry.getValue());
            }
        }

        // process all the necessary nested nodes and add their field values
        for (Pair<String, Node> pair : filterNodePairs(pairs)) {
            String fieldKey = pair.getKey();

            Map<RowContext, ResultValue> nestedValueMap = gatherNested((JoinNode) pair.getValue(), contexts);

            for (Map.Entry<RowContext, ResultValue> entry : nestedValueMap.entrySet()) {
                // processing a single context
                ResultValue docNode = entry.getValue();

                RowContext ctx = entry.getKey();
                DocumentValue document = (DocumentValue) documents.get(ctx);
                document.putField(fieldKey, docNode);
            }
        }

        return documents;
    }

    /**
     * Obtain a set of single field values from a list of row contexts
     *
     * @param contexts
     * @param column
     * @return
     * @throws LicenseSummary
     */
    private Map<RowContext, ResultValue> gatherFieldValues(List<RowContext> contexts, ColumnNode column) throws LicenseSummary {

        Map<RowContext, ResultValue> fields = new LinkedHashMap<>();    // key -> single value
        String src = column.getOwner().getLookupName();

        for (RowContext ctx : contexts) {

            // Null when the context has no row for this table, as for unmatched outer joins.
            ResultRow current = ctx.getSource(src);

            if (current == null) {
                continue;
            }

            // masking and license errors are stored as the field's value
            try {
                // get the result row assigned to this source
                DocumentNode field = new RecordMapper(dbSession.getDialect()).toDocument(
                        current,
                        options,
                        List.of(wrapFieldSource("placeholder", column))
                ).getChild("placeholder");

                // If the conversion produces no child, the context gets no entry and the field is
                // left out.
                if (field != null) {
                    fields.put(ctx, ScalarValue.ofValue(field.getValue()));
                }
            } catch (MaskableField | LicenseCard ex) {

                // The error is stored as the field's value, so one failing field does not abort
                // the export; hasMapError and hasListError report it later.
                fields.put(ctx, ScalarValue.ofError(ex));

            }

        }

        return fields;

    }

    private static SqlFieldMapper wrapFieldSource(String name, ColumnNode column) {
        return new FieldBinding(column, name);
    }

    private static List<Pair<String, Node>> filterFieldPairs(List<Pair<String, Node>> pairs) {
        return filterByType(pairs, ColumnNode.class);
    }

    private static List<Pair<String, Node>> filterNodePairs(List<Pair<String, Node>> pairs) {
        return filterByType(pairs, JoinNode.class);
    }

    private static List<Pair<String, Node>> filterEmbedPairs(List<Pair<String, Node>> pairs) {
        return filterByType(pairs, NodeGroup.class);
    }

    private static List<Pair<String, Node>> filterByType(List<Pair<String, Node>> ks, Class cls) {
        // Keeps the input order of the pairs.
        return (List) ks.stream()
                .filter(p -> cls.isInstance(p.getValue()))
                .map(p -> new Pair((String) p.getKey(), (Node) cls.cast(p.getValue())))
                .collect(Collectors.toList());

    }

}
