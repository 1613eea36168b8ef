/*
 * Reports the end of a single-user operation. If an error was recorded, the error goes to the
 * consumer; otherwise the Guava function is applied to the stored user and its return value is
 * ignored.
 */
package t3.utils.roles;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.access.User;

class FunctionRunnable
extends ErrorAwareTask {
    final Consumer successHandler;
    final Function failureFunction;
    final User user;
    final UserRoleManager helper;

    FunctionRunnable(UserRoleManager userRoleManager, Consumer consumer, Function function, User user) {
        this.helper = userRoleManager;
        this.successHandler = consumer;
        this.failureFunction = function;
        this.user = user;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            // This consumer is the error path and receives only the error object.
            this.successHandler.accept(this.getError());
        } else {
            this.failureFunction.apply(this.user);
        }
    }
}
