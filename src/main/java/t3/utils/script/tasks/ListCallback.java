/*
 * A callback that takes a list of names and, separately, the time they were taken.
 */
package t3.utils.script.tasks;

import java.util.Date;
import java.util.List;

/**
 * Receives a listing of function names and the time it was taken.
 */
public interface ListCallback {

    void setTimestamp(Date timestamp);

    void setNames(List<String> names);
}
