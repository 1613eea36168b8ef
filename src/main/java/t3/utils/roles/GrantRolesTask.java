/*
 * Grants the same set of roles to every user in the list with the MongoDB grantRolesToUser
 * command, run in each user's own database. For each user it builds a roles array from the role
 * list, runs the command on the primary and, on success, appends the user to the granted list.
 * Slot zero of the array holds the current user throughout, so after a failure it names the user
 * whose command was rejected.
 */
package t3.utils.roles;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.async.tasks.FunctionTask;
import t3.utils.connman.ConnectionInfo;
import t3.utils.mongo.MongoHelper;
import t3.utils.access.Role;
import t3.utils.access.User;

class GrantRolesTask
extends FunctionTask {
    final List users;
    final ConnectionInfo connector;
    final User[] currentUser;
    final List roles;
    final ArrayList granted;
    final UserRoleManager helper;

    GrantRolesTask(UserRoleManager userRoleManager, List list, ConnectionInfo connectionInfo, User[] userArray, List list2, ArrayList arrayList) {
        this.helper = userRoleManager;
        this.users = list;
        this.connector = connectionInfo;
        this.currentUser = userArray;
        this.roles = list2;
        this.granted = arrayList;
    }

    @Override
    public void execute() {
        for (User user : (List<User>) this.users) {
            MongoDatabase mongoDatabase = this.connector.getDatabase(user.getDatabase());
            this.currentUser[0] = user;
            Document document = new Document().append("grantRolesToUser", user.getName());
            // Each entry pairs a role name with its database. For example, role readWrite in
            // database sales becomes {role: "readWrite", db: "sales"}, which lets a user receive
            // roles defined in other databases.
            ArrayList<Document> arrayList = new ArrayList<Document>();
            for (Role role : (List<Role>) this.roles) {
                arrayList.add(new Document().append("role", role.getName()).append("db", role.getDatabase()));
            }
            document.append("roles", arrayList);
            Document document2 = mongoDatabase.runCommand(document, ReadPreference.primary());
            if (!MongoHelper.isOk(document2)) {
                // The first failure aborts the loop, so users after it get no roles and are not
                // added to granted.
                throw new IllegalArgumentException(document2.toJson());
            }
            this.granted.add(user);
        }
    }
}
