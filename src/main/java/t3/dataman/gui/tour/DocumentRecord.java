/*
 * Where the card goes against the outline; NONE collapses the overlay.
 */
package t3.dataman.gui.tour;

public enum DocumentRecord {
  NONE, TOP, TOP_RIGHT, BOTTOM, BOTTOM_RIGHT
}
