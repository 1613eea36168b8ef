/*
 * Imports rows of MariaDB and PostgreSQL tables into a collection of an in-process MongoServer
 * through DataTransferTask, once for each JDBC URL that CsvSource supplies. Each run drops and
 * recreates its tables over the SqlConnection, calls the transfer directly and reads the result
 * back through a separate MongoClient. The first test maps columns with SqlSource and
 * SqlFieldMapper. The second builds a QueryModel that embeds child rows and checks that the model
 * is validated before anything is written. Errors arrive only through the TransferListener, so
 * each test keeps the latest one in a one-element array.
 */
package t3.utils.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.document.FieldType;
import app.utils.document.InvalidFieldNameException;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.sqlnosql.SqlMapper;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.keys.SqlConnection;
import t3.sqlnosql.mapping.SqlFieldMapper;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.dataio.task.TransferListener;
import t3.utils.dataio.task.TransferProgress;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.export.output.CollectionExporter;

/**
 * SQL import of a table of the MariaDB and PostgreSQL servers that .ci/run starts (database and
 * user nimbus_test / nimbus / nimbus) into a collection.
 */
class SqlImportTest {

    /**
     * The second CSV value is the qualifier that SqlSource gets: the database name on MariaDB and
     * the public schema on PostgreSQL.
     */
    @ParameterizedTest
    @CsvSource({"jdbc:mariadb://127.0.0.1:3306/nimbus_test, nimbus_test", "jdbc:postgresql://127.0.0.1:5432/nimbus_test, public"})
    void tableRowsBecomeDocumentsWithTheMappedNamesAndTypes(String url, String qualifier) throws Exception {
        MongoServer server = MongoStandIn.start();
        // Both resources close in reverse order when the block ends, before finally stops the
        // server.
        try (SqlConnection sql = SqlConnection.open(new SqlConnectionInfo(url, "nimbus"), "nimbus");
             MongoClient mongo = MongoClients.create(MongoStandIn.uri(server))) {
            try (Statement statement = sql.getJdbcConnection().createStatement()) {
                // Dropping the table first means a rerun against the same database starts from an
                // empty table.
                statement.execute("DROP TABLE IF EXISTS people");
                statement.execute("CREATE TABLE people (id INT PRIMARY KEY, name VARCHAR(40), city VARCHAR(20), score NUMERIC(5,2), born DATE)");
                // The second row has a NULL city and birth date, which the asserts below use to
                // check that NULL columns are left out.
                statement.execute("INSERT INTO people VALUES (1, 'Ann', 'Bern', 12.50, DATE '1990-04-01'), (2, 'Bob', NULL, 3, NULL)");
            }
            // id becomes _id, and the dotted name puts city into a nested address document. score
            // is written as NUMBER, and UNDEFINED leaves the type to the mapper.
            List<SqlFieldMapper> fields = List.of(SqlFieldMapper.of("id", "_id", FieldType.UNDEFINED), SqlFieldMapper.of("name", "name", FieldType.STRING),
                    SqlFieldMapper.of("city", "address.city", FieldType.UNDEFINED), SqlFieldMapper.of("score", "score", FieldType.NUMBER),
                    SqlFieldMapper.of("born", "born", FieldType.UNDEFINED));
            ConnectionInfo target = new ConnectionInfo(new ConnectionTarget("stand-in", MongoStandIn.uri(server)));
            // An array, so that the anonymous listener can store an error for the test to read
            // after run.
            Throwable[] failure = new Throwable[1];
            DataTransferTask task = new DataTransferTask(new SqlSource(sql, qualifier, "people", "people", fields, new SqlMapper(false, true)),
                    new CollectionExporter(target, "shop", "people", FieldNameLabelProvider.INSERT), new TransferListener() {
                        public void onSuccess(TransferProgress progress) { }
                        public void onCancel(TransferProgress progress) { }
                        public void onError(TransferProgress progress, Throwable error) { failure[0] = error; }
                    });
            // Called directly, so the asserts that follow see a finished import.
            task.run();
            assertEquals(null, failure[0]);
            Document ann = mongo.getDatabase("shop").getCollection("people").find(new Document("_id", 1)).first();
            assertEquals("Ann", ann.get("name"));
            assertEquals(new Document("city", "Bern"), ann.get("address"));
            // The NUMERIC(5,2) value 12.50 arrives as the double 12.5, which assertEquals compares
            // against a Double.
            assertEquals(12.5, ann.get("score"));
            // The SQL DATE column is stored as a java.util.Date.
            assertTrue(ann.get("born") instanceof Date);
            Document bob = mongo.getDatabase("shop").getCollection("people").find(new Document("_id", 2)).first();
            assertFalse(bob.containsKey("address") || bob.containsKey("born"), "NULL columns are left out: " + bob);

            // a field name with '$' is refused before the query; a value that is no number fails the import
            assertThrows(InvalidFieldNameException.class, () -> new SqlSource(sql, qualifier, "people", "people",
                    List.of(SqlFieldMapper.of("name", "$name", FieldType.UNDEFINED)), new SqlMapper(false, true)).setMessageListener(m -> { }));
            // Writing the text column name as NUMBER makes the transfer fail through onError, with
            // a message that names the column. failure[0] was still null after the first import.
            DataTransferTask bad = new DataTransferTask(new SqlSource(sql, qualifier, "people", "people", List.of(SqlFieldMapper.of("name", "n", FieldType.NUMBER)),
                    new SqlMapper(false, true)), new CollectionExporter(target, "shop", "bad", FieldNameLabelProvider.INSERT), new TransferListener() {
                        public void onSuccess(TransferProgress progress) { }
                        public void onCancel(TransferProgress progress) { }
                        public void onError(TransferProgress progress, Throwable error) { failure[0] = error; }
                    });
            bad.run();
            assertTrue(String.valueOf(failure[0]).contains("Column name cannot be written as NUMBER"), String.valueOf(failure[0]));
            // Closed inside the try, so the connection ends before the server shuts down.
            target.close();
        } finally {
            server.shutdownNow();
        }
    }

    /**
     * Catalog and schema change places per database: MariaDB tables are addressed by catalog and
     * PostgreSQL tables by the public schema.
     */
    @ParameterizedTest
    @CsvSource({"jdbc:mariadb://127.0.0.1:3306/nimbus_test, nimbus_test, ''", "jdbc:postgresql://127.0.0.1:5432/nimbus_test, '', public"})
    void queryModelEmbedsTheChildRowsOfEachRowAndIsValidatedFirst(String url, String catalog, String schema) throws Exception {
        MongoServer server = MongoStandIn.start();
        try (SqlConnection sql = SqlConnection.open(new SqlConnectionInfo(url, "nimbus"), "nimbus");
             MongoClient mongo = MongoClients.create(MongoStandIn.uri(server))) {
            try (Statement statement = sql.getJdbcConnection().createStatement()) {
                statement.execute("DROP TABLE IF EXISTS orders");
                statement.execute("DROP TABLE IF EXISTS buyers");
                statement.execute("CREATE TABLE buyers (id INT PRIMARY KEY, name VARCHAR(40))");
                statement.execute("CREATE TABLE orders (id INT PRIMARY KEY, buyer INT, item VARCHAR(20))");
                statement.execute("INSERT INTO buyers VALUES (1, 'Ann'), (2, 'Bob')");
                // Order 12 refers to buyer 3, who does not exist, so it is embedded nowhere, and
                // buyer 2 has no orders.
                statement.execute("INSERT INTO orders VALUES (10, 1, 'pen'), (11, 1, 'ink'), (12, 3, 'pad')");
            }
            // An empty CSV value means that part of the table name is not used, so null is passed
            // instead.
            String cat = catalog.isEmpty() ? null : catalog;
            String sch = schema.isEmpty() ? null : schema;
            ConnectionInfo target = new ConnectionInfo(new ConnectionTarget("stand-in", MongoStandIn.uri(server)));
            Throwable[] failure = new Throwable[1];
            TransferListener listener = new TransferListener() {
                public void onSuccess(TransferProgress progress) { }
                public void onCancel(TransferProgress progress) { }
                public void onError(TransferProgress progress, Throwable error) { failure[0] = error; }
            };
            new DataTransferTask(new t3.utils.al.resultdoc.SqlQueryCursor(sql, model(cat, sch, "name"), new SqlMapper(false, true)),
                    new CollectionExporter(target, "shop", "buyers", FieldNameLabelProvider.INSERT), listener).run();
            assertEquals(null, failure[0]);
            Document ann = mongo.getDatabase("shop").getCollection("buyers").find(new Document("_id", 1)).first();
            assertEquals("Ann", ann.get("name"));
            // Buyer 1 gets both of its orders, pen then ink, each reduced to the item field that
            // the order group maps.
            assertEquals(List.of(new Document("item", "pen"), new Document("item", "ink")), ann.get("orders"));
            // A row without child rows still gets an empty orders array rather than a missing
            // field.
            assertEquals(List.of(), mongo.getDatabase("shop").getCollection("buyers").find(new Document("_id", 2)).first().get("orders"));

            // The model now asks for the nick column, which buyers lacks. The listener is reused,
            // so failure[0] takes the new error.
            new DataTransferTask(new t3.utils.al.resultdoc.SqlQueryCursor(sql, model(cat, sch, "nick"), new SqlMapper(false, true)),
                    new CollectionExporter(target, "shop", "unchecked", FieldNameLabelProvider.INSERT), listener).run();
            assertTrue(String.valueOf(failure[0]).contains("Unable to resolve source column 'nick' in dataset 'b'"), String.valueOf(failure[0]));
            // Validation fails before any row is written, so the target collection stays empty.
            assertEquals(0, mongo.getDatabase("shop").getCollection("unchecked").countDocuments());
            target.close();
        } finally {
            server.shutdownNow();
        }
    }

    /** buyers (b) with their orders (o) as an array of {item} documents, joined on orders.buyer = buyers.id */
    private static t3.utils.querymodel.QueryModel model(String catalog, String schema, String nameColumn) {
        // The aliases b and o are the dataset names that ColumnNode and Join refer to.
        t3.utils.querymodel.TableDataset buyers = new t3.utils.querymodel.TableDataset("b", catalog, schema, "buyers");
        t3.utils.querymodel.TableDataset orders = new t3.utils.querymodel.TableDataset("o", catalog, schema, "orders");
        t3.utils.querymodel.NodeGroup order = new t3.utils.querymodel.NodeGroup().add("item", new t3.utils.querymodel.ColumnNode("o", "item", FieldType.UNDEFINED));
        // Each buyer document maps b.id to _id and the chosen column to name, and embeds under
        // orders one item group per joined order row.
        t3.utils.querymodel.NodeGroup buyer = new t3.utils.querymodel.NodeGroup()
                .add("_id", new t3.utils.querymodel.ColumnNode("b", "id", FieldType.UNDEFINED))
                .add("name", new t3.utils.querymodel.ColumnNode("b", nameColumn, FieldType.UNDEFINED))
                .add("orders", new t3.utils.querymodel.JoinNode(new t3.utils.querymodel.Join("b", orders,
                        List.of(new t3.utils.querymodel.ColumnPair("id", "buyer"))), order));
        // The root Join has no parent alias and no column pairs because buyers is the starting
        // dataset. The child Join pairs b.id with the orders column buyer.
        return new t3.utils.querymodel.QueryModel(new t3.utils.querymodel.RootNode(new t3.utils.querymodel.Join(null, buyers, List.of()), buyer));
    }
}
