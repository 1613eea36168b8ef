package t3.utils.al.resultdoc;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An instance of this class represents a list of {@link ResultValue}s and may be converted into a
 * {@link List} of their Java values.
 *
 */
class ListValue implements ResultValue {

    /**
     * Items keep insertion order, which is the order gatherNested adds joined values.
     */
    private final List<ResultValue> items;

    public ListValue() {
        items = new ArrayList<>();
    }

    public void add(ResultValue obj) {
        items.add(obj);
    }

    public List toJavaList() {
        // Converts each item recursively, so nested documents become Document instances inside the
        // list.
        return items.stream().map(ResultValue::toJava).collect(Collectors.toList());
    }

    public int size() {
        return items.size();
    }

    @Override
    public boolean hasMapError() {
        return items.stream().anyMatch(ResultValue::hasMapError);
    }

    @Override
    public boolean hasListError() {
        return items.stream().anyMatch(ResultValue::hasListError);
    }

    @Override
    public Object toJava() {
        return toJavaList();
    }

}
