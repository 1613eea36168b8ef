/*
 * Applies revoked roles to in-memory users and then reports the outcome. For each user in the
 * list, the roles mapped to that user are removed through removeRoles. After that the handler
 * receives the users, the user in slot zero and the error, or the consumer receives the users.
 */
package t3.utils.roles;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import t3.utils.OutcomeConsumer;
import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.access.User;

class UserMappingRunnable
extends ErrorAwareTask {
    final List users;
    final Map userRoles;
    final OutcomeConsumer handler;
    final User[] currentUser;
    final Consumer fallback;
    final UserRoleManager helper;

    UserMappingRunnable(UserRoleManager userRoleManager, List list, Map map, OutcomeConsumer outcomeConsumer, User[] userArray, Consumer consumer) {
        this.helper = userRoleManager;
        this.users = list;
        this.userRoles = map;
        this.handler = outcomeConsumer;
        this.currentUser = userArray;
        this.fallback = consumer;
    }

    @Override
    public void run() {
        for (User user : (List<User>) this.users) {
            // The lookup uses the user object as the key, so it depends on User's equals and
            // hashCode matching the map's keys.
            user.removeRoles((List)this.userRoles.get(user));
        }
        if (this.hasError()) {
            this.handler.accept(this.users, this.currentUser[0], this.getError());
        } else {
            this.fallback.accept(this.users);
        }
    }
}
