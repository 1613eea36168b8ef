package t3.dataman.mongodb.app;

/**
 * Registers the data masking rules as an activity that Collection History lists in the preferences.
 */
class MaskingRuleBinding {
}
