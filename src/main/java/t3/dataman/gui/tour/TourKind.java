/*
 * Identifies a tour; each LicenseAction subclass returns one from kind().
 */
package t3.dataman.gui.tour;

public enum TourKind {
  COLLECTION, INTELLISHELL, SQL, AGGREGATION
}
