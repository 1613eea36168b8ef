/*
 * Declares the operations on stored functions, each scoped by a ConnectionInfo and a collection
 * name: listing, loading, existence checks, deleting, updating and renaming. All of them except
 * updateFunctionNow and getStoreName report outcomes through success and error callbacks rather
 * than return values. The two default methods map single-item and no-overwrite-check calls onto
 * the general methods.
 */
package t3.utils.functions;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import t3.utils.connman.ConnectionInfo;

public interface FunctionService {
    
    void forEachFunction(ConnectionInfo connection, String collectionName, BiConsumer each, Consumer onError);
    
    void loadFunction(ConnectionInfo connection, String collectionName, String name, Consumer onSuccess, Consumer onError);
    
    void deleteFunctions(ConnectionInfo connection, String collectionName, List names, Consumer onSuccess, Consumer onError);
    
    void checkFunctionExists(ConnectionInfo connection, String collectionName, String name, Consumer onSuccess, Consumer onError);
    
    /**
     * Unlike deleteFunctions, success is signalled by a plain Runnable that carries no value.
     */
    void deleteFunctionsThen(ConnectionInfo connection, String collectionName, List names, Runnable onSuccess, Consumer onError);
    
    /**
     * Deletes a single function by passing a one-element list to
     * {@link #deleteFunctionsThen(ConnectionInfo, String, List, Runnable, Consumer)}.
     */
    default void deleteFunction(ConnectionInfo connection, String collectionName, String name, final Runnable onSuccess, Consumer onError) {
        // Collections.singletonList is immutable, so an implementation that tried to modify the
        // names list would get UnsupportedOperationException.
        deleteFunctionsThen(connection, collectionName, Collections.singletonList(name), onSuccess, onError);
    }
    
    
    /**
     * Same as {@link #updateFunctionIf} without an overwrite supplier (passes <code>null</code>).
     */
    default void updateFunction(ConnectionInfo connection, String collectionName, String code, String name, Consumer onSuccess, Consumer onError) {
        updateFunctionIf(connection, collectionName, code, name, null, onSuccess, onError);
    }

    /**
     * overwriteAllowed may be null, and updateFunction relies on that.
     */
    void updateFunctionIf(ConnectionInfo connection, String collectionName, String code, String name, BooleanSupplier overwriteAllowed, Consumer onSuccess, Consumer onError);
    
    /**
     * Returns its result directly instead of through callbacks; FunctionUpdateTask calls it on its
     * owner and forwards the boolean.
     */
    boolean updateFunctionNow(ConnectionInfo connection, String collectionName, String code, String name, BooleanSupplier overwriteAllowed);
    
    
    void renameFunction(ConnectionInfo connection, String collectionName, String name, String newName, BooleanSupplier overwriteAllowed, Consumer onSuccess, Consumer onError);
    
    String getStoreName();
    
}
