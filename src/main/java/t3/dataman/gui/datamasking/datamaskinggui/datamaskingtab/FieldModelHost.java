package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * This interface is implemented by classes which wrap or provide access to a MaskingTreeComposite
 */
public interface FieldModelHost {

    /**
     * Returns the Masking Tree Composite
     */
    MaskingTreeComposite getMaskingComposite();

}
