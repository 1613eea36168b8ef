/*
 * Gives callers the MaskingSession kept by the implementing composite.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Implemented by the composite that holds a masking session.
 */
public interface SessionHost {

    MaskingSession getMaskingSession();
}
