/*
 * Checks database and collection names against MongoDB's naming rules and returns every broken
 * rule as a message. An empty list means the name is valid.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * MongoDB's naming rules for databases and collections; each rule broken gives one message.
 */
public final class NameValidator {

    private NameValidator() {
    }

    public static List<String> validateDatabaseName(String name) {
        List<String> errors = new ArrayList<>();
        // An empty name returns at once with that single message. Every other rule runs, so one
        // name can collect several messages.
        if (name == null || name.isEmpty()) {
            errors.add("The database name must not be empty.");
            return errors;
        }
        // 63 characters pass and 64 fail.
        if (name.length() > 63) {
            errors.add("The database name must be shorter than 64 characters.");
        }
        // Gives one message per forbidden character present, however often it appears: "a.b.c d"
        // yields the '.' message and the ' ' message.
        for (char c : "/\\. \"$*<>:|?".toCharArray()) {
            if (name.indexOf(c) >= 0) {
                errors.add("The database name must not contain '" + c + "'.");
            }
        }
        return errors;
    }

    public static List<String> validateCollectionName(String name) {
        List<String> errors = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            errors.add("The collection name must not be empty.");
            return errors;
        }
        if (name.contains("$")) {
            errors.add("The collection name must not contain '$'.");
        }
        if (name.indexOf('\0') >= 0) {
            errors.add("The collection name must not contain the null character.");
        }
        // The prefix check is case-sensitive: "system.users" fails and "System.users" passes.
        if (name.startsWith("system.")) {
            errors.add("The collection name must not start with 'system.'.");
        }
        return errors;
    }
}
