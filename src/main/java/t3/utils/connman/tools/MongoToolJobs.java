/*
 * Adds Dump and Restore actions for a connection or database node, gathers a folder and target
 * through dialogs, and starts the chosen external tool as a cancellable task. dump and restore
 * only ask the user. startDump and startRestore pick the tool and count the collections. run
 * checks that the tool was found, creates and shows the task, then on the task's thread reads the
 * tool's version and runs a ToolOperation built from it. Cancelling the task cancels that
 * operation once it exists.
 */
package t3.utils.connman.tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.docsview.TaskType;
import t3.commands.MongoDumpCommand;
import t3.commands.MongoRestoreCommand;
import t3.dataman.gui.MainWindow;
import t3.process.ProcessStarter;
import t3.utils.connman.ConnectionInfo;
import t3.utils.mongotools.MongoTool;
import t3.utils.mongotools.MongoTools;
import t3.utils.tasks.Task;
import t3.utils.tree.ConnectionItem;
import t3.utils.tree.DatabaseItem;

/**
 * Dump... and Restore... in the navigator's context menu of a connection or database: they run the
 * mongodump and mongorestore chosen in the Preferences as tasks of the task list.
 */
public final class MongoToolJobs {

    private MongoToolJobs() {
    }

    /** Navigator context-menu contributor. */
    public static void contribute(IMenuManager menu, Object selected) {
        ConnectionInfo connection;
        String database;
        // Other nodes get no entries. A connection node passes a null database, which means the
        // whole server.
        if (selected instanceof ConnectionItem) {
            connection = ((ConnectionItem) selected).getConnection();
            database = null;
        } else if (selected instanceof DatabaseItem) {
            connection = ((DatabaseItem) selected).getConnection();
            database = ((DatabaseItem) selected).getName();
        } else {
            return;
        }
        // The shell, connection and database are captured when the menu is built and used when an
        // action runs.
        Shell shell = MainWindow.getShell();
        menu.add(action("Dump...", () -> dump(shell, connection, database)));
        menu.add(action("Restore...", () -> restore(shell, connection, database)));
    }

    private static Action action(String text, Runnable run) {
        // An anonymous JFace Action whose run delegates to the given Runnable.
        return new Action(text) {
            @Override
            public void run() {
                run.run();
            }
        };
    }

    /** Asks for the output folder, then dumps the database (the whole server when it is null). */
    static void dump(Shell shell, ConnectionInfo connection, String database) {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText("Dump " + (database != null ? database : connection.getName()));
        dialog.setMessage("Folder to dump into");
        String folder = dialog.open();
        // Null means the dialog was cancelled, so nothing starts.
        if (folder == null) {
            return;
        }
        startDump(shell, connection, database, new File(folder));
    }

    static Task startDump(Shell shell, ConnectionInfo connection, String database, File folder) {
        MongoTool tool = MongoTools.chosen("mongodump");
        // Sums collections over the one database, or over every database for a whole-server dump.
        // This is queried synchronously before the task is created.
        long collections = 0;
        for (String db : database != null ? java.util.List.of(database) : connection.getDatabases()) {
            collections += connection.getDatabase(db).listCollectionNames().into(new ArrayList<>()).size();
        }
        // The command is built later, on the task's thread, because MongoDumpCommand.of needs the
        // tool's version.
        return run(shell, "Dump " + (database != null ? database : connection.getName()) + " to " + folder, TaskType.DUMP, tool, collections,
                version -> MongoDumpCommand.of(tool.getExecutable(), version).dump(connection.getUri(), database, folder));
    }

    /** Asks for a database's dump folder and the target database, then restores it. */
    static void restore(Shell shell, ConnectionInfo connection, String database) {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText("Restore");
        dialog.setMessage("Dump folder of one database (its .bson files)");
        String folder = dialog.open();
        if (folder == null) {
            return;
        }
        InputDialog target = new InputDialog(shell, "Restore", "Target database:",
                database != null ? database : new File(folder).getName(),
                text -> text.isBlank() ? "Please enter a database name." : null);
        if (target.open() != Window.OK) {
            return;
        }
        // The name is trimmed, so surrounding spaces never reach the restore command.
        startRestore(shell, connection, target.getValue().trim(), new File(folder));
    }

    static Task startRestore(Shell shell, ConnectionInfo connection, String target, File folder) {
        MongoTool tool = MongoTools.chosen("mongorestore");
        // Counts only the folder's top-level .bson files, one per collection. A path that is not a
        // folder makes listFiles return null, and the count is 0.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".bson"));
        return run(shell, "Restore " + folder + " to " + target, TaskType.RESTORE, tool, files == null ? 0 : files.length,
                version -> MongoRestoreCommand.of(tool.getExecutable(), version).restore(connection.getUri(), target, folder));
    }

    private static Task run(Shell shell, String title, TaskType type, MongoTool tool, long collections,
            java.util.function.Function<String, ProcessStarter> command) {
        // A tool without a resolved path ends here with an error dialog and returns null, so
        // callers must allow a null Task.
        if (tool.getPath() == null) {
            MessageDialog.openError(shell, title, tool.getName() + " was not found on the PATH. Choose it in Preferences > External tools > MongoDB tools.");
            return null;
        }
        // A one-element array lets the cancel callback and the task body, both lambdas, share an
        // operation that is assigned later. Until it is assigned, cancelling does nothing to the
        // process.
        ToolOperation[] operation = new ToolOperation[1];
        Task task = MainWindow.getInstance().getTaskManager().newTask().title(title).type(type).cancellable(true)
                .onCancel(() -> {
                    if (operation[0] != null) {
                        operation[0].cancel();
                    }
                }).create();
        MainWindow.getInstance().showTasks();
        task.run(t -> {
            String version;
            try {
                // Reading the version runs the tool. An IOException becomes an unchecked exception
                // thrown out of the task body.
                version = tool.getVersionString();
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            // Shows only the first line of the version output, or the tool's name when the output
            // is empty.
            t.reportMessage(version.lines().findFirst().orElse(tool.getName()));
            // The command is built only now, from the version string, and the collection count is
            // passed to the operation with it.
            operation[0] = new ToolOperation(tool.getName(), command.apply(version), t, collections);
            operation[0].run();
        });
        return task;
    }
}
