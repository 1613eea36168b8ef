/*
 * Keeps users in insertion order and answers lookups by user name and by role, plus a summary that
 * maps each role name to the databases it is assigned in. Users are held by reference: copyFrom
 * copies the list but not the User objects. Role lookups go through User.findRole, so a role with
 * an empty database matches that name in any database.
 */
package t3.utils.access;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Models a set of users.
 */
public class UserRegistry  {

    protected List<User> users = new ArrayList<>();

    public void copyFrom(UserRegistry _other)
    {
        // A new list of the same User objects, so editing a user through either registry affects
        // both.
        this.users = new ArrayList<>(_other.users);
    }


    /**
     * No duplicate check; the same user can be added twice.
     */
    public void addUser(User u)
    {
        users.add(u);
    }

    public List<User> getUsers()
    {
        return users;
    }

    /**
     * search our user store for users that have the indicated role.  The role is specified by
     * its logical name and the database that the role is defined in.  The database can be an
     * empty string, in which case we only look at the name of the role.  A null role or a role
     * with an empty name yields all users.
     */
    public List<User> findUsersWithRole(Role _role)
    {
        // In the no-role case the registry's own list is returned, so changes to it change the
        // registry; otherwise a new list is built.
        if (_role == null || _role.getName().isEmpty())
        {
            return users;
        }
        List<User> l = new ArrayList<>();
        for(Object o : this.users)
        {
            User u = (User) o;
            if (u.findRole(_role.getName(), _role.getDatabase()) != null)
            {
                l.add(u);
            }
        }
        return l;
    }

    public User findUser(String _name)
    {
        for(Object o : this.users)
        {
            User u = (User) o;
            // getName never returns null, so a null _name finds no user; the first user in
            // insertion order with that name wins.
            if (Objects.equals(u.getName(), _name))
            {
                return u;
            }
        }
        return null;
    }

    public List findUsersWithRoleNamed(String roleName)
    {
        // An empty database makes the search match the role name in any database.
        Role r = new Role(roleName, "");
        return findUsersWithRole(r);
    }

    public boolean removeUser(User u)
    {
        // User does not override equals, so this removes the first entry that is this exact
        // object.
        return this.users.remove(u);
    }

    /**
     * use this method to map roles to sets of databases.  the resulting sorted map is
     * keyed by role name, and the associated SortedSet is the set of databases.
     */
    public SortedMap getDatabasesByRole()
    {
        // Raw TreeMap from role name to a TreeSet of database names, both in natural sort order;
        // only users' direct roles count. For example, read@sales on one user and read@hr on
        // another give {"read": {"hr", "sales"}}.
        SortedMap map = new TreeMap();
        for (Object o : users)
        {
            User u = (User) o;
            List roles = u.getRoles();
            for (Object oo : roles)
            {
                Role r = (Role) oo;
                SortedSet dbs = (SortedSet) map.get(r.getName());
                if (dbs == null)
                {
                    dbs = new TreeSet();
                    map.put(r.getName(), dbs);
                }
                dbs.add(r.getDatabase());
            }
        }
        return map;
    }
}
