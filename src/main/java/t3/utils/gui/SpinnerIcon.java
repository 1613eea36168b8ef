/*
 * Each constant carries the square side length, which ProgressSpinner reads for its size.
 */
package t3.utils.gui;

/**
 * Sizes of the progress spinner, in pixels before DPI scaling.
 */
public enum SpinnerIcon {
    Spinner16x16(16);

    final int size;

    SpinnerIcon(int size) {
        this.size = size;
    }
}
