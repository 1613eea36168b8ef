/*
 * Finishes a batch operation on a list of items. When run, it sends the items, the first role slot
 * and the recorded error to the outcome handler if an error is present, and otherwise passes only
 * the items to the consumer.
 */
package t3.utils.roles;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.OutcomeConsumer;
import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.access.Role;

class CallbackRunnable
extends ErrorAwareTask {
    final OutcomeConsumer handler;
    final List items;
    final Role[] roles;
    final Consumer fallback;
    final UserRoleManager helper;

    CallbackRunnable(UserRoleManager userRoleManager, OutcomeConsumer outcomeConsumer, List list, Role[] roleArray, Consumer consumer) {
        this.helper = userRoleManager;
        this.handler = outcomeConsumer;
        this.items = list;
        this.roles = roleArray;
        this.fallback = consumer;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            // Only slot zero of the role array is read, so the array works as a one-item holder
            // for the role involved.
            this.handler.accept(this.items, this.roles[0], this.getError());
        } else {
            this.fallback.accept(this.items);
        }
    }
}
