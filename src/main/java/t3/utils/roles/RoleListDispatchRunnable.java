/*
 * Reports the result of a per-user batch. On error, the handler gets the processed list, the user
 * in slot zero of the array and the error; otherwise the consumer gets the processed list alone.
 */
package t3.utils.roles;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.OutcomeConsumer;
import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.access.User;

class RoleListDispatchRunnable
extends ErrorAwareTask {
    final OutcomeConsumer handler;
    final List processed;
    final User[] currentUser;
    final Consumer fallback;
    final UserRoleManager helper;

    RoleListDispatchRunnable(UserRoleManager userRoleManager, OutcomeConsumer outcomeConsumer, List list, User[] userArray, Consumer consumer) {
        this.helper = userRoleManager;
        this.handler = outcomeConsumer;
        this.processed = list;
        this.currentUser = userArray;
        this.fallback = consumer;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            // Slot zero is read when run executes, so it reflects the last value written into the
            // array before then.
            this.handler.accept(this.processed, this.currentUser[0], this.getError());
        } else {
            this.fallback.accept(this.processed);
        }
    }
}
