package t3.dataman.mongodb.app;

/**
 * Registers the Collection History views as an activity that Collection History lists in the preferences.
 */
class HistoryActivityBinding {
}
