// Stand-in of the install4j runtime API (com.install4j.api, not served on Maven Central): the
// members that t3.utils.install4j.Install4jHelper calls. See stubs/java/com/install4j/api/update/UpdateChecker.java.
package com.install4j.api;

/** How an install4j application shows itself. */
public enum ApplicationDisplayMode {
    GUI, CONSOLE, UNATTENDED
}
