/*
 * Collects the shortcut entries of one view, each bound either to a keymap action or to a fixed
 * key, with an optional enable condition and a Runnable. handle turns an SWT KeyEvent into an
 * accelerator int and runs the first entry that matches, is enabled and has a Runnable.
 * toKeyListener wraps handle so ShortcutBinder can attach it. Entry is an inner class, so every
 * entry reads the builder's current state supplier, even one set after the entry was created.
 */
package t3.utils.shortcuts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * The keyboard actions of one view: each entry binds an action of the keymap (or a fixed key) to what it
 * runs, optionally only while a condition on the view's state (given by withState) holds.
 * ShortcutBinder puts the entries on a control.
 *
 * @param <S> the view's state that the conditions test
 */
public class MenuBuilder<S> {
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Read on every enable test; while it is null, every entry counts as enabled whatever its
     * condition.
     */
    private Supplier<S> state;

    public Entry forAction(ShortcutAction action) {
        // Action entries store 0 as their accelerator, because matches asks the action for its
        // accelerators instead.
        Entry entry = new Entry(action, 0);
        entries.add(entry);
        return entry;
    }

    public Entry item(ShortcutAction action) {
        // Same as forAction; item and shortcut both create an entry bound to the action.
        return forAction(action);
    }

    public Entry shortcut(ShortcutAction action) {
        return forAction(action);
    }

    /** A fixed key with modifiers (SWT.MOD1, ...), whatever the keymap says. */
    public Entry key(int modifiers, int key) {
        // Letters are stored upper case so they compare equal to what handle builds from an event.
        // For example, key(SWT.MOD1, 'c') stores MOD1|'C'.
        Entry entry = new Entry(null, modifiers | normalize(key));
        entries.add(entry);
        return entry;
    }

    public Entry onKey(int key) {
        return key(SWT.NONE, key);
    }

    /** Where the conditions of enabledWhen read the view's state; without it every entry is enabled. */
    public MenuBuilder<S> withState(Supplier<S> state) {
        this.state = state;
        return this;
    }

    public List<Entry> getEntries() {
        // A read-only snapshot of the list; the Entry objects in it are the live ones.
        return List.copyOf(entries);
    }

    /**
     * Runs the first enabled entry bound to the key of the event and consumes the event.
     *
     * @return whether an entry ran
     */
    public boolean handle(KeyEvent event) {
        // Only the modifier bits of stateMask are kept, and the keyCode letter is upper-cased.
        // Ctrl pressed with 'c' therefore gives MOD1|'C' on platforms where Ctrl is MOD1, matching
        // both fixed keys and keymap accelerators.
        int accelerator = (event.stateMask & SWT.MODIFIER_MASK) | normalize(event.keyCode);
        // Entries are tried in the order they were added, so an earlier matching entry hides later
        // ones bound to the same key.
        for (Entry entry : entries) {
            // A matching entry that is disabled or has no Runnable is passed over, and the search
            // goes on to the next entry.
            if (entry.matches(accelerator) && entry.isEnabled() && entry.runnable != null) {
                // doit is cleared before the Runnable runs, so the control does not also process
                // the key even if the Runnable throws.
                event.doit = false;
                entry.runnable.run();
                return true;
            }
        }
        return false;
    }

    public KeyListener toKeyListener() {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                handle(event);
            }
        };
    }

    private static int normalize(int key) {
        // Character.isLetter works on the int code point; non-letters such as SWT.F5 or SWT.DEL
        // pass through unchanged.
        return Character.isLetter(key) ? Character.toUpperCase(key) : key;
    }

    /** One action of the builder. */
    public class Entry {
        /**
         * Null for entries made by key or onKey; matches then compares with the fixed accelerator
         * alone.
         */
        private final ShortcutAction action;
        private final int accelerator;
        /**
         * Set by the fluent methods below; each call replaces the previous value, so only the last
         * condition and the last Runnable count.
         */
        private Predicate<S> condition;
        private Runnable runnable;

        Entry(ShortcutAction action, int accelerator) {
            this.action = action;
            this.accelerator = accelerator;
        }

        public Entry enabledWhen(Predicate<S> condition) {
            this.condition = condition;
            return this;
        }

        public Entry onRun(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        public Entry action(Runnable runnable) {
            return onRun(runnable);
        }

        public Entry perform(Runnable runnable) {
            return onRun(runnable);
        }

        public ShortcutAction getAction() {
            return action;
        }

        /** The action's accelerators from the current keymap, or the fixed key. */
        public boolean matches(int pressed) {
            // For action entries, the accelerators are asked for on every key press, not kept from
            // when the entry was built.
            return action == null ? accelerator == pressed : action.getAccelerators().contains(pressed);
        }

        public boolean isEnabled() {
            // The state is fetched from the supplier on each call, so the condition sees the
            // view's state at the moment of the key press.
            return condition == null || state == null || condition.test(state.get());
        }

        /**
         * Runs only if there is a Runnable and the entry is enabled; otherwise it does nothing and
         * gives no signal.
         */
        public void run() {
            if (runnable != null && isEnabled()) {
                runnable.run();
            }
        }
    }
}
