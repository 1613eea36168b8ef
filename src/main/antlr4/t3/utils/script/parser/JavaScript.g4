/*
 * The plainest JavaScript grammar that finds syntax errors in a stored function: brackets must
 * pair up, strings, templates and comments must end, and every character must start a token.
 * A fault shows as an error node in the parse tree, on the line where it is.
 */
grammar JavaScript;

program : element* EOF ;

element
    : '(' element* ')'
    | '[' element* ']'
    | '{' element* '}'
    | Identifier | Number | String | Template | Operator
    ;

Identifier : [\p{L}$_] [\p{L}\p{N}$_]* ;
Number     : [0-9] [0-9a-zA-Z_.]* | '.' [0-9] [0-9eE_]* ;
String     : '"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'' ;
Template   : '`' (~[`\\] | '\\' .)* '`' ;
Operator   : [-+*/%=<>!&|^~?:;,.@#] ;

Comment     : '/*' .*? '*/' -> skip ;
LineComment : '//' ~[\r\n]* -> skip ;
Space       : [ \t\r\n\u00A0\uFEFF\u2028\u2029]+ -> skip ;
Unknown     : '/*' | . ;   // a '/*' that Comment could not end
