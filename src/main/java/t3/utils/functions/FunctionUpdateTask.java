/*
 * Runs the owner's updateFunctionNow as a FunctionTask, with the stored arguments, and hands the
 * returned boolean to a ResultCallback.
 */
package t3.utils.functions;

import java.util.function.BooleanSupplier;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.tasks.FunctionTask;
import t3.utils.script.tasks.ResultCallback;

class FunctionUpdateTask extends FunctionTask {
    final ConnectionInfo connection;
	final String collectionName;
	final String name;
	final String newName;
    final BooleanSupplier overwriteAllowed;
	final ResultCallback callback;
	final FunctionServiceImpl owner;
	
	FunctionUpdateTask(
	        FunctionServiceImpl owner,
	        ConnectionInfo connection,
	        String collectionName,
	        String name,
	        String newName,
            BooleanSupplier overwriteAllowed,
	        ResultCallback callback)
	{
        this.owner = owner;
		this.connection = connection;
		this.collectionName = collectionName;
		this.name = name;
		this.newName = newName;
        this.overwriteAllowed = overwriteAllowed;
		this.callback = callback;
	}
	
	@Override
	public void execute() {
		// Any exception thrown by updateFunctionNow propagates out of execute, and then the
		// callback is never called.
		final boolean existed = owner.updateFunctionNow(connection, collectionName, name, newName, overwriteAllowed);
	    callback.setResult(existed);
	}
    
}
