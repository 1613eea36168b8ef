package t3.utils.aggregate.fields;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ScopeType {
    /** A scope starting with opening parenthesis '(' and ending with closing parenthesis ')' */
    Parenthesis,

    /** A scope starting with opening bracket '[' and ending with closing bracket ']' */
    Bracket,

    /** A scope starting with opening brace '{' and ending with closing brace '}' */
    Brace,

    /** A scope separated by commas and starting from the nearest comma char ','
        within the parent scope until the next comma or the end of the parent scope.
            (
                function() { ... }                    <--- comma scope
                ,                                     <--- comma scope
                function() {
                    foo(1, 3)                         <--- nested comma scope for function parameters scope (1, 3)
                }
            )
    */
    Comma,

    /** A scope separated by colon and starting from the nearest colon ':' char
        within the parent scope until the next comma or the end of the parent scope. Used for Object Literals.
            { field : field2() }                      <--- parent brace scope
            :                                         <--- colon scope
            field2()                                  <--- rest of the colon scope
    */
    Colon;

    /**
     * The scope types that open a block.
     * */
    private static final Set BLOCK_SCOPE_TYPES = new HashSet<>(Arrays.asList(Parenthesis, Bracket, Brace));

    /**
     * Tells whether the innermost block scope (parenthesis, bracket or brace) is a {@link ScopeType#Brace}.
     */
    public static boolean isObjectLiteralScope(List types) {
        // Keeps the last block type, so the list runs outermost to innermost; [Brace, Parenthesis,
        // Comma] gives Parenthesis and false. An empty list gives false.
        ScopeType type = (ScopeType) types.stream()
            .filter(BLOCK_SCOPE_TYPES::contains)
            .reduce(
                (previous, last) -> last
            ).orElse(null);

        return Brace.equals(type);
    }

    /**
     * Tells if the enclosing scope is an Object Literal. Then the last defining scope must be either at {@link Brace}'s
     * definition start (where the field key is defined) or after a {@link Comma} (where the next field key is defined).
     * */
    public static boolean isElementObjectLiteralKey(List types) {
        // The last element of the whole list, Comma and Colon included.
        ScopeType type = (ScopeType) types.stream()
            .reduce(
                (previous, last) -> last
            ).orElse(null);

        // [Parenthesis, Brace, Comma] is a key position; [Brace, Colon] is not.
        return isObjectLiteralScope(types)
            && (Brace.equals(type) || Comma.equals(type));
    }

    /**
     * Tells if the top scope is an Object Literal field value definition.
     * */
    public static boolean isElementObjectLiteralField(List types) {
        ScopeType type = (ScopeType) types.stream()
            .reduce(
                (previous, last) -> last
            ).orElse(null);

        // [Brace, Colon] is true; [Brace, Colon, Parenthesis] is false because the innermost block
        // is then Parenthesis.
        return isObjectLiteralScope(types)
            && Colon.equals(type);
    }
}
