/*
 * Drops each role in the list with the MongoDB dropRole command, one at a time, against that
 * role's own database. Before each command the role is written into slot zero of the shared array.
 * After a success the role is appended to the dropped list, so a caller can tell which roles are
 * gone and which one was in progress when a failure ended the loop.
 */
package t3.utils.roles;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.async.tasks.FunctionTask;
import t3.utils.connman.ConnectionInfo;
import t3.utils.mongo.MongoHelper;
import t3.utils.access.Role;

class DropRoleTask
extends FunctionTask {
    final List roles;
    final ConnectionInfo connector;
    final Role[] currentRole;
    final List dropped;
    final UserRoleManager helper;

    DropRoleTask(UserRoleManager userRoleManager, List list, ConnectionInfo connectionInfo, Role[] roleArray, List list2) {
        this.helper = userRoleManager;
        this.roles = list;
        this.connector = connectionInfo;
        this.currentRole = roleArray;
        this.dropped = list2;
    }

    @Override
    public void execute() {
        for (Role role : (List<Role>) this.roles) {
            MongoDatabase mongoDatabase = this.connector.getDatabase(role.getDatabase());
            this.currentRole[0] = role;
            // ReadPreference.primary() sends the command to the primary member of the deployment.
            Document document = mongoDatabase.runCommand(new Document("dropRole", role.getName()), ReadPreference.primary());
            if (!MongoHelper.isOk(document)) {
                // The first rejected command stops the loop and later roles are not tried. The
                // failing role stays in slot zero but is never added to dropped.
                throw new IllegalArgumentException(document.toJson());
            }
            this.dropped.add(role);
        }
    }
}
