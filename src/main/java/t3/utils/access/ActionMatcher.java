/*
 * An equality probe: a collection that calls equals on it finds an element whose toString equals
 * the action name.
 */
package t3.utils.access;

import java.util.Objects;

/**
 * Matches one action name among the items of a privilege grant: equal to the action's name, or to
 * another matcher of the same action. Used as {@code grant.getItems().contains(new ActionMatcher("find"))}.
 */
public class ActionMatcher
{
    private final String action;

    public ActionMatcher(String _action)
    {
        this.action = _action;
    }

    @Override
    public boolean equals(Object item)
    {
        if (item instanceof ActionMatcher)
        {
            return Objects.equals(action, ((ActionMatcher) item).action);
        }
        // Any other non-null object matches by its toString, so a grant item of any type whose
        // text is "find" matches new ActionMatcher("find").
        return item != null && Objects.equals(action, item.toString());
    }

    @Override
    public int hashCode()
    {
        // Equal to the hash of the action String itself, so a matcher and a String item with the
        // same text land in the same hash bucket.
        return Objects.hashCode(action);
    }
}
