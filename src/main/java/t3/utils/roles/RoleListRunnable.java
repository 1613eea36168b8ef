/*
 * Completes an operation over a list. With an error recorded, the list and the error go to the
 * two-argument handler; without one, only the list goes to the consumer.
 */
package t3.utils.roles;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.async.tasks.ErrorAwareTask;

class RoleListRunnable
extends ErrorAwareTask {
    final BiConsumer handler;
    final List items;
    final Consumer fallback;
    final UserRoleManager helper;

    RoleListRunnable(UserRoleManager userRoleManager, BiConsumer biConsumer, List list, Consumer consumer) {
        this.helper = userRoleManager;
        this.handler = biConsumer;
        this.items = list;
        this.fallback = consumer;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            this.handler.accept(this.items, this.getError());
        } else {
            // The list passed here is the object given at construction.
            this.fallback.accept(this.items);
        }
    }
}
