package t3.utils.export.f;

/**
 * A view of the data-masking tab that shows drag-and-drop hints (HintsBuilder) in its database and
 * collection fields.
 */
public interface MaskingTabView {
}
