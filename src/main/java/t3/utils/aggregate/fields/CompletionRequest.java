/*
 * Carries one completion request: the access kind, the FieldTypeLabelProvider being completed, a
 * position and a list of candidates.
 */
package t3.utils.aggregate.fields;

import java.util.List;

public class CompletionRequest {
    private final AccessKind kind;
    private final FieldTypeLabelProvider reference;
    private final int position;
    /**
     * Stored as passed and not copied, so any change the caller makes to the list shows through
     * getCandidates.
     */
    private final List candidates;

    public CompletionRequest(AccessKind kind, FieldTypeLabelProvider reference, int position, List candidates) {
        this.kind = kind;
        this.reference = reference;
        this.position = position;
        this.candidates = candidates;
    }

    public AccessKind getKind() {
        return kind;
    }

    public FieldTypeLabelProvider getReference() {
        return reference;
    }

    public int getPosition() {
        return position;
    }

    public List getCandidates() {
        return candidates;
    }
}
