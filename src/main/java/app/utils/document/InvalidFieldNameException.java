/*
 * Collects a violation message for each rejected field name, keyed by that name, and exposes them
 * together with a fixed exception message.
 */
package app.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thrown when field names are invalid for MongoDB (containing '.' or '$', bad array indices or collisions).
 */

public class InvalidFieldNameException extends RuntimeException {


	protected final Map violations = new LinkedHashMap();

	public InvalidFieldNameException(Collection offendingDollarNames,
			Collection offendingDotNames,
			Collection badIndexNames,
			Collection duplicateNames) {
		super("invalid field names for MongoDB" );

		// Collisions go in first. A name found in several collections keeps its first insertion
		// position but the message from the last put. Example: a name that is both duplicated and
		// contains '.' reports the '.' message.
		duplicateNames.forEach( n->  violations.put(n,  "field name collision : " + n) );
		offendingDollarNames.forEach( n -> violations.put(n, "field names cannot contain '$' : " + n)  );
		offendingDotNames.forEach( (n) -> violations.put(n, "field names cannot contain '.' : " +n) );
		badIndexNames.forEach( (n) -> violations.put(n, "invalid array index in dot notation : " +n) );
	}

	public Map getViolations() {
		// Callers get a read-only view of the violations.
		return Collections.unmodifiableMap(violations);
	}

	@Override
	public String toString() {
		return String.format( "%s\n\n%s", getMessage(), violations.toString() );
	}

}
