/*
 * Keeps operations in insertion order in a linked list and, next to it, a map from operation name
 * to operation for lookup by name. Every insert updates both; when names repeat, the map holds the
 * most recently inserted operation of that name. Equality, hashing and the dotted string form
 * depend on the list alone.
 */
package t3.utils.query.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OperationList implements Cloneable, Iterable {

    private LinkedList operationList;

    /**
     * One entry per name, overwritten by each later insert with the same name.
     */
    private Map operationsByName = new HashMap<>();

    public OperationList(Operation... operations) {
        operationList = new LinkedList<>(Arrays.asList(operations));
        for (Operation operation : (LinkedList<Operation>) operationList) {
            indexByName(operation);
        }
    }

    public void append(Operation operation) {
        insertOperation(operationList.size(), operation);
    }

    /**
     * index may be 0 to size, as LinkedList.add requires; the name index is updated wherever the
     * insert lands, so even an insert at the front becomes the one found by name.
     */
    public void insertOperation(int index, Operation operation) {
        this.operationList.add(index, operation);
        indexByName(operation);
    }

    private void indexByName(Operation operation) {
        operationsByName.put(operation.getName(), operation);
    }

    public void removeByName(String operationName) {
        // Only the operation indexed under the name is targeted; LinkedList.remove drops the first
        // list element equal to it, and the name leaves the index even if other operations of that
        // name remain in the list.
        final Operation operation = (Operation) operationsByName.get(Objects.requireNonNull(operationName));
        if (operation != null) {
            operationList.remove(operation);
            unindexByName(operation);
        }
    }

    private void unindexByName(Operation operation) {
        operationsByName.remove(Objects.requireNonNull(operation).getName());
    }

    @Override
    public Iterator iterator() {
        return operationList.iterator();
    }

    public Operation get(int index) {
        return (Operation) operationList.get(index);
    }

    public Operation getByName(String operName) {
        return (Operation) operationsByName.get(operName);
    }

    public Stream stream() {
        return operationList.stream();
    }

    public boolean isEmpty() {
        return operationList.isEmpty();
    }

    public int size() {
        return operationList.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OperationList that = (OperationList) o;
        return operationList.equals(that.operationList);
    }

    @Override
    public int hashCode() {
        return operationList.hashCode();
    }

    @Override
    public String toString() {
        // Joins each operation's text with dots, giving for example find([...]).limit([10]).
        return String.join(".",((Stream<Operation>) operationList
                .stream())
                .map(Operation::toString)
                .collect(Collectors.toList())
        );
    }

    public OperationList copyDeep() throws CloneNotSupportedException {
        OperationList copy = (OperationList) super.clone();
        // The list and map are new containers, but the Operation objects inside are shared between
        // original and copy.
        copy.operationList = (LinkedList) operationList.clone();
        copy.operationsByName = (Map) ((HashMap) operationsByName).clone();
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }
}
