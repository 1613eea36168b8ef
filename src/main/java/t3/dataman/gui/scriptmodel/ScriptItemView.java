/*
 * Read-only view of a script list row, queried by the column label providers for text, tooltip and
 * styled text.
 */
package t3.dataman.gui.scriptmodel;

import org.eclipse.jface.viewers.StyledString;

public interface ScriptItemView {
	String getDescription();

	String getTargetText();

	String getToolTip();

	StyledString getStyledText();
}
