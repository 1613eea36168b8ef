/*
 * Base of every preferences page, handling lazy creation and search highlighting. getControl
 * builds the page through createContents and then refresh, the first time or again after the
 * composite was disposed. needsControl tells subclasses whether the widgets exist. Searchables are
 * text-and-control pairs, each with a HighlightedSection, and matches and resetSearch drive their
 * highlights.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.preferences2.HighlightedSection;

/**
 * A page of the Preferences dialog. Its control is created on first use in the parent given to the
 * constructor; createContents must set pageComposite. Texts registered with addSearchable are what
 * matches() looks at, and the control beside a matching text is highlighted until resetSearch().
 */
public abstract class PreferencePage {
    private final Composite parent;
    protected Composite pageComposite;
    /**
     * Keyed by pair, which compares text and control by equality, in insertion order. Each value
     * highlights its pair's control.
     */
    private final Map<Pair<String, Control>, HighlightedSection> searchables = new LinkedHashMap<>();

    protected PreferencePage(Composite parent) {
        this.parent = parent;
    }

    protected abstract void createContents(Composite parent);

    /** Shows the stored settings in the page's controls. */
    protected void doRefresh() {
    }

    public void refresh() {
        doRefresh();
    }

    /** Creates the control if needed; the dialog calls it once for every page after it opened. */
    public void initialize() {
        getControl();
    }

    public boolean needsControl() {
        // Subclass apply methods check this so that a page whose widgets were never built, or are
        // disposed, does not read them.
        return pageComposite == null || pageComposite.isDisposed();
    }

    public Control getControl() {
        if (needsControl()) {
            createContents(parent);
            // refresh runs right after creation so the new controls show the stored settings.
            refresh();
        }
        return pageComposite;
    }

    /**
     * The supplier runs once here; a pair that is already registered (same text and control) is
     * not added twice.
     */
    public void addSearchable(Supplier<Pair<String, Control>> supplier) {
        Pair<String, Control> searchable = supplier.get();
        if (!searchables.containsKey(searchable)) {
            searchables.put(searchable, new HighlightedSection(searchable.getSecond()));
        }
    }

    public void removeSearchable(Supplier<Pair<String, Control>> supplier) {
        HighlightedSection section = searchables.remove(supplier.get());
        if (section != null) {
            // Unhighlighting on removal leaves no highlight behind on a control that is no longer
            // searched.
            section.setHighlighted(false);
        }
    }

    /** Highlights every searchable whose text holds the search text, ignoring case. */
    public boolean matches(String text) {
        // The search text must not be null. An empty text matches every searchable that has text,
        // since every string contains "".
        String query = text.toLowerCase();
        boolean matched = false;
        for (Map.Entry<Pair<String, Control>, HighlightedSection> e : searchables.entrySet()) {
            // Every entry is set, not only the hits, so a narrower search clears the highlights of
            // earlier matches. For example, "PROXY" hits "Proxy user:" and the method returns
            // true.
            boolean hit = e.getKey().getFirst() != null && e.getKey().getFirst().toLowerCase().contains(query);
            e.getValue().setHighlighted(hit);
            matched |= hit;
        }
        return matched;
    }

    public void resetSearch() {
        for (HighlightedSection section : new ArrayList<>(searchables.values())) {
            section.setHighlighted(false);
        }
    }

    /** Null when the page's input can be applied. */
    public ValidationError validate() {
        return null;
    }

    public void beforeApply() {
    }

    /** Stores the page's settings; the dialog saves the preferences after every page applied. */
    public void apply() {
    }

    /** True when an applied change takes effect only after a restart. */
    public boolean requiresRestart() {
        return false;
    }

    protected List<Pair<String, Control>> getSearchables() {
        // Returns a copy in registration order, so callers can change it without touching the
        // page's own map.
        return new ArrayList<>(searchables.keySet());
    }
}
