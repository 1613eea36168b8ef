/*
 * Completes a single-role operation. With an error recorded, the role and the error go to the
 * two-argument handler; without one, only the role goes to the consumer.
 */
package t3.utils.roles;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.access.Role;

class UserItemCallback
extends ErrorAwareTask {
    final BiConsumer handler;
    final Role role;
    final Consumer fallback;
    final UserRoleManager helper;

    UserItemCallback(UserRoleManager userRoleManager, BiConsumer biConsumer, Role role, Consumer consumer) {
        this.helper = userRoleManager;
        this.handler = biConsumer;
        this.role = role;
        this.fallback = consumer;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            this.handler.accept(this.role, this.getError());
        } else {
            // The role object passed here is the one given at construction.
            this.fallback.accept(this.role);
        }
    }
}
