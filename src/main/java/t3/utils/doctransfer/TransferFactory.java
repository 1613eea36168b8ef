/*
 * Static builders for a DataTransferTask that reads JSON through a JsonExportSource and writes
 * into one collection through a CollectionExporter. The overloads differ in the input form (a
 * string, a file path or an ExportInput) and in the connection (a ConnectionInfo or a
 * ConnectionProvider). Each uses only the write policy from the options. The last overload puts a
 * MaskingListener between source and exporter.
 */
package t3.utils.doctransfer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingListener;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingListenerFactory;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.UndoableAction;
import t3.settings.AppSettings;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.export.output.CollectionExporter;
import t3.utils.datasource.JsonExportSource;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.export.ExportInput;
import t3.utils.export.ExportInputs;
import t3.utils.export.ExportOptions;
import t3.utils.export.StringExportInput;

public class TransferFactory {

    public static DataTransferTask create(String data, ConnectionInfo connectionInfo, String database,
                                          String collName, ExportOptions options) {

        return new DataTransferTask(new JsonExportSource(new StringExportInput(data)),
                new CollectionExporter(connectionInfo, database, collName, options.getWritePolicy()));
    }

    public static DataTransferTask create(Path path, ConnectionInfo connectionInfo, String database,
                                          String collName, ExportOptions options) {

        return new DataTransferTask(new JsonExportSource(ExportInputs.fromPath(path)),
                new CollectionExporter(connectionInfo, database, collName, options.getWritePolicy()));
    }

    public static DataTransferTask create(ExportInput source, ConnectionInfo connectionInfo, String database,
                                          String collName, ExportOptions options) {

        return new DataTransferTask(new JsonExportSource(source),
                new CollectionExporter(connectionInfo, database, collName, options.getWritePolicy()));
    }

    public static DataTransferTask create(ExportInput source, ConnectionProvider connProvider, String database,
                                          String collName, ExportOptions options) {

        return new DataTransferTask(new JsonExportSource(source),
                new CollectionExporter(connProvider, database, collName, options.getWritePolicy()));
    }

    public static DataTransferTask create(ExportInput source, ConnectionProvider connProvider, String database,
                                          String collName, ExportOptions options, UndoableAction op) {

        List rules = new ArrayList<>();
        boolean hasMaskingRules = false;

        // Rules come from op only when masking is enabled and op is not null; otherwise an empty
        // list is passed on. A rule list with zero rules is still passed, but it does not turn on
        // the buffer limit.
        if (AppSettings.isMaskingEnabled() && op != null) {
            rules = op.getRules();
            hasMaskingRules = op.getRuleCount() > 0;
        }

        CollectionExporter exporter = new CollectionExporter(connProvider, database, collName, options.getWritePolicy());

        // The configured buffer limit applies only when at least one masking rule exists and a
        // limit is set; every other case passes -1.
        int bufferLimit = (hasMaskingRules && AppSettings.hasBufferLimit()) ? AppSettings.bufferLimit : -1;
        JsonExportSource exportSource = new JsonExportSource(source, bufferLimit);
        // The task's sink is the MaskingListener wrapping the exporter, so documents reach the
        // collection through it.
        MaskingListener m = MaskingListenerFactory.create(exporter, rules, null).configure().build();
        return new DataTransferTask(exportSource, m);
    }
}
