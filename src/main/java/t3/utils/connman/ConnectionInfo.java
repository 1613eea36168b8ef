/*
 * Wraps one saved target in a lazily created MongoClient and caches what the server reports about
 * itself. getMongoClient builds the client on first use. It adds a proxied or OIDC-signing stream
 * factory when needed, and single-server mode for a direct address. Every database call goes
 * through it. getServerInfo caches buildInfo and hello, from which the version, topology and
 * addresses are derived. close drops both the client and that cache, so the next call reconnects
 * with the target's current settings.
 */
package t3.utils.connman;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.connection.SocketStreamFactory;
import com.mongodb.connection.StreamFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import t3.common.oidc.AuthService;
import t3.common.oidc.MongoOidcAuth;
import t3.utils.connman.server.ServerAddress;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.proxy.ConnectionSocketFactory;

/**
 * One saved connection: a name and a MongoDB URI (its ConnectionTarget), and the client that is
 * opened for it on first use.
 */
public class ConnectionInfo {

	private final ConnectionTarget target;
	private final ServerAddress directAddress;
	/**
	 * Null until getMongoClient runs and again after close. It is volatile so isOpen sees it from
	 * other threads without locking.
	 */
	private volatile MongoClient client;
	/** The OIDC sign-in of a MONGODB-OIDC connection, kept across reconnects. */
	private MongoOidcAuth oidc;
	/**
	 * Cleared by close so that a reconnected client asks the server again.
	 */
	private volatile ConnectionContext serverInfo;

	public ConnectionInfo(ConnectionTarget target) {
		this(target, null);
	}

	/**
	 * With an address, only that member of the deployment is used (a direct connection).
	 */
	public ConnectionInfo(ConnectionTarget target, ServerAddress directAddress) {
		this.target = target;
		this.directAddress = directAddress;
	}

	public ConnectionTarget getTarget() {
		return target;
	}

	public UUID getId() {
		return target.getId();
	}

	/**
	 * Same value as getId: both return the target's id.
	 */
	public UUID getConnectionId() {
		return target.getId();
	}

	public String getName() {
		return target.getName();
	}

	public String getUri() {
		return target.getUri();
	}

	/**
	 * The database the URI names, or null.
	 */
	public String getDatabaseName() {
		return target.getConnectionString().getDatabase();
	}

	public String getDescription() {
		// Name "local" with direct address db1:27017 gives "local (db1:27017)". Without an
		// address, the display name lists the URI's hosts.
		return directAddress == null ? target.getDisplayName() : target.getName() + " (" + directAddress + ")";
	}

	public boolean isOpen() {
		return client != null;
	}

	/**
	 * Synchronized so that two threads arriving first build only one client.
	 */
	public synchronized MongoClient getMongoClient() {
		if (client == null) {
			// Only a URI that MongoOidcAuth.isOidc accepts gets the sign-in helper, and it is
			// created at most once.
			if (oidc == null && MongoOidcAuth.isOidc(target.getUri())) {
				oidc = new MongoOidcAuth(target.getUri(), new AuthService());
			}
			// With OIDC the first connection waits for the user's sign-in (up to 5 minutes).
			MongoClientSettings.Builder settings = MongoClientSettings.builder()
					.applyConnectionString(target.getConnectionString())
					.applyToClusterSettings(b -> b.serverSelectionTimeout(oidc == null ? 10 : 300, TimeUnit.SECONDS));
			// A DIRECT proxy type means no proxy. In that case the driver's default stream factory
			// stays unless OIDC needs to wrap it.
			boolean proxied = target.getProxy().toProxy().type() != java.net.Proxy.Type.DIRECT;
			if (proxied || oidc != null) {
				// Every socket goes through the connection's proxy (its own, or the application's)
				// and, with MONGODB-OIDC, signs in before the driver uses it.
				settings.streamFactoryFactory((socketSettings, sslSettings) -> {
					// proxied is fixed when the client is built, but the proxy parameters are read
					// again whenever the driver asks for a factory.
					StreamFactory factory = proxied ? new SocketStreamFactory(socketSettings, sslSettings,
							new ConnectionSocketFactory(target.getProxy())) : new SocketStreamFactory(socketSettings, sslSettings);
					// The OIDC wrapper goes around either factory, so sign-in works with or
					// without a proxy.
					return oidc == null ? factory : oidc.wrap(factory);
				});
			}
			// SINGLE mode with one host makes the driver use only that member instead of
			// discovering the rest of the deployment.
			if (directAddress != null) {
				settings.applyToClusterSettings(b -> b.hosts(List.of(new com.mongodb.ServerAddress(directAddress.getHost(), directAddress.getPort())))
						.mode(com.mongodb.connection.ClusterConnectionMode.SINGLE));
			}
			// Settings are fixed when the client is created. A changed target only takes effect
			// after close, as ConnectionManager.updateConnection does.
			client = MongoClients.create(settings.build());
		}
		return client;
	}

	public MongoDatabase getDatabase(String name) {
		return getMongoClient().getDatabase(name);
	}

	public MongoDatabase getMongoDatabase(String name) {
		return getDatabase(name);
	}

	/**
	 * The database names, from listDatabases.
	 */
	public Iterable<String> getDatabases() {
		// The iterable is lazy, so each iteration runs listDatabases again.
		return getMongoClient().listDatabaseNames();
	}

	/**
	 * buildInfo and hello, asked once per open connection.
	 */
	public ConnectionContext getServerInfo() {
		// buildInfo runs before hello. If either fails, the exception is thrown before anything is
		// cached, so the next call asks again; ConnectionFactory relies on this to detect a dead
		// server.
		if (serverInfo == null) {
			MongoDatabase admin = getDatabase("admin");
			Document buildInfo = admin.runCommand(new Document("buildInfo", 1));
			Document hello = admin.runCommand(new Document("hello", 1));
			serverInfo = new ConnectionContext(buildInfo, hello);
		}
		return serverInfo;
	}

	public MongoServerVersion getServerVersion() {
		return getServerInfo().getVersion();
	}

	public boolean supports(MongoServerVersion version) {
		return getServerVersion().isAtLeast(version);
	}

	public boolean isReplicaSet() {
		return getServerInfo().isReplicaSet();
	}

	/**
	 * The members a replica set lists in hello.hosts; otherwise the hosts of the URI.
	 */
	public List<ServerAddress> getServerAddresses() {
		// Hosts arrive as "host" or "host:port" strings and are parsed one by one. For example,
		// URI hosts a:1 and b give a:1 and b:27017.
		List<String> hosts = getServerInfo().getHosts();
		if (hosts.isEmpty()) {
			hosts = target.getConnectionString().getHosts();
		}
		List<ServerAddress> addresses = new ArrayList<>();
		for (String host : hosts) {
			addresses.add(ServerAddress.parse(host));
		}
		return addresses;
	}

	/**
	 * The server this connection talks to: the direct address, hello.me, or the first host.
	 */
	public ServerAddress getServerAddress() {
		// A direct connection answers for its one member without asking the server.
		if (directAddress != null) {
			return directAddress;
		}
		String me = getServerInfo().getMe();
		// hello.me names the member that answered; without it the first listed address is used.
		return me != null ? ServerAddress.parse(me) : getServerAddresses().get(0);
	}

	/**
	 * The signed-in user (connectionStatus with showPrivileges), with one extra role that holds
	 * the privileges of all the user's roles as grants; null when no user is signed in.
	 */
	public t3.utils.access.User getUser() {
		// showPrivileges makes the server list the privileges of every role the user holds,
		// flattened into resource and action pairs.
		Document status = getDatabase("admin").runCommand(new Document("connectionStatus", 1).append("showPrivileges", true));
		Document auth = status.get("authInfo", Document.class);
		List<Document> users = auth == null ? null : auth.getList("authenticatedUsers", Document.class);
		// When no user is authenticated, as on a server without access control, the result is
		// null.
		if (users == null || users.isEmpty()) {
			return null;
		}
		// Only the first authenticated user is used; its name and auth database become the User.
		t3.utils.access.User user = new t3.utils.access.User(users.get(0).getString("user"), users.get(0).getString("db"));
		List<t3.utils.access.PrivilegeGrant> grants = new ArrayList<>();
		for (Document privilege : auth.getList("authenticatedUserPrivileges", Document.class, List.of())) {
			Document resource = privilege.get("resource", Document.class);
			// A resource with db names a database and collection. One with cluster is the cluster.
			// Anything else, such as anyResource, becomes anyResourceTarget.
			t3.utils.access.PrivilegeGrant grant = new t3.utils.access.PrivilegeGrant(resource.containsKey("db")
					? t3.utils.access.ResourceTarget.of(resource.getString("db"), resource.getString("collection"))
					: resource.containsKey("cluster") ? t3.utils.access.ResourceTarget.clusterTarget() : t3.utils.access.ResourceTarget.anyResourceTarget());
			// The actions are copied into a mutable list, and a privilege without actions gets an
			// empty one.
			grant.setItems(new ArrayList<>(privilege.getList("actions", String.class, List.of())));
			grants.add(grant);
		}
		// The extra role, named privileges and kept in the user's database, carries every grant.
		// Callers can check access against this one role without resolving role inheritance.
		t3.utils.access.Role privileges = new t3.utils.access.Role("privileges", user.getDatabase());
		privileges.setGrants(grants);
		user.addExtraRole(privileges);
		return user;
	}

	public MongoServerVersion getVersion() {
		return getServerVersion();
	}

	/**
	 * Creates the collection unless the database already has one of that name.
	 */
	public void createCollection(CreateCollectionOptions options, String database, String collection) {
		MongoDatabase db = getDatabase(database);
		// Checking first means an existing collection is left as it is, options included, instead
		// of the create failing.
		if (!db.listCollectionNames().into(new ArrayList<>()).contains(collection)) {
			db.createCollection(collection, options);
		}
	}

	public ConnectionMetadata getMetadata() {
		return new ConnectionMetadata();
	}

	public ConnectionCommands getCommands() {
		return new ConnectionCommands(this);
	}

	/**
	 * Synchronized with getMongoClient so that closing cannot interleave with client creation. The
	 * OIDC helper survives the close.
	 */
	public synchronized void close() {
		if (client != null) {
			client.close();
			client = null;
			serverInfo = null;
		}
	}

	@Override
	public String toString() {
		return getDescription();
	}

	/**
	 * The label of a namespace: the collection, then its database as a qualifier.
	 */
	public static org.eclipse.jface.viewers.StyledString toStyledString(ConnectionInfo connection, String database, String collection) {
		// String.valueOf turns a null collection into "null". For example, ("orders", "shop")
		// reads "orders (shop)", with the database in qualifier style.
		org.eclipse.jface.viewers.StyledString text = new org.eclipse.jface.viewers.StyledString(String.valueOf(collection));
		text.append(" (" + database + ")", org.eclipse.jface.viewers.StyledString.QUALIFIER_STYLER);
		return text;
	}
}
