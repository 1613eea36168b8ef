/*
 * Receives the outcome of a document fetch. The string form of onError wraps the message in an
 * Exception and delegates to the Throwable form, and onProgress does nothing unless it is
 * overridden.
 */
package t3.utils.cursor;

import t3.utils.ProfileResult;

public interface FetchListener {

	void onComplete(ProfileResult result);

	void onCancelled(ProfileResult result);

	default void onError(ProfileResult profileResult, String errorMessage) {
		onError(profileResult, new Exception(errorMessage));
	}

	void onError(ProfileResult profileResult, Throwable ex);

	default void onProgress(String message, int objectsFetched) {
	}

}
