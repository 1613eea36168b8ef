/*
 * Four literal placeholder tokens; getKey and toString both return the token itself, such as
 * "${date}", so a constant can stand in for its text.
 */
package t3.utils.doctransfer;

public enum PlaceholderKey {

    DATE("${date}"),
    TIME("${time}"),
    DATETIME("${datetime}"),
    EXPORT_SOURCE("${exportsource}");

    private String placeholder;

    PlaceholderKey(String placeholder) {
        this.placeholder = placeholder;

    }

    public String getKey() {
        return placeholder;
    }

    @Override
    public String toString() {
        return placeholder;
    }
}
