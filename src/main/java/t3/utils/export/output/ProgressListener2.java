/*
 * Receives counts of written and skipped documents during an export.
 */
package t3.utils.export.output;

public interface ProgressListener2 {

	void written(int count);

	void skipped(int rows);

	default void skipOne() {
		skipped(1);
	}
}
