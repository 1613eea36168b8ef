package t3.utils.roles;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.function.Consumer;

import t3.utils.async.tasks.ErrorAwareTask;

/**
 * On error the error goes to successHandler. Only without an error is failureFunction applied to
 * the list, and its return value is discarded.
 */
class ListFunctionRunnable
extends ErrorAwareTask {
    final Consumer successHandler;
    final Function failureFunction;
    final ArrayList list;
    final UserRoleManager helper;

    ListFunctionRunnable(UserRoleManager userRoleManager, Consumer consumer, Function function, ArrayList arrayList) {
        this.helper = userRoleManager;
        this.successHandler = consumer;
        this.failureFunction = function;
        this.list = arrayList;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            this.successHandler.accept(this.getError());
        } else {
            this.failureFunction.apply(this.list);
        }
    }
}
