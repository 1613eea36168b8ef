/*
 * Applies roles to in-memory user objects and then reports the outcome. Every user in the list
 * gets the whole role list through addRoles before the error check. The handler then receives the
 * users, the user in slot zero and the error; otherwise the consumer receives the users.
 */
package t3.utils.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.OutcomeConsumer;
import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.access.User;

class UserBatchRunnable
extends ErrorAwareTask {
    final ArrayList users;
    final List roles;
    final OutcomeConsumer handler;
    final User[] currentUser;
    final Consumer fallback;
    final UserRoleManager helper;

    UserBatchRunnable(UserRoleManager userRoleManager, ArrayList arrayList, List list, OutcomeConsumer outcomeConsumer, User[] userArray, Consumer consumer) {
        this.helper = userRoleManager;
        this.users = arrayList;
        this.roles = list;
        this.handler = outcomeConsumer;
        this.currentUser = userArray;
        this.fallback = consumer;
    }

    @Override
    public void run() {
        for (User user : (ArrayList<User>) this.users) {
            // This runs before hasError is checked, so on the error path as well every listed user
            // has had the roles added locally.
            user.addRoles(this.roles);
        }
        if (this.hasError()) {
            this.handler.accept(this.users, this.currentUser[0], this.getError());
        } else {
            this.fallback.accept(this.users);
        }
    }
}
