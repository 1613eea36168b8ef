/*
 * Models a role identified by its name and database, with a kind, two lists of PrivilegeGrant
 * (privileges and grants) and lists of included and excluded roles. Identity comparisons go
 * through matches, which checks only name and database; the included-role helpers and User use it
 * to avoid duplicates. copy, copyTo and clone give a deep copy: every grant is cloned and every
 * nested role is copied recursively. getIcon picks an icon from the kind.
 */
package t3.utils.access;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * captures a collection of privileges assigned to a role.  
 * Splits privileges into two separate categories: 
 *      privileges:  set of privileges defined *within* this role
 *      grants:  set of privileges granted to this role
 * Captures included and excluded roles, that is, sets of privileges to be merged into this role
 */
public class Role implements Cloneable
{

    /**
     * Name and database are stored as given; matches later calls equals on both, so both are
     * expected to be non-null.
     */
    public Role(String _n, String _db)
    {
        this.name = _n;
        this.database = _db;
    }

    public Role()
    {
        this("", "");
    }

    private String name;
    private String database;
    private RoleKind kind = RoleKind.UNKNOWN;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDatabase()
    {
        return database;
    }

    public void setDatabase(String database)
    {
        this.database = database;
    }

    public RoleKind getKind()
    {
        return kind;
    }

    public void setKind(RoleKind kind)
    {
        this.kind = kind;
    }

    public Role copy()
    {
        Role n = new Role();
        copyTo(n);
        return n;
        
    }
    
    /**
     * Every field and list of the target is replaced. Grants are cloned, which also clones their
     * ResourceTarget, and nested roles are copied recursively, so the target shares no list with
     * this role.
     */
    public void copyTo(Role targ)
    {
        try 
        {
            targ.name = this.name;
            targ.database = this.database;
            targ.kind = this.kind;
            // Sized to the source list so the copy loop does not have to grow it.
            targ.privileges = new ArrayList(privileges.size());
            for (Object o : privileges)
            {
                targ.privileges.add(((PrivilegeGrant)o).clone());
            }
            targ.grants = new ArrayList(grants.size());
            for (Object o : grants)
            {
                targ.grants.add(((PrivilegeGrant)o).clone());
            }
            targ.excludedRoles = new ArrayList(excludedRoles.size());
            for (Object o : excludedRoles)
            {
                targ.excludedRoles.add(((Role)o).copy());
            }
            targ.includedRoles = new ArrayList(includedRoles.size());
            for (Object o : includedRoles)
            {
                targ.includedRoles.add(((Role)o).copy());
            }
        }
        catch (CloneNotSupportedException e)
        {
        }
    }

    /**
     * the set of privileges that we have defined for the role
     */
    private List privileges = new ArrayList();

    /**
     * Returns the live list; callers edit the role's privileges through it.
     */
    public List getPrivileges()
    {
        return privileges;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setGrants(List grants)
    {
        this.grants = grants;
    }

    /**
     * the privileges granted to this role
     */
    private List grants = new ArrayList();
    private List<Role> includedRoles = new ArrayList<>(0);

    public List<Role> getIncludedRoles()
    {
        return includedRoles;
    }

    /**
     * Each element is checked against the list as it grows, so a role given twice in _roles is
     * added only once. The given Role object is stored, not a copy.
     */
    public void addIncludedRoles(List _roles)
    {
        for (Object o : _roles)
        {
            Role ir = (Role) o;
            if (!containsIncludedRole(ir))
            {
                includedRoles.add(ir);
            }
        }
    }

    /**
     * Removes at most one match for each given role, which is enough because addIncludedRoles
     * never adds duplicates; the break also stops the loop from skipping the element that shifts
     * into index i.
     */
    public void removeIncludedRoles(List _roles)
    {
        for (Object o : _roles)
        {
            Role inr = (Role)o;
            for (int i = 0; i < includedRoles.size(); i++)
            {
                if (((Role) includedRoles.get(i)).matches(inr))
                {
                    includedRoles.remove(i);
                    break;
                }
            }
        }
    }

    public boolean containsIncludedRole(Role rn)
    {
        for (Object o : includedRoles)
        {
            if (((Role) o).matches(rn))
            {
                return true;
            }
        }
        return false;
    }

    private List<Role> excludedRoles = new ArrayList<>(0);

    public List<Role> getExcludedRoles()
    {
        return excludedRoles;
    }


    /**
     * account privileges assigned to this role
     * @return List of PrivilegeGrant
     */
    public List getGrants()
    {
        return grants;
    }

    /**
     * Case-sensitive test on name and database only; Role("read","admin") matches another
     * Role("read","admin") with different grants, but not Role("read","").
     */
    public boolean matches(Role _other)
    {
        if (_other == null)
        {
            return false;
        }
        return (name.equals(_other.name) && database.equals(_other.database));
    }


    /**
     * Only USER roles get the custom icon; BUILTIN, UNKNOWN and any other value get the standard
     * role icon.
     */
    public Image getIcon()
    {
        switch (kind)
        {
            case USER: return IconLoader.getImage(IconName.RoleCustom);
            case BUILTIN: return IconLoader.getImage(IconName.Role);
            case UNKNOWN: return IconLoader.getImage(IconName.Role);
            default: return IconLoader.getImage(IconName.Role);
        }
        
    }
    
    /**
     * Delegates to copy, so a clone is deep.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }


}
