/*
 * Mutable holder for one pasted user: problems and missingRoles are filled while it is checked,
 * and ConflictDialog writes the choices made into selected, updateExisting, renameEnabled and
 * newName.
 */
package t3.dataman.gui.users;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import t3.utils.access.Role;
import t3.utils.access.User;

/** A pasted user on its way in: its problems and how the user resolved them. */
class UserRow {
    final User user;
    /**
     * EnumSet keeps each problem once, so adding one twice changes nothing.
     */
    final EnumSet<UserProblem> problems = EnumSet.noneOf(UserProblem.class);
    final List<Role> missingRoles = new ArrayList<>();
    /** Rows without problems go in; a row with problems only when its conflicts are resolved. */
    boolean selected = true;
    /**
     * Empty means no choice was made; ConflictDialog sets these only for duplicate names.
     */
    Optional<Boolean> updateExisting = Optional.empty();
    Optional<Boolean> renameEnabled = Optional.empty();
    Optional<String> newName = Optional.empty();

    UserRow(UsersTab tab, User user) {
        this.user = user;
    }

    boolean hasConflicts() {
        return !problems.isEmpty();
    }

    void addProblem(UserProblem problem) {
        problems.add(problem);
    }

    void setMissingRoles(List<Role> roles) {
        // Replaces rather than appends, so repeating the call leaves only the latest missing
        // roles.
        missingRoles.clear();
        missingRoles.addAll(roles);
    }
}
