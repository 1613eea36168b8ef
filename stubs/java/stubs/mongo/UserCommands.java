package stubs.mongo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * Part of the MongoDB stand-in: the user and role management commands, kept in memory per
 * database as a server keeps them in admin.system.users and admin.system.roles (no
 * authentication is done). usersInfo, createUser, updateUser, dropUser, grantRolesToUser,
 * revokeRolesFromUser, rolesInfo (the built-in roles and their privileges too), createRole and
 * dropRole. A role that neither is built in nor was created is refused with RoleNotFound.
 */
class UserCommands {

    private static final List<String> COMMANDS = List.of("usersInfo", "createUser", "updateUser", "dropUser",
            "grantRolesToUser", "revokeRolesFromUser", "rolesInfo", "createRole", "dropRole");

    /** Built-in roles of every database: name to actions on the database. */
    private static final Map<String, List<String>> DB_ROLES = new LinkedHashMap<>();
    /** Built-in roles of the admin database only: name to actions on any resource. */
    private static final Map<String, List<String>> ADMIN_ROLES = new LinkedHashMap<>();

    static {
        List<String> read = List.of("find", "listCollections", "listIndexes", "collStats", "dbStats");
        List<String> readWrite = new ArrayList<>(read);
        readWrite.addAll(List.of("insert", "update", "remove", "createCollection", "dropCollection", "createIndex", "dropIndex"));
        List<String> dbAdmin = List.of("collMod", "compact", "enableProfiler", "listCollections", "dropCollection", "reIndex");
        List<String> userAdmin = List.of("createUser", "dropUser", "grantRole", "revokeRole", "createRole", "dropRole", "viewUser", "viewRole");
        DB_ROLES.put("read", read);
        DB_ROLES.put("readWrite", readWrite);
        DB_ROLES.put("dbAdmin", dbAdmin);
        DB_ROLES.put("userAdmin", userAdmin);
        DB_ROLES.put("dbOwner", List.of("anyAction"));
        ADMIN_ROLES.put("readAnyDatabase", read);
        ADMIN_ROLES.put("readWriteAnyDatabase", readWrite);
        ADMIN_ROLES.put("dbAdminAnyDatabase", dbAdmin);
        ADMIN_ROLES.put("userAdminAnyDatabase", userAdmin);
        ADMIN_ROLES.put("clusterMonitor", List.of("serverStatus", "replSetGetStatus", "listDatabases"));
        ADMIN_ROLES.put("clusterAdmin", List.of("shutdown", "replSetConfigure", "listDatabases"));
        ADMIN_ROLES.put("backup", List.of("find", "listCollections", "listDatabases"));
        ADMIN_ROLES.put("restore", List.of("insert", "createCollection", "createIndex"));
        ADMIN_ROLES.put("root", List.of("anyAction"));
    }

    /** database to user name to {user, db, roles, customData} */
    private final Map<String, Map<String, Document>> users = new TreeMap<>();
    /** database to role name to {role, db, roles, privileges} */
    private final Map<String, Map<String, Document>> roles = new TreeMap<>();

    static boolean handles(String command) {
        return COMMANDS.contains(command);
    }

    synchronized Document handle(String database, String command, Document query) {
        Object name = query.get(command);
        Map<String, Document> dbUsers = users.computeIfAbsent(database, k -> new TreeMap<>());
        Map<String, Document> dbRoles = roles.computeIfAbsent(database, k -> new TreeMap<>());
        switch (command) {
        case "usersInfo":
            List<Document> found = new ArrayList<>();
            for (Document user : dbUsers.values()) {
                // A name matches when it is 1, a string, or a document whose user field matches;
                // that document's db is ignored. An array of users, which MongoDB's usersInfo
                // accepts, matches no user here.
                if (Integer.valueOf(1).equals(name) || user.get("user").equals(name)
                        || name instanceof Document && user.get("user").equals(((Document) name).get("user"))) {
                    found.add(new Document("_id", database + "." + user.get("user")).append("userId", user.get("userId")).appendAll(user));
                }
            }
            return ok().append("users", found);
        case "createUser":
            if (dbUsers.containsKey((String) name)) {
                throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + database + "\" already exists");
            }
            // pwd and mechanisms in the command are never read or stored, and userId is a UUID
            // string. A MongoDB server stores credentials and keeps userId as a binary UUID.
            dbUsers.put((String) name, new Document("userId", java.util.UUID.randomUUID().toString()).append("user", name).append("db", database)
                    .append("roles", checkRoles(query, database)).append("customData", query.getOrDefault("customData", new Document())));
            return ok();
        case "updateUser": {
            Document user = user(dbUsers, name, database);
            if (query.containsKey("roles")) {
                user.put("roles", checkRoles(query, database));
            }
            if (query.containsKey("customData")) {
                user.put("customData", query.get("customData"));
            }
            return ok();
        }
        case "dropUser":
            user(dbUsers, name, database);
            dbUsers.remove(name);
            return ok();
        case "grantRolesToUser":
        case "revokeRolesFromUser": {
            Document user = user(dbUsers, name, database);
            List<Document> held = new ArrayList<>(roleList(user.get("roles")));
            for (Document role : checkRoles(query, database)) {
                held.removeIf(role::equals);
                if (command.startsWith("grant")) {
                    held.add(role);
                }
            }
            user.put("roles", held);
            return ok();
        }
        case "createRole":
            if (dbRoles.containsKey((String) name) || builtin(database).containsKey((String) name)) {
                throw new MongoServerError(51002, "Location51002", "Role \"" + name + "@" + database + "\" already exists");
            }
            dbRoles.put((String) name, new Document("role", name).append("db", database).append("roles", checkRoles(query, database))
                    .append("privileges", query.getOrDefault("privileges", new ArrayList<>())));
            return ok();
        case "dropRole":
            if (builtin(database).containsKey((String) name)) {
                throw new MongoServerError(2, "BadValue", "Cannot drop built-in role " + name + "@" + database);
            }
            if (dbRoles.remove((String) name) == null) {
                throw roleNotFound(name + "@" + database);
            }
            return ok();
        default:
            return rolesInfo(database, dbRoles, query);
        }
    }

    private Document rolesInfo(String database, Map<String, Document> dbRoles, Document query) {
        boolean privileges = Boolean.TRUE.equals(query.get("showPrivileges"));
        List<Document> found = new ArrayList<>();
        if (Boolean.TRUE.equals(query.get("showBuiltinRoles"))) {
            // With showBuiltinRoles, every built-in role is listed whatever rolesInfo names,
            // whereas MongoDB applies that option only to rolesInfo: 1.
            builtin(database).forEach((role, actions) -> {
                Document resource = DB_ROLES.containsKey(role) ? new Document("db", database).append("collection", "")
                        : new Document("anyResource", true);
                found.add(role(role, database, true, new ArrayList<>(), privileges
                        ? List.of(new Document("resource", resource).append("actions", actions)) : null));
            });
        }
        for (Document role : dbRoles.values()) {
            Object name = query.get("rolesInfo");
            // Only created roles are matched by name. A rolesInfo that names a built-in role such
            // as read finds nothing here unless showBuiltinRoles is set, while a MongoDB server
            // returns that role.
            if (Integer.valueOf(1).equals(name) || role.get("role").equals(name)) {
                found.add(role((String) role.get("role"), database, false, roleList(role.get("roles")),
                        privileges ? roleList(role.get("privileges")) : null));
            }
        }
        return ok().append("roles", found);
    }

    private static Document role(String name, String database, boolean isBuiltin, List<Document> roles, List<Document> privileges) {
        Document role = new Document("_id", database + "." + name).append("role", name).append("db", database)
                .append("isBuiltin", isBuiltin).append("roles", roles).append("inheritedRoles", roles);
        if (privileges != null) {
            role.append("privileges", privileges).append("inheritedPrivileges", privileges);
        }
        return role;
    }

    private static Map<String, List<String>> builtin(String database) {
        Map<String, List<String>> all = new LinkedHashMap<>(DB_ROLES);
        if ("admin".equals(database)) {
            all.putAll(ADMIN_ROLES);
        }
        return all;
    }

    /**
     * The command's roles as {role, db} documents (a plain name is a role of the database);
     * each must be built in or created on its database.
     */
    private List<Document> checkRoles(Document query, String database) {
        List<Document> checked = new ArrayList<>();
        for (Object item : (List<?>) query.getOrDefault("roles", new ArrayList<>())) {
            String name = item instanceof Document ? (String) ((Document) item).get("role") : (String) item;
            String db = item instanceof Document ? (String) ((Document) item).get("db") : database;
            if (!builtin(db).containsKey(name) && !roles.getOrDefault(db, Map.of()).containsKey(name)) {
                throw roleNotFound(name + "@" + db);
            }
            checked.add(new Document("role", name).append("db", db));
        }
        return checked;
    }

    private static Document user(Map<String, Document> dbUsers, Object name, String database) {
        Document user = dbUsers.get(name);
        if (user == null) {
            throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + name + "\" for db \"" + database + "\"");
        }
        return user;
    }

    @SuppressWarnings("unchecked")
    private static List<Document> roleList(Object list) {
        return list == null ? new ArrayList<>() : (List<Document>) list;
    }

    private static MongoServerError roleNotFound(String role) {
        return new MongoServerError(31, "RoleNotFound", "Could not find role: " + role);
    }

    private static Document ok() {
        return new Document("ok", 1.0);
    }
}
