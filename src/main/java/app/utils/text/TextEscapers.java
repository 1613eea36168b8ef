/*
 * Guava escapers for widget text; for example, "Save & Close" becomes "Save && Close", which SWT
 * shows with a single ampersand.
 */
package app.utils.text;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

/**
 * Escapers for text shown in widgets.
 */
public final class TextEscapers {

	/**
	 * Doubles '&amp;', which SWT labels, buttons and menu items otherwise take as a mnemonic.
	 */
	public static final Escaper LABEL_ESCAPER = Escapers.builder().addEscape('&', "&&").build();

	private TextEscapers() {
	}
}
