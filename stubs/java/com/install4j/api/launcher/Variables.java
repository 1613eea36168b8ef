// Stand-in of the install4j runtime API (com.install4j.api, not served on Maven Central).
package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Compiler variables of the installation. This build has no install4j project: sys.updatesUrl is
 * the URL that -DupdateUrl= names and changelog_url the one that -DchangeLogUrl= names.
 */
public final class Variables {
    private Variables() {
    }

    public static String getCompilerVariable(String name) throws IOException {
        // Other names are read as same-named system properties, not as install4j compiler
        // variables.
        String property = name.equals("sys.updatesUrl") ? "updateUrl" : name.equals("changelog_url") ? "changeLogUrl" : name;
        String value = System.getProperty(property);
        if (value == null) {
            throw new IOException("No compiler variable " + name + " (-D" + property + "=)");
        }
        return value;
    }
}
