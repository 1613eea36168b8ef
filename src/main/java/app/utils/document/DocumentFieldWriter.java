/*
 * build splits each field name on dots and walks the segments under a new Document2 root, reusing
 * or creating an ArrayNode for every segment but the last. It then puts a fresh leaf with the
 * field's type and value at the last segment. checkFieldNames gathers every bad name before
 * throwing once, so the exception lists all of them.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import t3.sqlnosql.SqlMapper;

/**
 * Builds a document from flat fields whose dotted names place them in embedded documents
 * ("address.city" goes into the "address" document), and checks such names first.
 */
public class DocumentFieldWriter {

    private final SqlMapper mapper;

    public DocumentFieldWriter(SqlMapper mapper) {
        this.mapper = mapper;
    }

    public Document2 build(List<DocumentNode> fields) {
        Document2 document = new Document2("", "_id");
        for (DocumentNode field : fields) {
            String[] path = field.getName().split("\\.");
            ArrayNode parent = document;
            // All segments but the last name containers; for "a.b.c" the leaf "c" ends up inside
            // a, then b.
            for (int i = 0; i < path.length - 1; i++) {
                DocumentNode child = parent.getChild(path[i]);
                // Only an existing ArrayNode is reused; otherwise a new container of that name is
                // appended to the parent.
                if (!(child instanceof ArrayNode)) {
                    child = new ArrayNode(path[i]);
                    parent.addChild(child);
                }
                parent = (ArrayNode) child;
            }
            // The leaf is a new node, so the input fields are not attached to the built document.
            parent.addChild(new DocumentNode(path[path.length - 1], field.getType(), field.getValue()));
        }
        return document;
    }

    /** checks the field names of one embedded document (a group's fields) */
    public void register(List<String> fieldNames) {
        checkFieldNames(fieldNames);
    }

    /**
     * Names with '$', empty parts ("a..b"), or a name that is also the path of another ("a" and
     * "a.b") or given twice throw InvalidFieldNameException with each of them.
     */
    public void checkFieldNames(List<String> names) {
        List<String> dollar = new ArrayList<>();
        List<String> dots = new ArrayList<>();
        List<String> duplicates = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String name : names) {
            if (name.contains("$")) {
                dollar.add(name);
            }
            // Catches the empty name and empty parts at either end or in between, as in ".a", "a."
            // or "a..b".
            if (name.isEmpty() || name.startsWith(".") || name.endsWith(".") || name.contains("..")) {
                dots.add(name);
            }
            if (!seen.add(name)) {
                duplicates.add(name);
            }
        }
        for (String name : names) {
            for (String other : names) {
                // The prefix includes the dot, so "a" clashes with "a.b" but not with "ab"; a name
                // already in duplicates is not added twice. Cost grows with the square of the name
                // count.
                if (other.startsWith(name + ".") && !duplicates.contains(name)) {
                    duplicates.add(name);
                }
            }
        }
        if (!dollar.isEmpty() || !dots.isEmpty() || !duplicates.isEmpty()) {
            // The third list is always passed empty.
            throw new InvalidFieldNameException(dollar, dots, new ArrayList<>(), duplicates);
        }
    }
}
