package t3.utils.export.output;

/**
 * Statistics of the writes of a collection exporter.
 */
public class MaskableFieldPlaceholder {
}
