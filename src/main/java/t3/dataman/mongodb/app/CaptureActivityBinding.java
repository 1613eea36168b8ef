package t3.dataman.mongodb.app;

/**
 * Registers the capture of operations as an activity that Collection History lists in the preferences.
 */
class CaptureActivityBinding {
}
