/*
 * Reports the end of an operation on a user registry. If an error was recorded, only the error
 * goes to the consumer; otherwise the Guava function is applied to the stored registry and its
 * return value is ignored.
 */
package t3.utils.roles;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.async.tasks.ErrorAwareTask;
import t3.utils.access.UserRegistry;

class SessionFunctionRunnable
extends ErrorAwareTask {
    final Consumer successHandler;
    final Function failureFunction;
    final UserRegistry session;
    final UserRoleManager helper;

    SessionFunctionRunnable(UserRoleManager userRoleManager, Consumer consumer, Function function, UserRegistry userRegistry) {
        this.helper = userRoleManager;
        this.successHandler = consumer;
        this.failureFunction = function;
        this.session = userRegistry;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            // The registry is not passed on the error path.
            this.successHandler.accept(this.getError());
        } else {
            this.failureFunction.apply(this.session);
        }
    }
}
