/*
 * Removes roles from users with the MongoDB revokeRolesFromUser command; each map entry pairs a
 * user with the list of roles to take from that user. Entries are handled in the map's iteration
 * order. For each entry the command runs on the primary in the user's database, and a success
 * appends the user to the revoked list. Slot zero of the array holds the user being processed, so
 * after a failure it names the rejected user.
 */
package t3.utils.roles;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import t3.utils.async.tasks.FunctionTask;
import t3.utils.connman.ConnectionInfo;
import t3.utils.mongo.MongoHelper;
import t3.utils.access.Role;
import t3.utils.access.User;

class RevokeRolesTask
extends FunctionTask {
    final Map userRoles;
    final ConnectionInfo connector;
    final User[] currentUser;
    final List revoked;
    final UserRoleManager helper;

    RevokeRolesTask(UserRoleManager userRoleManager, Map map, ConnectionInfo connectionInfo, User[] userArray, List list) {
        this.helper = userRoleManager;
        this.userRoles = map;
        this.connector = connectionInfo;
        this.currentUser = userArray;
        this.revoked = list;
    }

    @Override
    public void execute() {
        for (Map.Entry entry : (Set<Map.Entry>) this.userRoles.entrySet()) {
            User user = (User)entry.getKey();
            List list = (List)entry.getValue();
            MongoDatabase mongoDatabase = this.connector.getDatabase(user.getDatabase());
            this.currentUser[0] = user;
            Document document = new Document().append("revokeRolesFromUser", user.getName());
            ArrayList<Document> arrayList = new ArrayList<Document>();
            // The roles come from the entry's value, so each user can lose a different set, unlike
            // the single shared list used for granting.
            for (Role role : (List<Role>) list) {
                arrayList.add(new Document().append("role", role.getName()).append("db", role.getDatabase()));
            }
            document.append("roles", arrayList);
            Document document2 = mongoDatabase.runCommand(document, ReadPreference.primary());
            if (!MongoHelper.isOk(document2)) {
                // Throwing here ends the loop, so the remaining entries keep their roles and the
                // failing user is not added to revoked.
                throw new IllegalArgumentException(document2.toJson());
            }
            this.revoked.add(user);
        }
    }
}
