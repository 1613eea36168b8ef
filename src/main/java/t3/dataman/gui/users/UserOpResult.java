/*
 * Immutable outcome of one write: the two-argument constructor marks it Done with no error, the
 * three-argument one Failed with the given exception.
 */
package t3.dataman.gui.users;

import t3.utils.access.User;

/** The outcome of writing one pasted user. */
class UserOpResult {
    final OpStatus status;
    final User user;
    final Throwable error;

    UserOpResult(UsersTab tab, User user) {
        this.status = OpStatus.Done;
        this.user = user;
        this.error = null;
    }

    UserOpResult(UsersTab tab, User user, Exception error) {
        this.status = OpStatus.Failed;
        this.user = user;
        this.error = error;
    }

    User getUser() {
        return user;
    }
}
