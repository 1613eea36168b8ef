/*
 * Kind strings attached to completion entries and names, compared by plain string equality or list
 * and set membership. The space-separated names are used as the kinds of TypeScript entries. The
 * dashed names tag database, collection and query-operator entries.
 */
package t3.utils.aggregate.fields;

import java.util.Arrays;
import java.util.List;

public interface CompletionKinds {
    String UNKNOWN = "unknown";
    String WARNING = "warning";
    String KEYWORD = "keyword";
    String VAR = "var";
    String LOCAL_VAR = "local var";
    String LET = "let";
    String CONST = "const";
    String FUNCTION = "function";
    String LOCAL_FUNCTION = "local function";
    String METHOD = "method";
    String OBJECT = "object";
    String GETTER = "getter";
    String SETTER = "setter";
    String PROPERTY = "property";
    String CONSTRUCTOR = "constructor";
    String CALL = "call";
    String CONSTRUCT = "construct";
    String PARAMETER = "parameter";
    String TYPE_PARAMETER = "type parameter";
    String PRIMITIVE_TYPE = "primitive type";
    String LABEL = "label";
    String ALIAS = "alias";
    String DIRECTORY = "directory";
    String EXTERNAL_MODULE_NAME = "external module name";
    String SCRIPT = "script";
    String MODULE = "module";
    String CLASS = "class";
    String LOCAL_CLASS = "local class";
    String INTERFACE = "interface";
    String TYPE = "type";
    String ENUM = "enum";
    String ENUM_MEMBER = "enum member";
    String INDEX = "index";
    String DATABASE = "database";
    /**
     * DatabaseScope uses DATABASE_NAME and COLLECTION_NAME, and DefaultDatabaseScope uses
     * DATABASE_NAME, to tag the TypedName entries they return.
     */
    String DATABASE_NAME = "database-name";
    String COLLECTION = "collection";
    String COLLECTION_NAME = "collection-name";
    String QUERY_CURSOR = "query-cursor";
    String COMMAND_CURSOR = "command-cursor";
    String OPERATOR = "operator";
    /**
     * OperatorCompletionFilter matches these three against an entry's type set, not its kind.
     */
    String FIND_QUERY_OPERATOR = "find-query-operator";
    String PROJECTION_QUERY_OPERATOR = "projection-query-operator";
    String SORT_QUERY_OPERATOR = "sort-query-operator";
    /**
     * An entry whose kind is FIELD_KEY passes OperatorCompletionFilter for any operator.
     */
    String FIELD_KEY = "field-key";
    String FIELD_REFERENCE = "field-reference";
    String SHELL_HELPER = "shell-helper";
    String HASHTAG = "hashtag";

    /**
     * TypeScriptCompletionProvider tests entry kinds against this list to choose which details to
     * fetch and which names get parentheses; CONSTRUCTOR and CALL are not in it.
     */
    List FUNCTION_KINDS = Arrays.asList(LOCAL_FUNCTION, FUNCTION, METHOD);
    String COLLECTION_TIMESERIES_NAME = "collection-timeseries-name";
}
