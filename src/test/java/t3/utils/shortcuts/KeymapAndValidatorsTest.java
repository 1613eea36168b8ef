/*
 * Tests three input helpers: KeyMap reading keymap preferences over the default bindings,
 * MenuBuilder sending key events to the entry whose key matches while its condition holds, and
 * numeric verify listeners on SWT Text fields that refuse input making an invalid number.
 */
package t3.utils.shortcuts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.utils.validation2.NonNegativeIntValidator;
import t3.utils.validation2.PositiveIntValidator;
import t3.utils.validation2.RangeValidator;

class KeymapAndValidatorsTest {

	@Test
	void preferencesReplaceOrRemoveTheDefaultKeysAndCategoriesTakeTheirChildren() {
		// Preferences are looked up as "keymap." plus the action name. A value replaces the
		// defaults, unparseable parts such as "nonsense+" are dropped, and an empty value removes
		// every binding. Actions with no preference keep their defaults.
		KeyMap keys = new KeyMap(Map.of("keymap.GENERAL_REMOVE_ITEM", "M1+D, nonsense+", "keymap.GENERAL_UNDO", "")::get);
		assertEquals(List.of(SWT.MOD1 | 'D'), keys.getAccelerators(ShortcutAction.GENERAL_REMOVE_ITEM));
		assertNull(keys.getFirstKeyCombination(ShortcutAction.GENERAL_UNDO));
		// With no binding left, the first accelerator is 0 and the first key combination is null.
		assertEquals(0, keys.getFirstAccelerator(ShortcutAction.GENERAL_UNDO));
		assertEquals(2, keys.getKeyCombinations(ShortcutAction.GENERAL_REDO).size());
		assertEquals(List.of(SWT.MOD1 | ','), keys.getAccelerators(ShortcutAction.MAIN_MENU_EDIT_PREFERENCES));
		assertTrue(ShortcutAction.actionsInCategory(ActionCategory.MAIN_MENU_FILE).contains(ShortcutAction.MAIN_MENU_QUERY_LOAD_QUERY));
	}

	@Test
	void builderRunsTheEntryOfThePressedKeyOnlyWhileItsConditionHolds() {
		Shell shell = new Shell(Display.getDefault());
		try {
			boolean[] enabled = {false};
			List<String> ran = new ArrayList<>();
			// The state supplier is read on each handle call, so flipping enabled[0] between calls
			// changes the outcome.
			MenuBuilder<boolean[]> menu = new MenuBuilder<boolean[]>().withState(() -> enabled);
			menu.key(SWT.MOD1, 'v').action(() -> ran.add("paste"));
			menu.shortcut(ShortcutAction.GENERAL_REMOVE_ITEM).enabledWhen(state -> state[0]).action(() -> ran.add("remove"));
			// DEL is ignored while remove is disabled and runs "remove" once enabled; MOD1+v runs
			// paste; plain v matches nothing, so ran ends as remove, paste.
			menu.handle(key(shell, SWT.DEL, 0));
			enabled[0] = true;
			menu.handle(key(shell, SWT.DEL, 0));
			menu.handle(key(shell, 'v', SWT.MOD1));
			menu.handle(key(shell, 'v', 0));
			assertEquals(List.of("remove", "paste"), ran);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * stateMask carries the modifier bits that MenuBuilder compares together with the key code.
	 */
	private static KeyEvent key(Shell shell, int keyCode, int modifiers) {
		Event event = new Event();
		event.widget = shell;
		event.keyCode = keyCode;
		event.stateMask = modifiers;
		return new KeyEvent(event);
	}

	/** Types at the end of the field. */
	private static void type(Text field, String keys) {
		// Moves the caret to the end so insert appends, which fires the verify listeners as typing
		// would.
		field.setSelection(field.getCharCount());
		field.insert(keys);
	}

	@Test
	void numericFieldsRefuseKeystrokesThatMakeAWrongNumber() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Text range = new Text(shell, SWT.SINGLE);
			range.addVerifyListener(new RangeValidator(0, 10));
			range.setText("5");
			// Appending gives "50", above 10, so the keystroke is refused and "5" stays; "-1"
			// below 0 is also refused on the empty field.
			type(range, "0");
			assertEquals("5", range.getText());
			range.setText("");
			type(range, "-1");
			assertEquals("", range.getText());

			Text positive = new Text(shell, SWT.SINGLE);
			positive.addVerifyListener(new PositiveIntValidator());
			// "0" is refused, "7x" is refused as a whole because it is not an integer, and "12" is
			// accepted.
			type(positive, "0");
			type(positive, "7x");
			type(positive, "12");
			assertEquals("12", positive.getText());

			Text nonNegative = new Text(shell, SWT.SINGLE);
			nonNegative.addVerifyListener(new NonNegativeIntValidator());
			// "0" is accepted, but appending "-" would give "0-", so it is refused.
			type(nonNegative, "0");
			type(nonNegative, "-");
			assertEquals("0", nonNegative.getText());
		} finally {
			shell.dispose();
		}
	}
}
