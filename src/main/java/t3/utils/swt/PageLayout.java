package t3.utils.swt;

/**
 * The layout of a settings page; the MongoDB tools page keeps a field of it and uses the
 * container's own GridLayout.
 */
public class PageLayout {
}
