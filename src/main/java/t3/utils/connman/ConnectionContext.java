/*
 * Holds the raw buildInfo and hello replies and derives facts from them on every call, without
 * caching. Version comes from buildInfo; replica set, mongos, hosts and me come from hello.
 */
package t3.utils.connman;

import java.util.List;

import org.bson.Document;

import t3.utils.connman.version.MongoServerVersion;

/**
 * What a server said about itself when the connection opened: the replies to buildInfo and hello.
 */
public class ConnectionContext {

	private final Document buildInfo;
	private final Document hello;

	public ConnectionContext(Document buildInfo, Document hello) {
		this.buildInfo = buildInfo;
		this.hello = hello;
	}

	public Document getBuildInfo() {
		return buildInfo;
	}

	public Document getHello() {
		return hello;
	}

	/**
	 * buildInfo.version, or 5.0.0 when the server gave none that parses.
	 */
	public MongoServerVersion getVersion() {
		return MongoServerVersion.parseOrFallback(buildInfo.getString("version"), MongoServerVersion.DEFAULT_VERSION);
	}

	public boolean isReplicaSet() {
		// A standalone server or a mongos sends no setName, so both give false here.
		return hello.getString("setName") != null;
	}

	/**
	 * A mongos answers hello with msg "isdbgrid".
	 */
	public boolean isSharded() {
		return "isdbgrid".equals(hello.getString("msg"));
	}

	public List<String> getHosts() {
		// A missing hosts field gives an empty list. ConnectionInfo.getServerAddresses takes that
		// as the cue to use the URI's hosts.
		return hello.getList("hosts", String.class, List.of());
	}

	public String getMe() {
		return hello.getString("me");
	}
}
