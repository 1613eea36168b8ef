/*
 * Holds one mutable boolean for an edit, false until setOverride is called; callers read it
 * through isOverride before storing a value.
 */
package app.capture.core;

/**
 * The context of one in-place edit. Override asks to store a value even when this program cannot
 * validate it (a regular expression that Java's engine rejects but the server accepts).
 */
public class CaptureFlags {

    private boolean override;

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }
}
