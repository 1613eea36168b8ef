/*
 * Holds the single ResourceSource stored in my-resources.json and its root DocumentRecord; the
 * constructor gives the root a name-based UUID, and callers reach both through instance() and
 * getRoot().
 */
package t3.dataman.gui.resources;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;

/**
 * The source of My resources, with its root folder.
 */
public class RootProvider extends ResourceSource {

    private static final RootProvider INSTANCE = new RootProvider();

    private RootProvider() {
        super("my-resources.json");
        // The same id in every run, so that saved items find their root folder again.
        root.setId(UUID.nameUUIDFromBytes("My resources".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Although it is declared after the constructor, this field is set before the constructor body
     * runs, because Java runs field initialisers right after super returns; setId in the
     * constructor relies on that.
     */
    private final DocumentRecord root = new DocumentRecord("My resources", Instant.now());

    public static RootProvider instance() {
        return INSTANCE;
    }

    public DocumentRecord getRoot() {
        return root;
    }
}
