/*
 * Three outcomes of a validation: a finished count, a cancel or an error.
 */
package t3.utils.doctransfer;

/**
 * Outcome of a JSON validation.
 */
public interface ValidationCallback {

    void onFinish(DocumentTreeController result);

    void onCancel();

    void onError(Throwable error);
}
