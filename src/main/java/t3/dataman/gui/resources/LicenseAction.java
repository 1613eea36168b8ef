/*
 * Manages resources of five kinds (documents, teams, shared-with-me, favorites, recent) through
 * one shared instance per kind; each instance reads items from a supplied ResourceSource and keeps
 * those of its own kind. Items that sit under a SharedFolder live in one static BookmarkStore,
 * while the others live in the kind's source. A static map pairs synthetic DocumentRecord folders
 * with their SharedFolder objects, and allContainers fills it through ensureRecord as it walks the
 * bookmark entries. Placing (distribute), removing (placeRecords), updating and copying (copyAll)
 * each split their input by kind via forKind, then by the shared folder found by walking parent
 * ids up to the top-level record. Listeners fire after changes that succeed.
 */
package t3.dataman.gui.resources;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.dataman.gui.favorites.FavoriteRecord;
import t3.dataman.gui.favorites.FavoriteSource;
import t3.dataman.gui.recent.items.RecentRecord;
import t3.dataman.gui.recent.items.RecentSource;
import t3.dataman.gui.shared.SharedRecord;
import t3.dataman.gui.shared.SharedSource;
import t3.resource.BookmarkStore;
import app.resource.Resource2;
import t3.resource.ResourceKind;
import app.resource.ResourcePositionCache;
import app.resource.ResourceType;
import app.resource.ShareableResourceContainer;
import app.resource.SharedFolder;
import elderex.cache.ResourceCache;
import t3.resource.base.StoredResource;
import elderex.model.EldeRexApi;
import t3.utils.NameUtils;
import t3.utils.teams.TeamRecord;
import t3.utils.teams.TeamSource;
import t3.utils.query.dialog.SaveState;

public class LicenseAction {

    /**
     * Shared by all five instances. Entries are only added, by ensureRecord, which allContainers
     * also calls, so the set of known records grows as containers are listed. folderOf and
     * isKnownId read it by record id, and ensureRecord reads it by folder hash.
     */
    private static final HashMap<DocumentRecord, SharedFolder> folderByRecord = new HashMap<>();

    /**
     * forKind resolves a kind to one of these instances and returns favorites for any kind that
     * matches none of the other four.
     */
    public static final LicenseAction documents = new LicenseAction(RootProvider::instance, DocumentRecord.kind());
    public static final LicenseAction teams = new LicenseAction(TeamSource::instance, TeamRecord.kind());
    public static final LicenseAction sharedWithMe = new LicenseAction(SharedSource::instance, SharedRecord.kind());
    public static final LicenseAction favorites = new LicenseAction(FavoriteSource::instance, FavoriteRecord.kind());
    public static final LicenseAction recent = new LicenseAction(RecentSource::instance, RecentRecord.kind());

    /**
     * The supplier is called on every source() use, so each call sees whatever source the supplier
     * returns at that moment rather than one captured at construction.
     */
    private final Supplier<ResourceSource> source;
    private final ResourceKind kind;
    /**
     * Static and kind-agnostic: getEntries yields each folder with its relations of every kind,
     * and each instance filters those by its own kind when listing.
     */
    private static final BookmarkStore bookmarks = new BookmarkStore(ResourceType.BOOKMARK);
    /**
     * A LinkedHashSet keeps registration order for notifyListeners and ignores a second add of the
     * same Runnable.
     */
    private final Set<Runnable> listeners = new LinkedHashSet<>();

    private LicenseAction(Supplier<ResourceSource> source, ResourceKind kind) {
        this.source = source;
        this.kind = kind;
    }

    public static DocumentRecord getRoot() {
        return RootProvider.instance().getRoot();
    }

    public static UUID getRootId() {
        return getRoot().getId();
    }

    /**
     * Returns true only for the root id or the id of a record already registered in
     * folderByRecord. A folder that ensureRecord has not yet seen is not known, and a null id
     * gives false.
     */
    public static boolean isKnownId(UUID id) {
        if (id == null) {
            return false;
        }
        if (getRootId().equals(id)) {
            return true;
        }
        return folderByRecord.keySet().stream().anyMatch(record -> record.getId().equals(id));
    }

    private ResourceSource source() {
        return source.get();
    }

    /**
     * allContainers builds a fresh list, so sorting it in place changes no stored state. Comparing
     * b to a orders by descending creation time: times 5, 9, 7 come out as 9, 7, 5.
     */
    public List<ShareableResourceContainer> listNewestFirst() {
        List<ShareableResourceContainer> relations = allContainers();
        relations.sort((a, b) -> b.getResource().getCreatedAt()
                .compareTo(a.getResource().getCreatedAt()));
        return relations;
    }

    /**
     * The cache may return null for a relation, and such relations are dropped, so the result can
     * be shorter than the input. toList yields an unmodifiable list.
     */
    private List<ResourceItem> resolveContents(List<ShareableResourceContainer> relations) {
        return relations.stream()
                .map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
                .filter(Objects::nonNull)
                .map(relation -> (ResourceItem) relation.getItem())
                .toList();
    }

    /**
     * For the documents instance, the root and the registered synthetic records are matched first,
     * directly and without the cache. Otherwise the id text is searched among this instance's
     * containers, and the match is passed through the cache before its item is returned. A null id
     * gives null.
     */
    public ResourceItem findItem(UUID id) {
        if (id == null) {
            return null;
        }
        if (DocumentRecord.kind().equals(kind)) {
            if (Objects.equals(id, getRootId())) {
                return getRoot();
            }
            for (DocumentRecord record : folderByRecord.keySet()) {
                if (Objects.equals(id, record.getId())) {
                    return record;
                }
            }
        }
        ShareableResourceContainer relation = findRecordByText(id.toString());
        if (relation != null) {
            ShareableResourceContainer updated = ResourceCache.INSTANCE.ensureResourceContentIsCached(relation);
            return (updated != null) ? (ResourceItem) updated.getItem() : null;
        }
        return null;
    }

    private static SharedFolder folderOf(ResourceItem item) {
        return folderOf(item.getContainer());
    }

    private static SharedFolder folderOf(ResourceItem item, Collection<ResourceItem> otherItems) {
        return folderOf(item.getContainer(), otherItems.stream().map(Resource2::getContainer).toList());
    }

    private static SharedFolder folderOf(ShareableResourceContainer relation) {
        return folderOf(relation, Collections.emptyList());
    }

    // Walks up the document tree to the top-level record and returns the shared folder mapped to it, if any.
    private static SharedFolder folderOf(ShareableResourceContainer relation, Collection<ShareableResourceContainer> otherRelations) {
        // A relation with no parent id is treated as top-level, so it belongs to no folder even
        // when it is itself a synthetic record.
        if (relation.getResource().getParentIdText() == null) {
            return null;
        }
        // Indexes every documents container, including the root and the synthetic records, by
        // primary id text. Folders from otherRelations are added so that parents copied in the
        // same batch can be walked even before they are stored. On a duplicate id the later put
        // wins.
        Map<String, ShareableResourceContainer> childIdToRelation = new HashMap<>();
        documents.allContainers().forEach(x -> childIdToRelation.put(x.getResource().getPrimaryIdText(), x));
        otherRelations.forEach(x -> {
            if (x.getResource().isFolder()) {
                childIdToRelation.put(x.getResource().getPrimaryIdText(), x);
            }
        });

        ShareableResourceContainer parent = childIdToRelation.get(relation.getResource().getParentIdText());
        // Climbs until it reaches a container with no parent, which is the top-level record. A
        // missing link makes parent null, and then there is no folder. For item→A, A→R and R with
        // no parent, the walk ends at R.
        while (parent != null && parent.getResource().getParentIdText() != null) {
            parent = childIdToRelation.get(parent.getResource().getParentIdText());
        }
        if (parent == null) {
            return null;
        }
        // The top-level id is matched by string against the registered records. A top that is not
        // a registered synthetic record gives null.
        String rootId = parent.getResource().getPrimaryIdText();
        Optional<Map.Entry<DocumentRecord, SharedFolder>> found = folderByRecord.entrySet().stream()
                .filter(e -> e.getKey().getId().toString().equals(rootId))
                .findFirst();
        return found.map(Map.Entry::getValue).orElse(null);
    }

    /**
     * Unlike findItem, this also checks the bookmark store by id across all folders and kinds, and
     * then the source's items without a kind filter. A non-null id is required past the documents
     * branch, because id.toString() is called.
     */
    public boolean containsItem(UUID id) {
        if (DocumentRecord.kind().equals(kind)) {
            if (Objects.equals(id, getRootId())) {
                return true;
            }
            for (DocumentRecord record : folderByRecord.keySet()) {
                if (Objects.equals(id, record.getId())) {
                    return true;
                }
            }
        }
        if (bookmarks.findById(id.toString()) != null) {
            return true;
        }

        for (ResourceItem item : source().listItems()) {
            if (Objects.equals(id, item.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the single item through distribute, then appends its runtime container to the list of
     * its parent's siblings, which is ordered by the position cache, and stores that order. The
     * item therefore ends up after its existing siblings. The method returns whether distribute
     * accepted the item.
     */
    public static boolean moveToFolder(ResourceItem item, boolean copyText) {
        if (item == null) {
            return false;
        }
        List<ResourceItem> runtimeItems = distribute(List.of(item));
        if (!runtimeItems.isEmpty()) {
            ResourceItem runtimeItem = runtimeItems.get(0);
            List<ShareableResourceContainer> siblings = itemsInFolder(runtimeItem.getParentId());

            ShareableResourceContainer container = runtimeItem.getContainer();
            if (container != null) {
                // The API registration happens only when the original item lies under a shared
                // folder and copyText is set. It uses the container's folder id and the hex form
                // of its hash.
                if (folderOf(item) != null) {
                    if (copyText) {
                        EldeRexApi.registerResource(container.getFolderId(), container.getHash().toHexString());
                    }
                }
                siblings.add(container);
                ResourcePositionCache.INSTANCE.setResourcesPositionOnTree(siblings);
            }
        }
        return !runtimeItems.isEmpty();
    }

    /**
     * Each kind's groupByFolder accepts unfoldered items through the source's canPlace and
     * collects foldered items into folderItems. The full items collection goes along so that
     * folders in the same batch can be resolved. Each folder's batch is then added to the
     * bookmarks in one call. Returns the accepted items.
     */
    private static List<ResourceItem> distribute(Collection<ResourceItem> items) {
        List<ResourceItem> valid = new ArrayList<>();

        Map<SharedFolder, List<ResourceItem>> folderItems = new HashMap<>();
        Map<ResourceKind, List<ResourceItem>> kindItems = new HashMap<>();
        for (ResourceItem item : items) {
            // The kind is read through the container's resource, so every item must have a
            // container here.
            kindItems.putIfAbsent(item.getContainer().getResource().getKind(), new ArrayList<>());
            kindItems.get(item.getContainer().getResource().getKind()).add(item);
        }
        for (Map.Entry<ResourceKind, List<ResourceItem>> e : kindItems.entrySet()) {
            valid.addAll(forKind(e.getKey()).groupByFolder(e.getValue(), items, folderItems));
        }

        for (Map.Entry<SharedFolder, List<ResourceItem>> e : folderItems.entrySet()) {
            SharedFolder folder = e.getKey();
            List<ResourceItem> folderItemList = e.getValue();

            // All or nothing per folder: every item of the batch counts as placed only if the
            // single addAll succeeds.
            if (bookmarks.addAll(folder, folderItemList)) {
                valid.addAll(folderItemList);
            }
        }
        return valid;
    }

    /**
     * Uses raw types, and items are cast to ResourceItem. Listeners of this instance fire only
     * when the source accepted at least one item. Bookmark additions happen afterwards in
     * distribute and do not fire them.
     */
    private List groupByFolder(Collection items, Collection allItems, Map<SharedFolder, List<ResourceItem>> folderItems) {
        List valid = new ArrayList();
        if (items == null || items.isEmpty()) {
            return valid;
        }
        for (ResourceItem item : (Collection<ResourceItem>) items) {
            SharedFolder folder = folderOf(item, (Collection<ResourceItem>) allItems);
            if (folder == null) {
                if (source().canPlace(item)) {
                    valid.add(item);
                }
            } else {
                folderItems.putIfAbsent(folder, new ArrayList<>());
                folderItems.get(folder).add(item);
            }
        }
        if (!valid.isEmpty()) {
            notifyListeners();
        }
        return valid;
    }

    /**
     * Picks a branch by where the old and new items sit. If neither is under a folder, the source
     * moves the item. From source to folder, a new instance is added to the bookmarks and the old
     * item is removed from the source. From folder to source, a new instance is checked with
     * canPlace and the old relation is removed from its folder. From folder to folder, see below.
     * The old item is removed only after the new one succeeds.
     */
    public SaveState update(ResourceItem oldItem, ResourceItem newItem) {
        SharedFolder oldFolder = folderOf(oldItem);
        SharedFolder newFolder = folderOf(newItem);
        boolean success;
        if (oldFolder == null && newFolder == null) {
            success = source().move(oldItem, newItem);
        } else if (oldFolder == null) {
            newItem = (ResourceItem) newItem.newInstance();
            success = bookmarks.addAll(newFolder, List.of(newItem));

            if (success) {
                source().removeItems(List.of(oldItem));
            }
        } else if (newFolder == null) {
            newItem = (ResourceItem) newItem.newInstance();
            success = source().canPlace(newItem);
            if (success) {
                bookmarks.removeFrom(oldFolder, List.of(oldItem.getContainer()));
            }
        } else {
            // Folders count as the same when their hashes are equal. In that case the old relation
            // is retargeted in place and replaced in the folder. Otherwise the item is added to
            // the new folder and then removed from the old one.
            if (oldFolder.getHash().equals(newFolder.getHash())) {
                ShareableResourceContainer relation = oldItem.getContainer();
                relation.setContainer(newItem);
                success = bookmarks.replaceIn(newFolder, List.of(relation));
            } else {
                newItem = (ResourceItem) newItem.newInstance();
                success = bookmarks.addAll(newFolder, List.of(newItem));
                if (success) {
                    bookmarks.removeFrom(oldFolder, List.of(oldItem.getContainer()));
                }
            }
        }
        if (success) {
            notifyListeners();
        }
        // Every failing branch reports BOOKMARK_NOT_SAVED. On success the state compares oldItem
        // with newItem, which may have been replaced by a new instance above.
        return success ? SaveState.isEdited(oldItem, newItem) : SaveState.BOOKMARK_NOT_SAVED;
    }

    /**
     * UUID.fromString throws IllegalArgumentException for text that is not a UUID.
     */
    public static ShareableResourceContainer findRecordByString(String id) {
        return findRecordAcrossKinds(UUID.fromString(id));
    }

    /**
     * Searches documents, teams, favorites, recent and then sharedWithMe, and the first hit wins.
     * An id present in two kinds therefore resolves to the earlier one.
     */
    public static ResourceItem findAnywhere(UUID id) {
        ResourceItem item = documents.findItem(id);
        if (item == null) {
            item = teams.findItem(id);
        }
        if (item == null) {
            item = favorites.findItem(id);
        }
        if (item == null) {
            item = recent.findItem(id);
        }
        if (item == null) {
            item = sharedWithMe.findItem(id);
        }
        return item;
    }

    /**
     * Uses the same kind order as findAnywhere but returns the raw container, without passing it
     * through the cache.
     */
    public static ShareableResourceContainer findRecordAcrossKinds(UUID id) {
        ShareableResourceContainer relation = documents.findRecordById(id);
        if (relation == null) {
            relation = teams.findRecordById(id);
        }
        if (relation == null) {
            relation = favorites.findRecordById(id);
        }
        if (relation == null) {
            relation = recent.findRecordById(id);
        }
        if (relation == null) {
            relation = sharedWithMe.findRecordById(id);
        }
        return relation;
    }

    public static LicenseAction forKind(ResourceKind kind) {
        if (documents.kind.equals(kind)) {
            return documents;
        } else if (recent.kind.equals(kind)) {
            return recent;
        } else if (teams.kind.equals(kind)) {
            return teams;
        } else if (sharedWithMe.kind.equals(kind)) {
            return sharedWithMe;
        } else {
            return favorites;
        }
    }

    /**
     * The removal counterpart of distribute. Each kind's placeItems removes its unfoldered
     * relations from its source and collects the foldered ones in folderItems, and each folder's
     * batch is then removed from the bookmarks. Returns true if any single step reported a
     * removal.
     */
    public static boolean placeRecords(Collection<ShareableResourceContainer> relations) {
        Map<SharedFolder, List<ShareableResourceContainer>> folderItems = new HashMap<>();
        Map<ResourceKind, List<ShareableResourceContainer>> kindItems = new HashMap<>();
        for (ShareableResourceContainer relation : relations) {
            kindItems.putIfAbsent(relation.getResource().getKind(), new ArrayList<>());
            kindItems.get(relation.getResource().getKind()).add(relation);
        }
        boolean result = false;
        for (Map.Entry<ResourceKind, List<ShareableResourceContainer>> e : kindItems.entrySet()) {
            result |= forKind(e.getKey()).placeItems(e.getValue(), folderItems);
        }

        for (Map.Entry<SharedFolder, List<ShareableResourceContainer>> e : folderItems.entrySet()) {
            SharedFolder folder = e.getKey();
            List<ShareableResourceContainer> folderItemList = e.getValue();
            result |= bookmarks.removeFrom(folder, folderItemList);
        }
        return result;
    }

    /**
     * Returns false for null or empty input. The folderItems map is shared through all the
     * recursive calls, so placeRecords batches every bookmark removal at the end.
     */
    private boolean placeItems(Collection<ShareableResourceContainer> relations, Map<SharedFolder, List<ShareableResourceContainer>> folderItems) {
        if (relations == null || relations.isEmpty()) {
            return false;
        }

        // For documents, all nested containers under the given folders are gathered first. Their
        // ids, together with the given ids, select the children of the other four kinds, and those
        // children and the nested documents are handled before the given relations themselves.
        if (kind.equals(documents.kind)) {
            Set<ShareableResourceContainer> all = relations.stream()
                    .map(container -> documents.listChildren(UUID.fromString(container.getResource().getPrimaryIdText()), true))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            Set<String> ids = all.stream().map(container -> container.getResource().getPrimaryIdText()).collect(Collectors.toSet());
            ids.addAll(relations.stream().map(container -> container.getResource().getPrimaryIdText()).toList());

            recent.placeItems(recent.allContainers().stream().filter(x -> ids.contains(x.getResource().getParentIdText())).toList(), folderItems);
            teams.placeItems(teams.allContainers().stream().filter(x -> ids.contains(x.getResource().getParentIdText())).toList(), folderItems);
            sharedWithMe.placeItems(sharedWithMe.allContainers().stream().filter(x -> ids.contains(x.getResource().getParentIdText())).toList(), folderItems);
            favorites.placeItems(favorites.allContainers().stream().filter(x -> ids.contains(x.getResource().getParentIdText())).toList(), folderItems);

            documents.placeItems(all, folderItems);
        }
        // Relations outside any folder are cast to ResourceItem and removed from this instance's
        // source. Listeners fire only when the source reports a removal.
        List<ResourceItem> valid = new ArrayList<>();
        relations.forEach(relation -> {
            SharedFolder folder = folderOf(relation);
            if (folder == null) {
                valid.add((ResourceItem) relation.getItem());
            } else {
                folderItems.putIfAbsent(folder, new ArrayList<>());
                folderItems.get(folder).add(relation);
            }
        });
        boolean result = source().removeItems(valid);
        if (result) {
            notifyListeners();
        }
        return result;
    }

    /**
     * Builds a fresh list in the order recent, teams, sharedWithMe, favorites, documents. The
     * documents part includes the root and the synthetic records.
     */
    public static List<ShareableResourceContainer> allRecords() {
        List<ShareableResourceContainer> relations = new ArrayList<>();
        relations.addAll(recent.allContainers());
        relations.addAll(teams.allContainers());
        relations.addAll(sharedWithMe.allContainers());
        relations.addAll(favorites.allContainers());
        relations.addAll(documents.allContainers());
        return relations;
    }

    /**
     * Collects containers of every kind whose parent folder id equals folderId, in position-cache
     * order. The list is mutable because moveToFolder appends to it.
     */
    private static List<ShareableResourceContainer> itemsInFolder(UUID folderId) {
        return allRecords().stream()
                .filter(x -> Objects.equals(x.getParentFolderId(), folderId))
                .sorted(ResourcePositionCache.INSTANCE.getComparator())
                .collect(Collectors.toList());
    }

    /** The folders directly under the folder of the id. */
    public List<DocumentRecord> listChildren(UUID id) {
        return contentsOf(id).stream().filter(DocumentRecord.class::isInstance).map(DocumentRecord.class::cast).toList();
    }

    /** Every folder of this tree, the root first. */
    public List<ShareableResourceContainer> listFolders() {
        return allContainers().stream().filter(ShareableResourceContainer::isFolder).collect(Collectors.toList());
    }

    /**
     * Covers direct children only, resolved through the cache. A null id selects top-level
     * containers.
     */
    public List<ResourceItem> contentsOf(UUID id) {
        List<ShareableResourceContainer> relations = listChildren(id, false);
        return resolveContents(relations);
    }

    /**
     * Folders are left out, and so is any item with a folder from records among its ancestors. For
     * items {F, x, y} with x inside F, the result is {y}.
     */
    private static Set<ResourceItem> excludeNested(Set<DocumentRecord> records, Set<ResourceItem> items) {
        Set<ResourceItem> nonNested = new HashSet<>();
        for (ResourceItem item : items) {
            if (item instanceof DocumentRecord) {
                continue;
            }
            if (!isInside(item, records)) {
                nonNested.add(item);
            }
        }
        return nonNested;
    }

    /**
     * Walks up from the item's direct parent through the documents containers. Only ancestors that
     * have a parent of their own are tested, so a top-level record ends the walk without being
     * compared.
     */
    private static boolean isInside(ResourceItem item, Set<DocumentRecord> records) {
        if (item.getParentId() == null) {
            return false;
        }
        List<String> recordIds = records.stream().map(Resource2::getId).map(UUID::toString).toList();
        Map<String, ShareableResourceContainer> childIdToRelation = new HashMap<>();
        documents.allContainers().forEach(x -> childIdToRelation.put(x.getResource().getPrimaryIdText(), x));

        ShareableResourceContainer parent = childIdToRelation.get(item.getParentId().toString());
        while (parent != null && parent.getResource().getParentIdText() != null) {
            if (recordIds.contains(parent.getResource().getPrimaryIdText())) {
                return true;
            }
            parent = childIdToRelation.get(parent.getResource().getParentIdText());
        }
        return false;
    }

    /**
     * Removes every folder that is a descendant of another folder in the set, so that only the
     * outermost ones are copied. It mutates the set passed in; in copyAll that set is a keySet
     * view, so the entries leave the folders map too.
     */
    private static void removeNested(Set<DocumentRecord> records) {
        List<ResourceItem> remove = new ArrayList<>();
        records.forEach(record -> {
            documents.descendantsOf(record.getId()).forEach(child -> {
                if (records.contains(child)) {
                    remove.add(child);
                }
            });
        });
        records.removeAll(remove);
    }

    private List<ResourceItem> descendantsOf(UUID rootId) {
        List<ResourceItem> result = new ArrayList<>();
        collectDescendants(rootId, result);
        return result;
    }

    /**
     * Adds this instance's direct children of rootId, but recurses into the documents instance's
     * children. For documents this collects the whole subtree depth-first. For A containing B
     * containing c, the result is B, then c.
     */
    private void collectDescendants(UUID rootId, List<ResourceItem> result) {
        if (rootId == null) {
            return;
        }
        List<ResourceItem> children = contentsOf(rootId);
        result.addAll(children);
        for (ResourceItem child : documents.contentsOf(rootId)) {
            collectDescendants(child.getId(), result);
        }
    }

    /**
     * Built fresh on each call: the root first for documents, then the source items of this kind,
     * then each bookmark folder's relations of this kind. For documents, each folder's synthetic
     * record comes just before that folder's relations. ensureRecord runs for every folder, for
     * any kind, so listing registers records and may reparent relations.
     */
    public List<ShareableResourceContainer> allContainers() {
        List<ShareableResourceContainer> containers = new ArrayList<>();
        if (DocumentRecord.kind().equals(kind)) {
            containers.add(getRoot().getContainer());
        }
        source().listItems().stream()
                .map(Resource2::getContainer)
                .filter(x -> kind.equals(x.getResource().getKind()))
                .forEach(containers::add);
        bookmarks.getEntries().forEach((folder, relations) -> {
            List<ShareableResourceContainer> filteredRelations = relations.stream().filter(x -> kind.equals(x.getResource().getKind())).toList();
            DocumentRecord record = ensureRecord(folder, filteredRelations);
            if (DocumentRecord.kind().equals(kind)) {
                containers.add(record.getContainer());
            }
            containers.addAll(filteredRelations);
        });
        return containers;
    }

    private ShareableResourceContainer findRecordById(UUID id) {
        return findRecordByText(id.toString());
    }

    /**
     * A linear scan over a freshly built container list that returns the first match, or null.
     */
    private ShareableResourceContainer findRecordByText(String id) {
        return allContainers().stream()
                .filter(x -> x.getResource().getPrimaryIdText().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * A null id matches only a null parent text, so callers passing null get the top-level
     * containers.
     */
    private static boolean sameId(UUID id, String otherId) {
        if (id == null) {
            return otherId == null;
        }
        return Objects.equals(id.toString(), otherId);
    }

    /**
     * With includeNested, documents children are added and recursed into whatever this instance's
     * kind is, so the result holds this kind's direct children plus nested folders and their
     * contents.
     */
    private List<ShareableResourceContainer> listChildren(UUID id, boolean includeNested) {
        List<ShareableResourceContainer> relations = allContainers();
        List<ShareableResourceContainer> result = new ArrayList<>();
        relations.stream().filter(x -> sameId(id, x.getResource().getParentIdText())).forEach(result::add);
        if (includeNested) {
            documents.allContainers().stream()
                    .filter(x -> sameId(id, x.getResource().getParentIdText()))
                    .forEach(container -> {
                        result.add(container);
                        result.addAll(listChildren(UUID.fromString(container.getResource().getPrimaryIdText()), true));
                    });
        }
        return result;
    }

    /**
     * With create set, creates a blank folder under parentId, copies the non-folder children with
     * create forced on, and recurses into subfolders with a fresh sibling-name list. Originals map
     * to their copies in the result. Without create, the folder keeps its id and is only renamed via
     * update; it is reported through onClone and left out of the result.
     */
    private static Map copyDocument(DocumentRecord folderSummary, UUID parentId, boolean create, List childNames, BiConsumer<Pair, Pair> onClone, AtomicBoolean allSaved) {
        Map result = new LinkedHashMap();
        // The copy starts blank and keeps the blank's own parent when parentId is null.
        DocumentRecord folderCopy = folderSummary.newBlank();
        if (parentId != null) {
            folderCopy.setParentId(parentId);
        }
        // The name is made unique against the documents containers under the target parent and
        // against the names already used in this batch; childNames is then extended so later
        // siblings avoid it.
        folderCopy.setName(uniqueName(documents, folderCopy, parentId, false, childNames, null));
        childNames.add(folderCopy.getName());
        if (create) {
            // relations holds the children from the other four kinds, copied into the new folder
            // as new instances with fresh name maps. children holds the documents subfolders,
            // recursed into below.
            List<ResourceItem> relations = childrenOf(folderSummary);
            List<ResourceItem> children = documents.contentsOf(folderSummary.getId());
            result.put(folderSummary, folderCopy);
            result.putAll(copyList(relations, folderCopy.getId(), new HashMap<>(), true, new HashMap<>(), allSaved));

            // Each copied folder starts its own sibling-name list, so names clash only among
            // children of the same parent.
            List childrenNames = new ArrayList();
            children.forEach(child -> {
                result.putAll(copyDocument((DocumentRecord) child, folderCopy.getId(), true, childrenNames, onClone, allSaved));
            });
        } else {
            // Keeping the original id makes update treat the copy as a rename of the same folder.
            // allSaved turns false on the first failed save and stays false.
            folderCopy.setId(folderSummary.getId());
            SaveState state = documents.update(folderSummary, folderCopy);
            allSaved.set(allSaved.get() && state.isSaved());

            onClone.accept(new Pair(folderSummary, false), new Pair(folderCopy, state.isSaved()));
        }
        return result;
    }

    /**
     * Returns non-document children only, in the order teams, recent, sharedWithMe, favorites.
     */
    public static List<ResourceItem> childrenOf(DocumentRecord folderSummary) {
        List<ResourceItem> children = new ArrayList<>();
        children.addAll(teams.contentsOf(folderSummary.getId()));
        children.addAll(recent.contentsOf(folderSummary.getId()));
        children.addAll(sharedWithMe.contentsOf(folderSummary.getId()));
        children.addAll(favorites.contentsOf(folderSummary.getId()));
        return children;
    }

    /**
     * Copies into the shared folder of an arbitrary item (findAny), keeping each item's current
     * parent. With forceDerived true, every item becomes a new instance. The callback does nothing
     * and the allSaved flag is discarded. Empty input gives an immutable empty list.
     */
    public static List copyCollection(Collection items) {
        if (items.isEmpty()) {
            return Collections.emptyList();
        }
        SharedFolder oldFolder = folderOf((ResourceItem) items.stream().findAny().get());
        Map<ResourceItem, UUID> parentIds = new HashMap<>();
        items.forEach(item -> {
            parentIds.put((ResourceItem) item, ((ResourceItem) item).getParentId());
        });
        return copyAll(parentIds, null, oldFolder, (Pair nameAndStatus, Pair nameAndStatus2) -> {
        }, new HashMap<>(), true, new AtomicBoolean());
    }

    /**
     * Compares folders by hash and handles null: (null, null) gives false, (F, null) and (null, F)
     * give true, and two folders with equal hashes give false.
     */
    private static boolean folderChanged(SharedFolder oldFolder, SharedFolder newFolder) {
        if (oldFolder == null && newFolder == null) {
            return false;
        }
        if (oldFolder != null && newFolder == null) {
            return true;
        }
        if (oldFolder == null) {
            return true;
        }
        return !oldFolder.getHash().equals(newFolder.getHash());
    }

    /**
     * Splits the input into folders and loose items that lie inside no selected folder. Each goes
     * to newParent when it is given, else to its own parent. A folder or item is created anew when
     * it changes shared folder, when forceDerived is set or when it is not writable; otherwise it
     * is updated in place. All created clones are then placed in one distribute call.
     */
    public static List<ResourceItem> copyAll(Map<ResourceItem, UUID> itemIds, UUID newParent, SharedFolder newFolder, BiConsumer<Pair, Pair> onClone, Map<UUID, UUID> cutIds, boolean forceDerived, AtomicBoolean allSaved) {
        Map<DocumentRecord, UUID> folders = new HashMap<>();
        // Iterates over a copy of itemIds.
        new HashMap<ResourceItem, UUID>(itemIds).forEach((item, parentId) -> {
            if (item.isFolder()) {
                folders.put((DocumentRecord) item, newParent != null ? newParent : parentId);
            }
        });

        Set<ResourceItem> items = excludeNested(folders.keySet(), itemIds.keySet());

        Map<ResourceItem, UUID> nestedItems = new HashMap<>();
        new HashMap<ResourceItem, UUID>(itemIds).forEach((item, parentId) -> {
            if (items.contains(item)) {
                nestedItems.put(item, newParent != null ? newParent : parentId);
            }
        });

        // Drops folders that are nested inside other selected folders, since copyDocument already
        // copies their contents.
        removeNested(folders.keySet());

        Map<ResourceItem, ResourceItem> clones = new LinkedHashMap<>();

        List<String> rootChildNames = new ArrayList<>();

        folders.forEach((folder, parentId) -> {
            boolean create = folderChanged(folderOf(folder), newFolder) || forceDerived || !folder.isWritable();
            clones.putAll(copyDocument(folder, parentId, create, rootChildNames, onClone, allSaved));
        });

        // Shared by every loose item, so items of the same kind key going to the same parent
        // receive distinct names.
        Map<Pair, List<String>> nestedNames = new HashMap<>();
        nestedItems.forEach((item, parentId) -> {
            boolean create = folderChanged(folderOf(item), newFolder);
            clones.putAll(copyList(List.of(item), parentId, cutIds, create || forceDerived || !item.isWritable(), nestedNames, allSaved));
        });

        // clones holds only copies made in create mode, folders and items together; updates made
        // in place are not in it.
        List<ResourceItem> runtimeItems = distribute(clones.values());
        // allSaved turns false if any clone was not placed. The first pair's flag is true only
        // when the clone was placed, forceDerived is off and the original is writable.
        clones.forEach((oldClone, newClone) -> {
            boolean added = runtimeItems.contains(newClone);
            allSaved.set(allSaved.get() && added);
            onClone.accept(new Pair(oldClone, added && !forceDerived && oldClone.isWritable()), new Pair(newClone, added));
        });
        return runtimeItems;
    }

    /**
     * In create mode each item becomes a new instance and is returned mapped from its original.
     * Otherwise a copy is saved in place through the item's manager, and only allSaved records the
     * outcome.
     */
    private static Map copyList(List<ResourceItem> items, UUID newParent, Map<UUID, UUID> cutIds, boolean create, Map<Pair, List<String>> parentNamesByKindAndParent, AtomicBoolean allSaved) {
        Map<ResourceItem, ResourceItem> clones = new LinkedHashMap<>();
        items.forEach(item -> {
            ResourceItem clone = create ? (ResourceItem) item.newInstance() : (ResourceItem) item.copy();
            if (newParent != null) {
                clone.setParentId(newParent);
            }
            // Names are tracked per kind key and parent. For example, two items both named "a"
            // going to the same parent get distinct names within one batch.
            Pair parentNamesKey = Pair.create(clone.getKindKey(), clone.getParentId());
            UUID cutId = null;
            // A container whose id is given by cutIds is left out of the sibling names, so its
            // name does not count as taken.
            if (cutIds.containsKey(item.getId())) {
                cutId = cutIds.get(item.getId());
            }
            // checkSelf follows create. When false, the container sharing the clone's id is left
            // out of the sibling names.
            clone.setName(uniqueName(clone.getManager(), clone, newParent, create, parentNamesByKindAndParent.computeIfAbsent(parentNamesKey, x -> new ArrayList()), cutId));
            parentNamesByKindAndParent.get(parentNamesKey).add(clone.getName());

            if (create) {
                clones.put(item, clone);
            } else {
                SaveState state = item.getManager().update(item, clone);
                allSaved.set(allSaved.get() && state.isSaved());
            }
        });
        return clones;
    }

    private static String uniqueName(LicenseAction manager, ResourceItem reference, UUID newParent, boolean checkSelf, List otherAddedNames, UUID cutId) {
        // The target parent is newParent if given, else the reference's own parent. The candidate
        // names are this manager's containers under it, minus the exclusions, plus
        // otherAddedNames, and NameUtils.makeUnique picks the final name from them.
        UUID parentId = newParent == null ? reference.getParentId() : newParent;
        String parentIdText = parentId == null ? null : parentId.toString();
        List names = manager.allContainers()
                .stream()
                .filter(x -> Objects.equals(x.getResource().getParentIdText(), parentIdText) && (checkSelf || !Objects.equals(x.getResource().getPrimaryIdText(), reference.getId().toString())))
                .filter(x -> cutId == null || !Objects.equals(x.getResource().getPrimaryIdText(), cutId.toString()))
                .map(StoredResource::getName).collect(Collectors.toList());
        names.addAll(otherAddedNames);
        return NameUtils.makeUnique(reference.getName(), names);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Runs listeners synchronously on the calling thread, in registration order.
     */
    private void notifyListeners() {
        listeners.forEach(Runnable::run);
    }

    /**
     * Matches names case-insensitively and returns the first resolved child in contents order, or
     * null.
     */
    public ResourceItem findItemByName(String name, UUID parentId) {
        return contentsOf(parentId).stream()
                .filter(x -> x.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    /**
     * Uses the same case-insensitive match as findItemByName, but over raw containers, without
     * passing them through the cache.
     */
    public ShareableResourceContainer findRecordByName(String name, UUID parentId) {
        return listChildren(parentId, false).stream()
                .filter(x -> x.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    // Reuses the record mapped to this folder or creates one whose id is derived from the folder hash.
    private static DocumentRecord ensureRecord(SharedFolder folder, List records) {
        // Matches by folder hash, so a different SharedFolder object with the same hash reuses the
        // existing record.
        Optional<DocumentRecord> recordOptional = folderByRecord.entrySet().stream()
                .filter(e -> e.getValue().getHash().equals(folder.getHash()))
                .map(Map.Entry::getKey)
                .findFirst();
        DocumentRecord record;
        if (recordOptional.isEmpty()) {
            record = new DocumentRecord(folder.getName(), Instant.now());
            // A name-based UUID from the hash bytes gives the same id for the same hash. It is
            // used only if no registered record or the root already has it; otherwise the record
            // keeps the id its constructor gave.
            UUID uuid = UUID.nameUUIDFromBytes(folder.getHash().toByteArray());
            if (folderByRecord.keySet().stream().noneMatch(x -> x.getId().equals(uuid)) && !getRootId().equals(uuid)) {
                record.setId(uuid);
            }
        } else {
            record = recordOptional.get();
        }

        // Re-putting maps the record to the latest folder object and refreshes its name from that
        // folder.
        folderByRecord.put(record, folder);
        record.setName(folder.getName());
        // Relations without a parent are moved under the record: through the resource's parent
        // text when they have no item, otherwise through the item. This mutates relations held by
        // the bookmark store.
        records.forEach(container -> {
            if (((ShareableResourceContainer) container).getResource().getParentIdText() == null) {
                if (((ShareableResourceContainer) container).getItem() == null) {
                    ((ShareableResourceContainer) container).getResource().setParentIdText(record.getId().toString());
                } else {
                    ((ResourceItem) ((ShareableResourceContainer) container).getItem()).setParentId(record.getId());
                }
            }
        });
        return record;
    }

    public static DocumentRecord documentFor(SharedFolder folder) {
        // Matches with equals and falls back to ensureRecord, which matches by hash, so a folder
        // with the same hash but not equal still gets the same record.
        return folderByRecord.entrySet().stream()
                    .filter(e -> e.getValue().equals(folder))
                    .map(Map.Entry::getKey)
                    .findFirst().orElseGet(() -> ensureRecord(folder, new ArrayList<>()));
    }
}
