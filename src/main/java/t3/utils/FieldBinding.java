/*
 * Pairs a labelled form field with getter and setter lambdas. get fills the field from the target,
 * and set writes the edited value back, each by delegating straight to its lambda.
 */
package t3.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Binds one form field of a value type to a target: the setter writes the edited value into the
 * target, the getter reads the target's value.
 */
public class FieldBinding<T, V> {
    final Class<V> type;
    final BiConsumer<T, V> setter;
    final Function<T, V> getter;
    final String label;

    /**
     * Nothing is checked here, so a null getter or setter fails only when get or set is first
     * called.
     */
    public FieldBinding(Class<V> type, BiConsumer<T, V> setter, Function<T, V> getter, String label) {
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public V get(T target) {
        return getter.apply(target);
    }

    public void set(T target, V value) {
        setter.accept(target, value);
    }
}
