/*
 * Reaches the install4j API only through reflection: runtimeClass loads a class by name and invoke
 * calls a matching public static method, both reporting failure as an IOException. Runtime objects
 * cross in either direction inside java.lang.reflect.Proxy instances.
 */
package t3.utils.install4j;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * The calls the updater makes into the install4j runtime (com.install4j.api). The runtime is
 * looked up when called: without it on the class path the calls fail with an IOException, and no
 * update is ever scheduled.
 */
public final class Install4jHelper {

    private Install4jHelper() {
    }

    public static String getCompilerVariable(String name) throws IOException {
        return (String) invoke("com.install4j.api.launcher.Variables", "getCompilerVariable", name);
    }

    public static UpdateDescriptorEntry getPossibleUpdateEntry(String updatesUrl) throws IOException, UserCanceledException {
        try {
            Class<?> mode = runtimeClass("com.install4j.api.ApplicationDisplayMode");
            // Passes whichever constant ApplicationDisplayMode declares first.
            Object descriptor = invoke("com.install4j.api.update.UpdateChecker", "getUpdateDescriptor", updatesUrl,
                    mode.getEnumConstants()[0]);
            Object entry = descriptor.getClass().getMethod("getPossibleUpdateEntry").invoke(descriptor);
            // Each UpdateDescriptorEntry call is forwarded to the runtime entry's public
            // no-argument method of the same name, so a new interface method needs a match there.
            return entry == null ? null : (UpdateDescriptorEntry) Proxy.newProxyInstance(Install4jHelper.class.getClassLoader(),
                    new Class<?>[]{UpdateDescriptorEntry.class}, (proxy, method, args) -> entry.getClass()
                            .getMethod(method.getName()).invoke(entry));
        } catch (IOException e) {
            // invoke wraps any exception from the runtime that is not an IOException, so a runtime
            // UserCanceledException shows up as the cause and is re-thrown as this package's type.
            if (e.getCause() != null && e.getCause().getClass().getSimpleName().equals("UserCanceledException")) {
                throw new UserCanceledException(e.getCause().getMessage());
            }
            throw e;
        } catch (ReflectiveOperationException e) {
            // Covers getPossibleUpdateEntry being absent on the descriptor or failing when called.
            throw new IOException("The install4j runtime cannot read " + updatesUrl, e);
        }
    }

    public static boolean isUpdateScheduled() {
        try {
            return (Boolean) invoke("com.install4j.api.update.UpdateChecker", "isUpdateScheduled");
        } catch (IOException e) {
            // A missing runtime or any failed call reads as no update scheduled.
            return false;
        }
    }

    /**
     * Starts the install4j application; in the background the call returns at once and the
     * callback hears its end.
     */
    public static void launchApplication(String applicationId, String[] args, boolean background, Callback callback)
            throws IOException {
        Class<?> callbackType = runtimeClass("com.install4j.api.launcher.ApplicationLauncher$Callback");
        Object runtimeCallback = Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType},
                (proxy, method, methodArgs) -> {
                    if (method.getName().equals("exited")) {
                        // Methods are told apart by name only; every call, handled or not, returns
                        // null.
                        callback.onExit.accept((Integer) methodArgs[0]);
                    } else if (method.getName().equals("prepareShutdown")) {
                        callback.onStart.run();
                    }
                    return null;
                });
        // The runtime's third argument is the inverse of background, so a foreground launch passes
        // true.
        invoke("com.install4j.api.launcher.ApplicationLauncher", "launchApplication", applicationId, args, !background,
                runtimeCallback);
    }

    /**
     * Runs the update that a download scheduled; with none scheduled there is nothing to run.
     */
    public static void executeScheduledUpdate(List<String> args, boolean restart, Runnable beforeExit) {
        try {
            invoke("com.install4j.api.update.UpdateChecker", "executeScheduledUpdate", args, restart, beforeExit);
        } catch (IOException e) {
            // Failures are logged rather than thrown, so the caller cannot tell whether anything
            // ran.
            org.pmw.tinylog.Logger.error(e.getMessage());
        }
    }

    private static Class<?> runtimeClass(String name) throws IOException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Only the class name is reported; the original exception is dropped.
            throw new IOException("The install4j runtime is not available: " + name);
        }
    }

    /** Calls the runtime's static method of that name and argument count; its IOException passes through. */
    private static Object invoke(String className, String methodName, Object... args) throws IOException {
        for (Method method : runtimeClass(className).getMethods()) {
            // Overloads are told apart only by parameter count, and the first match in getMethods
            // order is called with a null target, which works only for static methods.
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    // Any other exception from the runtime is wrapped, keeping its message and
                    // itself as the cause.
                    throw cause instanceof IOException ? (IOException) cause : new IOException(cause.getMessage(), cause);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IOException(e);
                }
            }
        }
        throw new IOException("The install4j runtime has no " + className + "." + methodName);
    }
}
