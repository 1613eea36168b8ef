/*
 * Holds one named call with its positional arguments and gives bounds-checked, type-checked and
 * string- or number-converted access to them. Equality and hashing use the name and the argument
 * list, so two operations with equal names and equal arguments compare equal.
 */
package t3.utils.query.model;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.PluralUtils;

public class Operation {

    /**
     * Must not be null, since equals, hashCode and the is...Operation checks call methods on it.
     */
    private final String name;

    private final List arguments;

    public Operation(String operationName, Object... arguments) {
        this.name = operationName;
        // Arrays.asList wraps the varargs array as a fixed-size list; an operation built with no
        // arguments has argumentCount 0.
        this.arguments = Arrays.asList(arguments);
    }

    public String getName() {
        return name;
    }

    public int argumentCount() {
        return arguments.size();
    }

    public Object getArgument(int index) {
        return arguments.get(index);
    }

    public Object castArgumentOrDefault(int index, Class type, Object defaultValue) {
        // An out-of-range index gives the default, but an in-range argument of the wrong type
        // gives null, not the default, after the cast failure is logged.
        if (index >= 0 && index < arguments.size()) {
            try {
                return type.cast(getArgument(index));
            } catch (ClassCastException e) {
                Logger.debug(e);
                return null;
            }
        } else {
            return defaultValue;
        }
    }

    public Object castArgument(int index, Class type) {
        return castArgumentOrDefault(index, type, null);
    }

    public String getStringArgument(int index) {
        if (index >= 0 && index < arguments.size()) {
            return PluralUtils.asString(getArgument(index));
        }
        return null;
    }

    public Number getNumberArgument(int index) {
        // Numbers go through the string form from getStringArgument, so an out-of-range index
        // passes null to PluralUtils.asNumber.
        return PluralUtils.asNumber(getStringArgument(index));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Operation operation = (Operation) o;
        if (!name.equals(operation.name)) {
            return false;
        }
        return arguments.equals(operation.arguments);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + arguments.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // For example new Operation("limit", 10) prints as limit([10]), because the argument list
        // is rendered with List.toString.
        return name + "(" + arguments.stream().map(a -> String.valueOf(a)).collect(Collectors.toList()) + ")";
    }

    public boolean isFindOperation() {
        return name.equals("find");
    }

    public boolean isAggregateOperation() {
        return name.equals("aggregate");
    }

}
