/*
 * Models one user, identified by name and database, with directly assigned roles, extra roles
 * whose grants carry resource privileges, a description and a Document2. Role membership helpers
 * all compare roles by Role.matches, that is by name and database. The extra roles alone feed
 * collectDatabases and hasPrivilege, while getIncludedRoles joins both lists. copyFrom and copy
 * deep-copy both role lists through Role.copy but share the Document2 with the source.
 */
package t3.utils.access;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import app.utils.document.Document2;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * captures a single user
 * Note: the user here is treated as unique based on the <username,database> pair
 */
public class User
{

    private String database;
    private String name;
    private String description;
    /**
     * Stays free of name/database duplicates when filled through addRole or addRoles, but setRoles
     * does not filter.
     */
    private List<Role> roles = new ArrayList<>();  // the set of roles directly assigned to this user

    public User()
    {
        this("", "");
    }

    public User(String name)
    {
        this(name, "");
    }

    public User(String name, String _db)
    {
        this.name = name;
        this.database = _db;
    }

    public String getName()
    {
        // Maps a null name to "" for callers; the field itself stays null.
        return (name == null) ? "" : name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<Role> getRoles()
    {
        return roles;
    }

    /**
     * Copies the list, not the Role objects, and does not remove duplicates.
     */
    public void setRoles(List _roles)
    {
        roles = new ArrayList(_roles);
    }

    /**
     * Stores the caller's Role object itself, unlike addRoles, which stores copies.
     */
    public void addRole(Role _role)
    {
        if (!this.containsRole(_role))
        {
            roles.add(_role);
        }
    }

    /**
     * Each new role is copied, so later edits to the caller's roles do not reach this user.
     */
    public void addRoles(List _roles)
    {
        for (Object o : _roles)
        {
            Role r = (Role) o;
            if (!this.containsRole(r))
            {
                Role copy = r.copy();
                roles.add(copy);
            }
        }
    }

    public boolean containsRole(Role _role)
    {
        for (Object o : roles)
        {
            Role r = (Role) o;
            if (r.matches(_role))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match and returns at once, so the size cached in ct never goes stale
     * after a removal.
     */
    public void removeRole(Role _role)
    {
        int ct = roles.size();
        for (int i = 0; i < ct; i++)
        {
            Role sr = (Role) roles.get(i);
            if (sr.matches(_role))
            {
                roles.remove(i);
                return;
            }
        }
    }

    public void removeRoles(List _roles)
    {
        for (Object o : _roles)
        {
            Role r = (Role) o;
            removeRole(r);
        }
    }

    /**
     * find a specific role object for the user.  The role is matched by name, and also by db
     * when the given db is not empty.
     */
    public Role findRole(String _name, String _db)
    {
        for (Object o : roles)
        {
            Role r = (Role) o;
            // The name must match exactly; the database is compared only when _db is non-empty, so
            // findRole("read", "") returns the first role named read in any database.
            boolean match = r.getName().equals(_name);
            if (!_db.isEmpty())
            {
                match &= r.getDatabase().equals(_db);
            }
            if (match)
            {
                return r;
            }
        }
        return null;
    }

    /**
     * the set of <i>additional</i> roles assigned to the user.  Each extra role is a Role,
     * and in turn contains a set of <i>grants</i>, which are privileges.
     */
    private List<Role> extraRoles = new ArrayList<>();

    public List<Role> getExtraRoles()
    {
        return extraRoles;
    }

    /**
     * the roles directly assigned to the user followed by the extra roles, which carry the grants
     */
    public List<Role> getIncludedRoles()
    {
        // A new list on each call, with direct roles first, then extra roles; changing it does not
        // change the user.
        List<Role> all = new ArrayList<>(roles);
        all.addAll(extraRoles);
        return all;
    }

    public void setExtraRoles(List _roles)
    {
        // Copies the list but not its Role objects.
        extraRoles = new ArrayList(_roles);
    }

    public void addExtraRole(Role _er)
    {
        // Unlike addRole, this does not check for duplicates.
        extraRoles.add(_er);
    }

    public static Image getIcon()
    {
        return IconLoader.getImage(IconName.UserColor);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String _descr)
    {
        this.description = _descr;
    }

    private Document2 document = new Document2();

    public Document2 getDocument()
    {
        return document;
    }

    public void setDocument(Document2 _doc)
    {
        this.document = _doc;
    }

    /**
     * Clears both role lists before filling them with copies, so earlier roles are dropped. The
     * document reference is shared, so changes to that Document2 show in both users.
     */
    public void copyFrom(User src)
    {
        this.database = src.database;
        this.name = src.name;
        this.description = src.description;
        roles.clear();
        for (Object o : src.getRoles())
        {
            Role r = (Role) o;
            Role cr = r.copy();
            roles.add(cr);
        }
        extraRoles.clear();
        for (Object o : src.getExtraRoles())
        {
            Role r = (Role) o;
            Role cr = r.copy();
            extraRoles.add(cr);
        }
        this.document = src.document;
    }

    public User copy()
    {
        User n = new User();
        n.copyFrom(this);
        return n;
    }

    public String getDatabase()
    {
        return database;
    }

    /**
     * dbs is an accumulator that may already hold names; only grants of extra roles are read,
     * never the direct roles. Cluster and anyResource targets have a blank db, so they are never
     * added. The linear contains check keeps names in order of first appearance.
     */
    public void collectDatabases(List dbs)
    {
        // collect the distinct db names from the grants of the extra roles

        for (Object o : extraRoles)
        {
            Role r = (Role) o;
            for (Object oo : r.getGrants())
            {
                PrivilegeGrant grant = (PrivilegeGrant) oo;
                String dbname = grant.getPrivilege().getDb();
                if (!Strings.isNullOrEmpty(dbname))
                {
                    // now check if the db is in our set
                    if (!dbs.contains(dbname))
                    {
                        dbs.add(dbname);
                    }
                }
            }
        }

    }

    /**
     * Needs an exact db and collection match on some grant target of an extra role; the grant's
     * items are not looked at. Cluster and anyResource grants have blank names, so they match only
     * hasPrivilege("", "").
     */
    public boolean hasPrivilege(String _dbName, String _collName)
    {
        for (Object o : extraRoles)
        {
            Role r = (Role) o;
            for (Object oo : r.getGrants())
            {
                PrivilegeGrant grant = (PrivilegeGrant) oo;
                ResourceTarget tgt = grant.getPrivilege();
                if (tgt.getDb().equals(_dbName) && tgt.getCollection().equals(_collName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDatabase(String _db)
    {
        this.database = _db;
    }

    /**
     * do a "semantic" check comparing this user with the other user; both match when
     * name and database are equal
     */
    public boolean sameAs(User _other)
    {
        // Compares name and database only; description, roles and document are ignored.
        return this.name.equals(_other.name) &&  this.database.equals(_other.database);
    }

    /**
     * Delegates to copy: roles are deep-copied, while the document is shared.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }



}
