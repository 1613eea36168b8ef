/*
 * A FieldTypeLabelProvider node that keeps the parsed token it came from. toString joins the name
 * and the token text with no separator.
 */
package t3.utils.aggregate.fields;

import t3.utils.shell.parser.nodes.TokenNode;

public class TextReference extends FieldTypeLabelProvider {
    private TokenNode token;

    public TextReference(String name, int referenceKind, FieldTypeLabelProvider parent, TokenNode token) {
        super(name, referenceKind, parent);
        this.token = token;
    }

    public TokenNode getToken() {
        return token;
    }

    @Override
    public String toString() {
        return getName() + token.getText();
    }
}
