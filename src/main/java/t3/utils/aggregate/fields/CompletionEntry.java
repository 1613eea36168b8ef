/*
 * Holds one completion suggestion: its name, a kind string, a signature, documentation and the
 * text to insert, with an optional styled label and an offset and length fixed at construction.
 * Only the type set and the discouraged flag can change afterwards. OperatorCompletionFilter reads
 * both of these, together with the kind, to decide which entries to keep.
 * TypeScriptCompletionProvider passes 0 as the offset and a cursor shift of 0 or -1 as the length.
 */
package t3.utils.aggregate.fields;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StyledString;

public class CompletionEntry {
    private String name;
    private String type;
    private String signature;
    private String documentation;
    private String insertText;
    private StyledString styledLabel;
    private int offset;
    private int length;

    /**
     * Starts empty. withTypes replaces it with the caller's set by reference, so later changes to
     * that set show here.
     */
    private Set types = new HashSet();

    /**
     * OperatorCompletionFilter keeps a discouraged entry whatever its kind or types.
     */
    private boolean discouraged = false;

    public CompletionEntry(String name, String type, String signature, String documentation, String insertText, int offset, int length) {
        // Passes a null styled label.
        this(name, type, signature, documentation, insertText, null, offset, length);
    }

    public CompletionEntry(String name, String type, String signature, String documentation, String insertText, StyledString styledLabel, int offset, int length) {
        this.name = name;
        this.type = type;
        this.signature = signature;
        this.documentation = documentation;
        this.insertText = insertText;
        this.styledLabel = styledLabel;
        this.offset = offset;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSignature() {
        return signature;
    }

    public String getDocumentation() {
        return documentation;
    }

    public String getInsertText() {
        return insertText;
    }

    public StyledString getStyledLabel() {
        return styledLabel;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public CompletionEntry withTypes(Set types) {
        // Returns this so the call can be chained onto the constructor.
        this.types = types;
        return this;
    }

    public Set getTypes() {
        return types;
    }

    public void setDiscouraged(boolean discouraged) {
        this.discouraged = discouraged;
    }

    public boolean isDiscouraged() {
        return this.discouraged;
    }
}
