/*
 * Pairs one ResourceTarget with a list of items for a privilege grant, and supports copying and a
 * shared icon. Copying gives the new grant its own cloned target and its own list, but the list
 * holds the same item objects as the source.
 */
package t3.utils.access;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * Captures a set of actions granted to a given resource target through a privilege.
 */
public class PrivilegeGrant implements Cloneable
{
    protected ResourceTarget privilege;
    /**
     * Untyped list; copyTo gives a copy a new list that refers to the same elements.
     */
    protected List items = new ArrayList();

    public PrivilegeGrant()
    {
        // Empty db and collection leave both the cluster and anyResource flags false, so a new
        // grant starts as a db/collection target with blank names.
        privilege = ResourceTarget.of("", "");
    }

    public PrivilegeGrant(ResourceTarget _priv)
    {
        this.privilege = _priv;
    }

    /**
     * the resource target (cluster, any resource, or a database and collection) of this grant
     */
    public ResourceTarget getPrivilege()
    {
        return privilege;
    }

    public void setPrivilege(ResourceTarget _priv)
    {
        this.privilege = _priv;
    }

    public List getItems()
    {
        return items;
    }

    public void setItems(List _items)
    {
        this.items = _items;
    }

    /**
     * Builds the copy through the default constructor and copyTo instead of Object.clone, so the
     * copy gets its own list.
     */
    public Object clone() throws CloneNotSupportedException
    {
        PrivilegeGrant npg = new PrivilegeGrant();
        copyTo(npg);
        return npg;
    }

    /**
     * Overwrites both fields of the target: the ResourceTarget is cloned, while items becomes a
     * new list of the same element objects, so adding or removing items on one grant does not show
     * in the other.
     */
    public void copyTo(PrivilegeGrant target)
    {
        try
        {
            target.privilege = (ResourceTarget)this.privilege.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        target.items = new ArrayList(this.items);
    }

    public static Image getIcon()
    {
        return IconLoader.getImage(IconName.Privilege);
    }



}
