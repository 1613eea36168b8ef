/*
 * Reads and changes a database's profiling level through the server's profile command, works out
 * which profiler privileges the connected user holds, and starts background fetches of profiler
 * documents into a documents viewer. Known command failures are mapped to profiler error codes for
 * unsupported servers or missing permissions. Unrecognized command failures end in a generic
 * status error. Each fetch method creates a query handle, submits its task to the shared query
 * executor, and registers it for tracking. Results come back through a QueryCallback, which
 * applies them only if that handle is still the viewer's current query.
 */
package t3.dataman.gui.profiler;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.profiler.model.PermissionFlags;
import t3.dataman.gui.profiler.model.ProfilingStatusParser;
import t3.dataman.gui.profiler.status.ProfilerErrorCode;
import t3.dataman.gui.profiler.status.ProfilerException;
import t3.dataman.gui.profiler.status.ProfilerSession;
import t3.utils.access.ActionMatcher;
import t3.utils.access.PrivilegeGrant;
import t3.utils.access.Role;
import t3.utils.concurrent.QueryExecutors;
import t3.utils.concurrent.TaskRegistry;
import t3.utils.connman.ConnectionInfo;
import t3.utils.query.model.Namespace;
import app.utils.docsview.DocumentsViewer;
import app.utils.docsview.QueryHandle;
import app.utils.docsview.QueryTracker;
import t3.utils.cursor.FetchListener;
import t3.utils.cursor.OffsetFetchTask;
import t3.utils.cursor.RangedFetchTask;

public class ProfilerStatusService {

	/**
	 * Validates the arguments, then sends profile with -1, which reads the current level without
	 * changing it, and parses the reply into a session.
	 */
	public ProfilerSession getProfilingStatus(ConnectionInfo connection, String databaseName) {
		if (null == connection) {
			throw new IllegalArgumentException("Connection cannot be null or blank");
		}

		if (StringUtils.isBlank(databaseName)) {
			throw new IllegalArgumentException("Database name cannot be null or blank");
		}

		MongoDatabase database = connection.getMongoDatabase(databaseName);

		try {
			Document response = database.runCommand((Bson) BasicDBObjectBuilder.start().add("profile", -1).get());
			// A null reply falls through to the generic error below.
			if (response != null) {
				return ProfilingStatusParser.parse(response);
			}
		} catch (MongoCommandException e) {
			// map known server errors to profiler error codes
			if (e.getErrorCode() == 8000 && (e.getErrorMessage().contains("CMD_NOT_ALLOWED") || e.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
				// Code 8000 counts as unsupported only with the not-allowed marker; an 8000
				// without it is treated as a permission problem further down.
				throw new ProfilerException(ProfilerErrorCode.UNSUPPORTED);
			} else if (e.getErrorCode() == 115 && e.getErrorCodeName().contains("CommandNotSupported")) {
				throw new ProfilerException(ProfilerErrorCode.UNSUPPORTED);
			} else if (e.getErrorCode() == 303 && (e.getMessage().contains("Profile") || e.getMessage().contains("slow query logger"))) {
				// Code 303 means unsupported only when the message mentions the profiler or the
				// slow query logger.
				throw new ProfilerException(ProfilerErrorCode.UNSUPPORTED);
			} else if (e.getErrorCode() == 13 || e.getErrorCode() == 8000) {
				// Checked after the unsupported cases, so 13, the server's Unauthorized code, and
				// any unmarked 8000 both end here.
				throw new ProfilerException(ProfilerErrorCode.NO_PERMISSION);
			}
		}

		// Reached on a null reply or on a command error matching none of the cases above; other
		// exception types are not caught and reach the caller.
		throw new ProfilerException(ProfilerErrorCode.UNABLE_TO_GET_PROFILING_STATUS);
	}

	/**
	 * Sends profile with level 1 or 0 together with the given filter. It then reads the status
	 * again with getProfilingStatus, so the returned session reflects what the server reports
	 * rather than what was requested.
	 */
	public ProfilerSession setProfilingLevel(ConnectionInfo connection, String databaseName, Document filter, boolean enable) throws ProfilerException {

		if (null == connection) {
			throw new IllegalArgumentException("Connection cannot be null or blank");
		}

		if (StringUtils.isBlank(databaseName)) {
			throw new IllegalArgumentException("Database name cannot be null or blank");
		}

		MongoDatabase database = connection.getMongoDatabase(databaseName);

		try {
			Document response = database.runCommand((Bson) BasicDBObjectBuilder.start().add("profile", enable ? 1 : 0).add("filter", filter).get());
			if (response != null) {
				return getProfilingStatus(connection, databaseName);
			}
		} catch (MongoCommandException e) {
			// map known server errors to profiler error codes
			if (e.getErrorCode() == 8000 && (e.getErrorMessage().contains("CMD_NOT_ALLOWED") || e.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
				throw new ProfilerException(ProfilerErrorCode.UNSUPPORTED);
			} else if (e.getErrorCode() == 115 && e.getErrorCodeName().contains("CommandNotSupported")) {
				throw new ProfilerException(ProfilerErrorCode.UNSUPPORTED);
			} else if (e.getErrorCode() == 303 && (e.getMessage().contains("Profile") || e.getMessage().contains("slow query logger"))) {
				throw new ProfilerException(ProfilerErrorCode.UNSUPPORTED);
			} else if (e.getErrorCode() == 13 || e.getErrorCode() == 8000) {
				throw new ProfilerException(ProfilerErrorCode.NO_PERMISSION);
			}
		} catch (Exception ex) {
			// Any other failure is wrapped here, including a ProfilerException from the status
			// read. ProfilerExceptions thrown in the command-error branch are not caught by this
			// clause.
			throw new IllegalArgumentException(ex);
		}

		// Reached on a null reply or an unmapped command error.
		throw new ProfilerException(ProfilerErrorCode.UNABLE_TO_SET_PROFILING_STATUS);
	}

	/**
	 * Builds a set of PermissionFlags bits from the privilege grants of the user's included roles.
	 * A connection without a user gets ANY_ACTION at once and checks no grants. NO_PRIVILEGES is
	 * added only when no other flag was set.
	 */
	public byte getRequiredPrivileges(ConnectionInfo connection, String database) {
		byte flags = 0;
		List<PrivilegeGrant> grants = new ArrayList<PrivilegeGrant>();
		if (null != connection.getUser()) {
			for (Role role : (List<Role>) connection.getUser().getIncludedRoles()) {
				grants.addAll(role.getGrants());
			}
		} else {
			flags |= PermissionFlags.ANY_ACTION;
		}
		for (PrivilegeGrant pg : grants) {
			final String db = pg.getPrivilege().getDb();
			boolean profileCollection = "system.profile".equals(pg.getPrivilege().getCollection());

			// A grant whose database is empty applies to any database, so it matches just like an
			// exact name.
			boolean matchingDb = database.equals(db) || "".equals(db);
			// READ_PROFILE needs the find action on system.profile in a matching database.
			if (pg.getItems().contains(new ActionMatcher("find")) && profileCollection && matchingDb) {
				flags |= PermissionFlags.READ_PROFILE;
			}
			// ENABLE_PROFILER needs only the action and a matching database, whatever collection
			// the grant names.
			if (pg.getItems().contains(new ActionMatcher("enableProfiler")) && matchingDb) {
				flags |= PermissionFlags.ENABLE_PROFILER;
			}
			// ANY_ACTION applies when anyAction is granted on system.profile or on an empty
			// collection name in a matching database.
			if (matchingDb && (profileCollection || "".equals(pg.getPrivilege().getCollection())) && pg.getItems().contains(new ActionMatcher("anyAction"))) {
				flags |= PermissionFlags.ANY_ACTION;
			}

		}
		if (flags == 0) {
			flags |= PermissionFlags.NO_PRIVILEGES;
		}

		return flags;
	}

	/**
	 * Returns the styled OFF message when there is no session or profiling is off, and null
	 * otherwise, so callers must treat null as no message.
	 */
	public StyledString getStatusMessage(ProfilerSession session) {
		if (null == session || !session.isEnabled()) {
			return ProfilerErrorCode.OFF.getStyledFullMessage();
		}

		return null;
	}

	public void startFetch(ConnectionInfo connection, Namespace what, int offset, int limit, DocumentsViewer docsView) {
		// Offsets below 1 are raised to 1 before they reach the task, so 0 and 1 behave the same.
		int skip = Math.max(offset, 1);
		long limiting = limit;
		QueryHandle queryHandle = new QueryHandle(what);
		FetchListener resultsCallback = createCallback(docsView, queryHandle);
		OffsetFetchTask fetchTask = new OffsetFetchTask(connection, what, 0, (int) limiting, skip, resultsCallback);
		// The viewer learns the handle before the task is submitted, so any callback from the task
		// comes after startQuery.
		docsView.startQuery(queryHandle);
		Future future = QueryExecutors.executor.submit(fetchTask);
		TaskRegistry.register(queryHandle, future, fetchTask);
		QueryTracker.track(docsView, fetchTask, future, queryHandle);
	}

	/**
	 * Fetches a further page with a RangedFetchTask and returns its handle, or null without a
	 * namespace. Unlike startFetch, it does not call startQuery on the viewer.
	 */
	public QueryHandle fetchNextPage(ConnectionInfo connection, Namespace namespace, int skip, int bottomPageBoundry, int pageSize, DocumentsViewer docsView) {
		if (namespace == null) {
			return null;
		}
		Logger.debug(String.format("retrieving next page (%d , %d)", skip, pageSize));
		QueryHandle queryHandle = new QueryHandle(namespace);
		FetchListener callback = createCallback(docsView, queryHandle);
		RangedFetchTask fetchTask = new RangedFetchTask(connection, namespace, skip, bottomPageBoundry, pageSize, callback);
		Future future = QueryExecutors.executor.submit(fetchTask);
		TaskRegistry.register(queryHandle, future, fetchTask);
		QueryTracker.track(docsView, fetchTask, future, queryHandle);
		return queryHandle;
	}

	/**
	 * Each fetch gets its own callback bound to its own handle, which lets results of a superseded
	 * fetch be dropped.
	 */
	private FetchListener createCallback(DocumentsViewer docsView, QueryHandle queryHandle) {
		return new QueryCallback(this, docsView, queryHandle);
	}
}
