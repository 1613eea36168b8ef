/*
 * The plainest JavaScript grammar that finds syntax errors in a stored function: brackets must
 * pair up, strings, templates and comments must end, and every character must start a token.
 * A fault shows as an error node in the parse tree, on the line where it is.
 */
grammar JavaScript;

@lexer::members {
    private Token last;

    @Override
    public Token nextToken() {
        Token token = super.nextToken();
        last = token;
        return token;
    }

    /** A regular expression may start where a value may, not after a name, a value, ')' or ']'. */
    private boolean regexAllowed() {
        if (last == null) {
            return true;
        }
        String text = last.getText();
        switch (last.getType()) {
            case Identifier: return text.equals("return") || text.equals("typeof");
            case Number: case String: case Template: case Regex: return false;
            default: return !text.equals(")") && !text.equals("]");
        }
    }
}

program : element* EOF ;

element
    : '(' element* ')'
    | '[' element* ']'
    | '{' element* '}'
    | Identifier | Number | String | Template | Regex | Operator
    ;

Identifier : [\p{L}$_] [\p{L}\p{N}$_]* ;
Number     : [0-9] [0-9a-zA-Z_.]* | '.' [0-9] [0-9eE_]* ;
String     : '"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'' ;
Template   : '`' (~[`\\] | '\\' .)* '`' ;
Operator   : [-+*/%=<>!&|^~?:;,.@#] ;
Regex      : '/' {regexAllowed()}? (~[*/\\[\r\n] | RegexPart) (~[/\\[\r\n] | RegexPart)* '/' [a-zA-Z]* ;

fragment RegexPart : '\\' ~[\r\n] | '[' (~[\]\\\r\n] | '\\' ~[\r\n])* ']' ;

Comment     : '/*' .*? '*/' -> skip ;
LineComment : '//' ~[\r\n]* -> skip ;
Space       : [ \t\r\n\u00A0\uFEFF\u2028\u2029]+ -> skip ;
Unknown     : '/*' | . ;   // a '/*' that Comment could not end
