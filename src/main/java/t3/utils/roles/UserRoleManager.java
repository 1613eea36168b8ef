/*
 * Wraps the server's user-management commands. Reads and writes go straight through runCommand on
 * the primary, while the async methods queue a task on one daemon worker thread and then pass a
 * callback runnable to the caller's executor. The task and callback share the objects built before
 * submit, such as the registry, the one-element current array and the list of done items, so the
 * callback sees what the task did. Because there is a single worker, async calls run one at a time
 * in the order they were submitted.
 */
package t3.utils.roles;

import com.google.common.base.Function;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.OutcomeConsumer;
import t3.utils.access.PrivilegeGrant;
import t3.utils.access.ResourceTarget;
import t3.utils.access.Role;
import t3.utils.access.RoleKind;
import t3.utils.access.User;
import t3.utils.access.UserRegistry;
import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.async.tasks.FunctionTask;
import t3.utils.connman.ConnectionInfo;

/**
 * Reads and changes a database's users and roles with the server's user-management commands
 * (usersInfo, rolesInfo, createUser, updateUser, dropUser, grantRolesToUser, revokeRolesFromUser,
 * dropRole). The async operations run on one worker thread and hand their callback, with the
 * error if there was one, to the caller's executor (display::asyncExec for the UI).
 */
public class UserRoleManager {

    /**
     * A daemon thread does not keep the JVM alive at exit, and a single thread means tasks never
     * overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "UserRoleManager");
        thread.setDaemon(true);
        return thread;
    });

    private void submit(FunctionTask task, ErrorAwareTask callback, Executor executor) {
        worker.execute(() -> {
            try {
                // Only RuntimeExceptions are caught and stored on the callback; the callback is
                // dispatched either way, so it chooses between success and error.
                task.execute();
            } catch (RuntimeException e) {
                callback.setError(e);
            }
            // The callback always runs through the caller's executor, never directly on the
            // worker, so a UI executor can let it touch widgets.
            executor.execute(callback);
        });
    }

    /**
     * Reads the users of the database (usersInfo) into a registry.
     */
    public void fetchUsersAsync(ConnectionInfo connection, String database, Function<UserRegistry, ?> onSuccess, Consumer<Throwable> onError, Executor executor) {
        // Created on the calling thread and filled on the worker; the callback gets this same
        // registry.
        UserRegistry registry = new UserRegistry();
        submit(new FunctionTask() {
            @Override
            public void execute() {
                getUsers(connection, database).forEach(registry::addUser);
            }
        }, new SessionFunctionRunnable(this, onError, onSuccess, registry), executor);
    }

    private List<User> getUsers(ConnectionInfo connection, String database) {
        // usersInfo 1 lists the users of this database only; the empty default covers a reply
        // without a users field.
        Document reply = connection.getDatabase(database).runCommand(new Document("usersInfo", 1), ReadPreference.primary());
        List<User> users = new ArrayList<>();
        for (Document doc : reply.getList("users", Document.class, List.of())) {
            User user = new User(doc.getString("user"), doc.getString("db"));
            user.setRoles(toRoles(doc.getList("roles", Document.class, List.of())));
            Document customData = doc.get("customData", Document.class);
            // Only the description is read from customData; a user without customData gets null.
            user.setDescription(customData == null ? null : customData.getString("description"));
            users.add(user);
        }
        return users;
    }

    /**
     * The roles defined on the database (rolesInfo), with the built-in ones and their privileges
     * when asked.
     */
    public Collection<Role> getRoles(ConnectionInfo connection, String database, boolean showBuiltin, boolean showPrivileges) {
        // Both flags are always sent, whether true or false.
        Document command = new Document("rolesInfo", 1).append("showBuiltinRoles", showBuiltin).append("showPrivileges", showPrivileges);
        Document reply = connection.getDatabase(database).runCommand(command, ReadPreference.primary());
        List<Role> roles = new ArrayList<>();
        for (Document doc : reply.getList("roles", Document.class, List.of())) {
            Role role = new Role(doc.getString("role"), doc.getString("db"));
            // A missing isBuiltin counts as a user-defined role.
            role.setKind(Boolean.TRUE.equals(doc.getBoolean("isBuiltin")) ? RoleKind.BUILTIN : RoleKind.USER);
            role.addIncludedRoles(toRoles(doc.getList("roles", Document.class, List.of())));
            List<PrivilegeGrant> grants = new ArrayList<>();
            for (Document privilege : doc.getList("privileges", Document.class, List.of())) {
                Document resource = privilege.get("resource", Document.class);
                // cluster is checked before anyResource; any other resource becomes a database and
                // collection, either of which may be null.
                PrivilegeGrant grant = new PrivilegeGrant(Boolean.TRUE.equals(resource.getBoolean("cluster")) ? ResourceTarget.clusterTarget()
                        : Boolean.TRUE.equals(resource.getBoolean("anyResource")) ? ResourceTarget.anyResourceTarget()
                        : ResourceTarget.of(resource.getString("db"), resource.getString("collection")));
                // Copied into a new list, so the grant holds a list of its own.
                grant.setItems(new ArrayList<>(privilege.getList("actions", String.class, List.of())));
                grants.add(grant);
            }
            role.setGrants(grants);
            roles.add(role);
        }
        return roles;
    }

    public void createUser(ConnectionInfo connection, String database, User user) {
        // With a null password, no pwd field is sent.
        createUser(connection, database, user, null);
    }

    /**
     * createUser with the user's roles and description; a null password is not sent.
     */
    public void createUser(ConnectionInfo connection, String database, User user, String password) {
        writeUser(connection, database, new Document("createUser", user.getName()), user, password);
    }

    public void updateUser(ConnectionInfo connection, String database, User user) {
        updateUser(connection, database, user, null);
    }

    /**
     * updateUser: sets the roles and description; the password only when one is given.
     */
    public void updateUser(ConnectionInfo connection, String database, User user, String password) {
        writeUser(connection, database, new Document("updateUser", user.getName()), user, password);
    }

    private void writeUser(ConnectionInfo connection, String database, Document command, User user, String password) {
        // Both null and empty passwords are left out, so the command does not touch the stored
        // password.
        if (password != null && !password.isEmpty()) {
            command.append("pwd", password);
        }
        List<Document> roles = new ArrayList<>();
        for (Role role : user.getRoles()) {
            roles.add(new Document("role", role.getName()).append("db", role.getDatabase()));
        }
        // The full role list and a description are always sent; a null description is written as
        // empty text.
        command.append("roles", roles).append("customData", new Document("description", user.getDescription() == null ? "" : user.getDescription()));
        // Runs on the calling thread, and a command error from the driver reaches the caller as an
        // exception.
        connection.getDatabase(database).runCommand(command, ReadPreference.primary());
    }

    public void dropUser(MongoDatabase database, String name) {
        // Takes the database itself, so the caller chooses the database the user is defined in.
        database.runCommand(new Document("dropUser", name), ReadPreference.primary());
    }

    /**
     * Drops the users in order and stops at the first failure; both callbacks get the users
     * dropped.
     */
    public void dropUsersAsync(ConnectionInfo connection, String database, List<User> users, Consumer<List<User>> onSuccess,
            OutcomeConsumer<List<User>, User, Throwable> onError, Executor executor) {
        // This array and the processed list are passed to both the task and the callback, which is
        // how the callback sees the user in progress and the users already dropped.
        User[] current = new User[1];
        List<User> processed = new ArrayList<>();
        submit(new DropUsersTask(this, connection, database, users, current, processed),
                new RoleListDispatchRunnable(this, onError, processed, current, onSuccess), executor);
    }

    /**
     * Grants the roles to each user in turn; the users granted get the roles locally too.
     */
    public void grantRolesAsync(ConnectionInfo connection, List<User> users, List<Role> roles, Consumer<List<User>> onSuccess,
            OutcomeConsumer<List<User>, User, Throwable> onError, Executor executor) {
        User[] current = new User[1];
        // Shared by the grant task and its callback, like the current array.
        ArrayList<User> granted = new ArrayList<>();
        submit(new GrantRolesTask(this, users, connection, current, roles, granted),
                new UserBatchRunnable(this, granted, roles, onError, current, onSuccess), executor);
    }

    /**
     * Revokes each user's listed roles; the users revoked lose them locally too.
     */
    public void revokeRolesAsync(ConnectionInfo connection, Map<User, List<Role>> userRoles, Consumer<List<User>> onSuccess,
            OutcomeConsumer<List<User>, User, Throwable> onError, Executor executor) {
        User[] current = new User[1];
        // Shared by the revoke task and its callback, like the current array.
        List<User> revoked = new ArrayList<>();
        submit(new RevokeRolesTask(this, userRoles, connection, current, revoked),
                new UserMappingRunnable(this, revoked, userRoles, onError, current, onSuccess), executor);
    }

    /**
     * Drops the roles, each in its own database, and stops at the first failure.
     */
    public void dropRolesAsync(ConnectionInfo connection, List<Role> roles, Consumer<List<Role>> onSuccess,
            OutcomeConsumer<List<Role>, Role, Throwable> onError, Executor executor) {
        Role[] current = new Role[1];
        // Shared by the drop task and its callback, like the current array.
        List<Role> dropped = new ArrayList<>();
        submit(new DropRoleTask(this, roles, connection, current, dropped),
                new CallbackRunnable(this, onError, dropped, current, onSuccess), executor);
    }

    private static List<Role> toRoles(List<Document> docs) {
        List<Role> roles = new ArrayList<>();
        for (Document doc : docs) {
            // Only role and db are read from each entry.
            roles.add(new Role(doc.getString("role"), doc.getString("db")));
        }
        return roles;
    }
}
