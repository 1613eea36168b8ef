/*
 * Base for nodes that hold children, providing tree walks that flatten nested array structures, a
 * recursive search by field type and a structural comparison. The three walks share one scheme.
 * The direct children seed a LinkedList that is used as a stack. ArrayNode and ArrayField entries
 * push their children on top, and every other node is emitted unchanged, which gives a depth-first
 * pre-order. isArrayElement keeps OBJECT or UNDEFINED elements of ARRAY parents out of the output,
 * and pathOf builds the dotted keys for collectLeavesByPath.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class CompositeField extends DocumentNode {
    public CompositeField(String name, FieldType type) {
        super(name, type);
    }

    public CompositeField(DocumentNode parent, String name, FieldType type) {
        super(parent, name, type);
    }

    /**
     * Subclasses decide how the node is attached; ArrayField, for example, names it by its
     * position.
     */
    public abstract void add(DocumentNode docNode);
    
    @Override
    public abstract DocumentNode getChild(String name);
    
    /**
     * Groups nodes under the dotted path of their parent. ArrayNode and ArrayField entries are
     * added and descended into. Any other node is listed as a leaf under its parent's path.
     */
    public Map<String, List<DocumentNode> > collectLeavesByPath(boolean onlyLeaves) {
        Map<String, List<DocumentNode> > result = new HashMap<String, List<DocumentNode> >();
        LinkedList<DocumentNode> q = new LinkedList<DocumentNode>();
        for (DocumentNode child : getChildren()) {
            q.addLast(child);
        }
        while (!q.isEmpty()) {
            // pop takes from the front, which is where children are pushed, so the deque acts as a
            // stack.
            DocumentNode node = q.pop();
            // The key is the parent's path, so each node is grouped with its siblings.
            // node.getParent() must be non-null here, because pathOf calls getPathNodes on it.
            String path = pathOf(node.getParent());
            List<DocumentNode> nodeList = result.computeIfAbsent(path, k -> new ArrayList<DocumentNode>());
            if (node instanceof ArrayNode || node instanceof ArrayField) {
                List<DocumentNode> children = node.getChildren();
                // An empty container is listed as a leaf. A non-empty one is listed only when
                // onlyLeaves is false. In both cases an OBJECT or UNDEFINED element of an ARRAY
                // parent is not listed itself; only its contents are.
                if (children.isEmpty()) {
                    if (! isArrayElement(node)) {
                        nodeList.add(node);
                    }
                }
                else if (! onlyLeaves) {
                    if (! isArrayElement(node)) {
                        nodeList.add(node);
                    }
                }
            
                // put nodes on the stack in reverse order, so they end up on the top of stack
                // in correct order.
                for (int i = children.size() - 1; i >= 0; i--) {
                    DocumentNode child = children.get(i);
                    q.addFirst(child);
                }
            }
            else {
                nodeList.add(node);
            }
        }
        return result;
    }
    
    /**
     * Same walk as collectLeavesByPath, but the nodes go into one list in visiting order.
     * ArrayField children are read through getChildList, which returns the same list as
     * getChildren.
     */
    public List<DocumentNode> collectLeaves(boolean onlyLeaves) {
        List<DocumentNode> result = new ArrayList<DocumentNode>();
        LinkedList<DocumentNode> q = new LinkedList<DocumentNode>();
        for (DocumentNode child : getChildren()) {
            q.addLast(child);
        }
        while (!q.isEmpty()) {
            DocumentNode node = q.pop();
            if (node instanceof ArrayNode) {
                List<DocumentNode> children = node.getChildren();
                if (children.isEmpty()) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
                else if (! onlyLeaves) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
            
                // put nodes on the stack in reverse order, so they end up on the top of stack
                // in correct order.
                for (int i = children.size() - 1; i >= 0; i--) {
                    DocumentNode child = children.get(i);
                    q.addFirst(child);
                }
            }
            else if (node instanceof ArrayField) {
                ArrayField arrayNode = (ArrayField) node;
                List<DocumentNode> children = arrayNode.getChildList();
                if (children.isEmpty()) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
                else if (! onlyLeaves) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
            
                // put nodes on the stack in reverse order, so they end up on the top of stack
                // in correct order.
                for (int i = children.size() - 1; i >= 0; i--) {
                    DocumentNode child = children.get(i);
                    q.addFirst(child);
                }
            }
            else {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Like collectLeaves, except that a container's children are pushed only when the container's
     * own type is none of ARRAY, UNDEFINED or UNKNOWN. An ArrayField built by its constructors has
     * type ARRAY, so its elements are not visited unless setType changed that type. A Document2,
     * whose type is DOCUMENT, is descended into.
     */
    public List<DocumentNode> flattenNodes(boolean onlyLeaves) {
        List<DocumentNode> result = new ArrayList<DocumentNode>();
        LinkedList<DocumentNode> q = new LinkedList<DocumentNode>();
        for (DocumentNode child : getChildren()) {
            q.addLast(child);
        }
        while (!q.isEmpty()) {
            DocumentNode node = q.pop();
            if (node instanceof ArrayNode) {
                List<DocumentNode> children = node.getChildren();
                if (children.isEmpty()) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
                else if (! onlyLeaves) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
            
                // put nodes on the stack in reverse order, so they end up on the top of stack
                // in correct order.
                if (! FieldType.ARRAY.equals(node.getType())
                        && !  FieldType.UNDEFINED.equals(node.getType())
                        &&  !  FieldType.UNKNOWN.equals(node.getType())) {
                    for (int i = children.size() - 1; i >= 0; i--) {
                        DocumentNode child = children.get(i);
                        q.addFirst(child);
                    }
                }
            }
            else if (node instanceof ArrayField) {
                ArrayField arrayNode = (ArrayField) node;
                List<DocumentNode> children = arrayNode.getChildList();
                if (children.isEmpty()) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
                else if (! onlyLeaves) {
                    if (! isArrayElement(node)) {
                        result.add(node);
                    }
                }
            
                if (! FieldType.ARRAY.equals(node.getType())
                        && !  FieldType.UNDEFINED.equals(node.getType())
                        &&  !  FieldType.UNKNOWN.equals(node.getType())) {
                    for (int i = children.size() - 1; i >= 0; i--) {
                        DocumentNode child = children.get(i);
                        q.addFirst(child);
                    }
                }
            }
            else {
                result.add(node);
            }
        }
        return result;
    }
    
    /**
     * True for an OBJECT or UNDEFINED node whose parent is an ARRAY, such as element "0" of an
     * array field. Other types under an ARRAY parent, such as strings, are still treated as
     * ordinary nodes.
     */
    private boolean isArrayElement(DocumentNode node) {
        FieldType nodeType = node.getType();
        if (nodeType ==  FieldType.OBJECT || nodeType == FieldType.UNDEFINED) {
            if (node.getParent() != null) {
                DocumentNode parent = node.getParent();
                if (parent.getType() ==  FieldType.ARRAY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends each path node's name and a dot, but only for nodes that have a parent, so the root
     * adds nothing. OBJECT nodes directly under an ARRAY are skipped. For the path nodes root,
     * items (ARRAY), 0 (OBJECT), price, this gives "items.price." and then the trailing dot is
     * cut. A root alone gives the empty string.
     */
    private String pathOf(DocumentNode node) {
        String path = "";
        List<DocumentNode> pathNodes = node.getPathNodes();
        for (DocumentNode n : pathNodes) {
            FieldType type = n.getType();
            if (n.getParent() != null) {
                FieldType parentType = n.getParent().getType();
                // array elements do not add a path segment
                if (type ==  FieldType.OBJECT && parentType ==  FieldType.ARRAY) {
                    continue;
                }
                path += n.getName() + ".";
            }
        }
        if (! path.isEmpty()) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Direct matches come first, followed by the matches from each composite child in turn, so the
     * list is not in document order. A composite child of the matching type is both listed and
     * searched.
     */
    public List<DocumentNode> findByType(FieldType type) {
        List<DocumentNode> list = getChildren().stream()
            .filter(child -> (child.getType() == type))
            .collect(Collectors.toList());
        List<DocumentNode> compositeList = getChildren().stream()
            .filter(child -> child instanceof CompositeField)
            .collect(Collectors.toList());
        for (DocumentNode cf : compositeList) {
            List<DocumentNode> cfList = ((CompositeField) cf).findByType(type);
            list.addAll(cfList);
        }
        return list;
    }
    
    /**
     * After an equal-count check, children are paired by name, not by position. Composite children
     * recurse, and other nodes are compared with isValueEqual. A null other gives false.
     */
    public boolean matchesFields(CompositeField other) {
        if (other == null) {
            return false;
        }
        Collection<DocumentNode> list0 = getChildren();
        Collection<DocumentNode> list1 = other.getChildren();
        if (list0.size() != list1.size()) {
            return false;
        }
        for (DocumentNode node0 : list0) {
            DocumentNode node1 = other.getChild(node0.getName());
            if (node1 == null) {
                return false;
            }
            if (node0 instanceof CompositeField) {
                if (! (node1 instanceof CompositeField)) {
                    return false;
                }
                if (! ((CompositeField) node0).matchesFields((CompositeField) node1)) {
                    return false;
                }
            }
            else {
                if (! node0.isValueEqual(node1)) {
                    return false;
                }
            }
        }
        return true;
    }
}
