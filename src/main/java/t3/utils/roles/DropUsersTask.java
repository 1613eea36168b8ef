/*
 * Drops each user in the list from one named database, delegating each removal to the manager's
 * dropUser. The database is resolved once, before the loop, because every user here belongs to the
 * same database. Progress is recorded as in the other tasks: the current user in slot zero and
 * each finished user in the processed list.
 */
package t3.utils.roles;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import t3.utils.async.tasks.FunctionTask;
import t3.utils.connman.ConnectionInfo;
import t3.utils.access.User;

class DropUsersTask
extends FunctionTask {
    final ConnectionInfo connector;
    final String databaseName;
    final List users;
    final User[] currentUser;
    final List processed;
    final UserRoleManager helper;

    DropUsersTask(UserRoleManager userRoleManager, ConnectionInfo connectionInfo, String string, List list, User[] userArray, List list2) {
        this.helper = userRoleManager;
        this.connector = connectionInfo;
        this.databaseName = string;
        this.users = list;
        this.currentUser = userArray;
        this.processed = list2;
    }

    @Override
    public void execute() {
        MongoDatabase mongoDatabase = this.connector.getDatabase(this.databaseName);
        for (User user : (List<User>) this.users) {
            // remember the user being handled so a failure can report it
            this.currentUser[0] = user;
            this.helper.dropUser(mongoDatabase, user.getName());
            // Added only after dropUser returns, so a user whose drop throws stays in slot zero
            // but never appears in processed.
            this.processed.add(user);
        }
    }
}
