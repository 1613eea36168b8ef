package t3.utils.datasource;

import java.util.function.Consumer;

/**
 * A source of documents for export that hands out cursors and reports its total size, or -2 when
 * unknown.
 */
public interface ExportSource {

	/**
	 * optional listener for progress messages; ignored unless overridden
	 * @param listener a message listener
	 */
	default void setMessageListener(Consumer<String> listener){
	}

	/**
	 * Replaces any listener with one that discards every message.
	 */
	default void resetMessageListener(){
		setMessageListener((message)->{});
	}

	/** the total size of the source, or -2 if not known */
	long getTotalSize();

	/** close the underlying resources */
	void close() throws Exception;

	String getDisplayString();

	DocumentCursor createCursor();

}
