/*
 * A settings page that edits a ColorScheme keyed by enum constant names. It has one label and
 * swatch button per type, a reset to the default scheme and, when copyable, a way to copy another
 * page's scheme. The page edits its own copy in current, loaded by doRefresh. The buttons replace
 * or change that copy, and showColors repaints every swatch. apply hands a further copy to the
 * saver only when it differs from what the loader returns. The copy combo's names are read from
 * sources once, when the controls are built.
 */
package t3.utils.gui.dialogs.preferences.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.document.FieldType;
import t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme;
import t3.utils.gui.dialogs.preferences.pages.colors.ColorSchemeSource;
import t3.utils.swt.LayoutBuilder;

/**
 * A colour page: one colour button per type, "Reset to default", and (when copying is offered) a
 * combo of the other pages whose scheme can be copied. OK saves the scheme through the saver.
 */
public class ColorSettingsPage extends SimpleSettingsPage {
    private final ColorScheme defaultScheme;
    /**
     * Every entry must be an enum constant, because colours are keyed by its name(). FieldType
     * constants are labelled with their description and other types with toString().
     */
    private final List<?> types;
    private final Supplier<ColorScheme> loader;
    private final Consumer<ColorScheme> saver;
    private final boolean copyable;
    /**
     * Index-aligned with the copy combo's items, which copy relies on to pick the scheme.
     */
    private List<ColorSchemeSource> sources = new ArrayList<>();
    /**
     * Null until the first doRefresh. Edits replace or change this copy, never the loader's
     * scheme.
     */
    private ColorScheme current;
    /**
     * Keeps each swatch button with its type so showColors can repaint them all.
     */
    private final List<Pair<Object, Button>> buttons = new ArrayList<>();

    public ColorSettingsPage(Composite parent, String name, ColorScheme defaultScheme, List<?> types,
            Supplier<ColorScheme> loader, Consumer<ColorScheme> saver, boolean copyable) {
        super(parent, "Colors of the values in the " + name + ", by type.");
        this.defaultScheme = defaultScheme;
        this.types = types;
        this.loader = loader;
        this.saver = saver;
        this.copyable = copyable;
    }

    public void setSchemeSources(List<ColorSchemeSource> sources) {
        this.sources = sources;
    }

    /** The scheme as edited on the page, or as stored when the page was never shown. */
    public ColorScheme getCurrentScheme() {
        // Before the first refresh, current is null, so the stored scheme is read instead.
        return current != null ? current : loader.get();
    }

    @Override
    protected void createControls(Composite page) {
        Composite grid = new Composite(page, SWT.NONE);
        // Six columns hold three label and button pairs per row.
        grid.setLayout(LayoutBuilder.fillDefaults().columns(6).spacing(12, 4).build());
        for (Object type : types) {
            String name = type instanceof FieldType ? ((FieldType) type).getDescription() : type.toString();
            Label label = new Label(grid, SWT.NONE);
            label.setText(name);
            // Passes the type's name and its label to the base page's addSearchable.
            addSearchable(() -> new Pair<>(name, label));
            Button button = new Button(grid, SWT.PUSH);
            button.addListener(SWT.Selection, e -> {
                ColorDialog dialog = new ColorDialog(page.getShell());
                // The dialog opens on the type's current colour, or black when the scheme has
                // none.
                dialog.setRGB(colorOf(type));
                RGB rgb = dialog.open();
                // A null result means the dialog was cancelled, and the scheme is left unchanged.
                if (rgb != null) {
                    current.put(((Enum<?>) type).name(), rgb);
                    showColors();
                }
            });
            // Frees the swatch image when the button is disposed, because SWT images are not freed
            // along with their widget.
            button.addDisposeListener(e -> disposeImage(button));
            buttons.add(new Pair<>(type, button));
        }
        Composite actions = new Composite(page, SWT.NONE);
        actions.setLayout(LayoutBuilder.fillDefaults().columns(3).build());
        Button reset = new Button(actions, SWT.PUSH);
        reset.setText("Reset to default");
        reset.addListener(SWT.Selection, e -> {
            // A copy, so later edits never change the default scheme.
            current = defaultScheme.copy();
            showColors();
        });
        if (copyable) {
            Combo from = new Combo(actions, SWT.DROP_DOWN | SWT.READ_ONLY);
            sources.forEach(source -> from.add(source.getName()));
            Button copy = new Button(actions, SWT.PUSH);
            copy.setText("Copy colors from it");
            copy.addListener(SWT.Selection, e -> {
                // Nothing is copied while no source is chosen (index -1).
                if (from.getSelectionIndex() >= 0) {
                    current = sources.get(from.getSelectionIndex()).getScheme().copy();
                    showColors();
                }
            });
        }
    }

    @Override
    protected void doRefresh() {
        // Works on a copy, so edits reach the stored scheme only through apply.
        current = loader.get().copy();
        showColors();
    }

    private RGB colorOf(Object type) {
        RGB rgb = current.get(((Enum<?>) type).name());
        // Types missing from the scheme show as black.
        return rgb != null ? rgb : new RGB(0, 0, 0);
    }

    private void showColors() {
        for (Pair<Object, Button> pair : buttons) {
            Button button = pair.getSecond();
            // The old swatch is freed before the new one is set, so repeated repaints do not pile
            // up images.
            disposeImage(button);
            // A 32 by 14 pixel swatch, filled entirely with the type's colour below.
            Image image = new Image(button.getDisplay(), 32, 14);
            GC gc = new GC(image);
            Color color = new Color(button.getDisplay(), colorOf(pair.getFirst()));
            gc.setBackground(color);
            gc.fillRectangle(0, 0, 32, 14);
            // The GC and the Color are released at once. Only the image remains, held by the
            // button until the next repaint or its disposal.
            gc.dispose();
            color.dispose();
            button.setImage(image);
        }
    }

    private static void disposeImage(Button button) {
        if (button.getImage() != null) {
            button.getImage().dispose();
        }
    }

    @Override
    public void apply() {
        // Skips saving when the page was never refreshed (current is null) or nothing changed, as
        // judged by ColorScheme.equals.
        if (current != null && !current.equals(loader.get())) {
            // Hands over a copy, so the saved scheme and the page's working copy stay independent.
            saver.accept(current.copy());
        }
    }
}
