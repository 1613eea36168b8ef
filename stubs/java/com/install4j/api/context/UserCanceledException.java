// Stand-in of the install4j runtime API (com.install4j.api, not served on Maven Central).
package com.install4j.api.context;

/** The user cancelled an install4j operation. */
public class UserCanceledException extends Exception {
    public UserCanceledException(String message) {
        super(message);
    }
}
