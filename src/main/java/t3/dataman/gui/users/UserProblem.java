/*
 * Each constant carries the phrase ConflictDialog joins into a group title, e.g. "a user of this
 * name exists".
 */
package t3.dataman.gui.users;

/** Why a pasted user cannot be inserted as it is. */
enum UserProblem {
    DUPLICATE_NAME("a user of this name exists"),
    NON_EXISTING_ROLE("some of its roles do not exist");

    final String text;

    UserProblem(String text) {
        this.text = text;
    }
}
