/*
 * A piece of text with start and end positions. The fields have package access, so classes in this
 * package can read or change them directly.
 */
package t3.utils.aggregate.fields;

public class TextSpan {
    String text;
    int start;
    int end;

    public TextSpan(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
