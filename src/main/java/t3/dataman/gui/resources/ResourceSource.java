/*
 * Loads one tree's items lazily from a JSON array of containers in the app data folder, and writes
 * the whole list back after every change. The public methods are synchronized, which guards both
 * the lazy load and the list; callers get copies from listItems. Once a read fails, this object
 * never overwrites the file, so a partly readable file is kept.
 */
package t3.dataman.gui.resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.resource.Resource2;
import app.resource.ShareableResourceContainer;
import t3.utils.AppPaths;

/**
 * The local items of one resource tree, in the order they were placed, kept as their containers'
 * JSON in a file of the app data folder.
 */
public class ResourceSource {

    private final String fileName;
    private List<ResourceItem> items;
    private boolean readFailed;

    public ResourceSource(String fileName) {
        this.fileName = fileName;
    }

    private List<ResourceItem> items() {
        // Loaded once, on first use; later calls return the cached list, even after a failed read.
        if (items == null) {
            items = new ArrayList<>();
            Path file = AppPaths.resolve(fileName);
            try {
                if (Files.exists(file)) {
                    for (JsonElement e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                        Resource2 item = ShareableResourceContainer.fromJson(null, e.getAsJsonObject()).getContent();
                        // Entries whose content is not a ResourceItem are skipped silently.
                        if (item instanceof ResourceItem) {
                            items.add((ResourceItem) item);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                Logger.error(e, "Cannot read " + file);
                // Items read before the failure stay in the list.
                readFailed = true;
            }
        }
        return items;
    }

    /**
     * Returns false when nothing changed or the write was refused or failed; only a successful
     * write returns true.
     */
    private boolean save(boolean changed) {
        if (changed) {
            JsonArray array = new JsonArray();
            items().forEach(item -> array.add(item.getContainer().toJson()));
            Path file = AppPaths.resolve(fileName);
            if (readFailed) {
                Logger.error("Not writing " + file + " because it could not be read completely");
                return false;
            }
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, array.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Logger.error(e, "Cannot write " + file);
                return false;
            }
        }
        return changed;
    }

    public synchronized List<ResourceItem> listItems() {
        return new ArrayList<>(items());
    }

    /** Places the item unless one with its id is already there. */
    public synchronized boolean canPlace(ResourceItem item) {
        // Duplicates are matched by getId, so a null id matches another item whose id is null.
        if (items().stream().anyMatch(x -> Objects.equals(x.getId(), item.getId()))) {
            return false;
        }
        return save(items().add(item));
    }

    /** Replaces the item of oldItem's id with newItem. */
    public synchronized boolean move(ResourceItem oldItem, ResourceItem newItem) {
        for (int i = 0; i < items().size(); i++) {
            if (Objects.equals(items().get(i).getId(), oldItem.getId())) {
                // Keeps the same position, so the tree's order is kept.
                items().set(i, newItem);
                return save(true);
            }
        }
        return false;
    }

    public synchronized boolean removeItems(Collection<ResourceItem> removed) {
        // Null entries in removed are ignored; returns false when no item matched.
        return save(items().removeIf(x -> removed.stream().anyMatch(r -> r != null && Objects.equals(r.getId(), x.getId()))));
    }
}
