/*
 * Two-valued status set by the UserOpResult constructors: Done with no error, Failed with one.
 */
package t3.dataman.gui.users;

/** The outcome of writing one user. */
enum OpStatus {
    Done,
    Failed
}
