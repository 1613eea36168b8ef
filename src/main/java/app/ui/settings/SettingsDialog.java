/*
 * Builds three groups on one dialog: match settings, a field-mode stack with one pane for each
 * FieldMode, and options. While the dialog is open, edits go to three FieldRuleList objects and
 * the mode field. The config changes only in okPressed, after the number fields parse, so Cancel
 * or a rejected OK leaves it unchanged. Many listeners are separate classes of the package that
 * reach back through the package-visible widget fields and the add and remove methods.
 */
package app.ui.settings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import app.compare.ComparisonConfig;
import app.compare.FieldMode;
import app.compare.FieldRule;
import app.compare.FieldRuleList;
import app.compare.MatchType;
import app.utils.document.Document2;

/**
 * The settings of a comparison: how documents are paired (on _id or on match fields), which
 * fields are compared (all, specific ones, or all but the ignored ones), and the batch size and
 * number and null rules. The three field-rule tables offer the paths of a sample document of the
 * source. OK writes the settings back into the config.
 */
public class SettingsDialog extends Dialog {

	private final ComparisonConfig config;
	private final Document2 sample;
	/**
	 * Built from the config's lists at construction; the tables edit these objects, and okPressed
	 * hands them back to the config.
	 */
	private final FieldRuleList matchFields;
	private final FieldRuleList comparisonFields;
	private final FieldRuleList ignoredFields;

	/** match fields, comparison fields and ignored fields */
	Table ruleTable;
	Table itemTable;
	Table fieldTable;
	TableViewer ruleViewer;
	private TableViewer itemViewer;
	private TableViewer fieldViewer;
	/** match on _id; the match-fields radio is its inverse */
	Button inverseToggle;
	/** field mode: all, specific, all except ignored */
	Button allFieldsRadio;
	Button specificFieldsRadio;
	Button ignoredFieldsRadio;
	/**
	 * Starts as the config's mode and follows the radios through switchPanes; okPressed saves it.
	 */
	private FieldMode mode;
	private StackLayout modeStack;
	private Composite modeContainer;
	/**
	 * Package-visible; okPressed reads the tolerance text from it.
	 */
	OptionsPanel optionsPanel;
	private Text batchText;
	private Button numbersEqualCheck;
	private Button floatCheck;
	private Button nullCheck;
	// named by listeners that no part of this dialog uses
	Button exclusiveToggle;
	Button exclusiveOption;
	Button stackToggle;
	Button viewToggle;
	Combo modeCombo;
	Text firstText;
	Text secondText;
	Text firstViewText;
	Text secondViewText;

	public SettingsDialog(Shell parent, ComparisonConfig config, Document2 sample) {
		super(parent);
		this.config = config;
		this.sample = sample;
		this.matchFields = new FieldRuleList(config.getMatchFields());
		this.comparisonFields = new FieldRuleList(config.getComparisonFields());
		this.ignoredFields = new FieldRuleList(config.getIgnoredFields());
		this.mode = config.getCompareMode();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Comparison settings: " + config.getSourceConfig() + " \u2192 " + config.getTargetConfig());
	}

	@Override
	protected boolean isResizable() {
		// Resizable, so the tables, which fill both ways, grow with the dialog.
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Group match = group(area, "Match documents on");
		// Radio buttons with the same parent are exclusive in SWT, so selecting one of these two
		// clears the other.
		inverseToggle = radio(match, "_id", config.isMatchOnId());
		Button fieldsToggle = radio(match, "These fields:", !config.isMatchOnId());
		ruleViewer = table(match, matchFields, new ElementContentProvider(this), new EscapedFieldLabelProvider(this), new ValueLabelProvider(this));
		ruleTable = ruleViewer.getTable();
		// A double-click with no row selected, such as on empty space, adds a match field.
		ruleTable.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
			if (ruleTable.getSelectionCount() == 0) {
				addItem();
			}
		}));
		menu(ruleTable, menu -> new ItemMenuListener(this, menu));
		Button addRule = button(match, "Add", new ApplyListener(this));
		Button removeRule = button(match, "Remove", new ApplyActionListener(this));
		fieldsToggle.addSelectionListener(new ToggleEnableListener(this, fieldsToggle, addRule, removeRule));
		inverseToggle.addSelectionListener(new InvertEnableListener(this, fieldsToggle, addRule));
		// SWT does not fire selection listeners for setSelection, so the initial enabled state has
		// to be set here from the config.
		ruleTable.setEnabled(!config.isMatchOnId());
		addRule.setEnabled(!config.isMatchOnId());
		removeRule.setEnabled(!config.isMatchOnId());

		Group compare = group(area, "Compare");
		// The labels come from FieldMode.toString, the same text that fromString reads.
		allFieldsRadio = radio(compare, FieldMode.ALL_FIELDS.toString(), mode == FieldMode.ALL_FIELDS);
		specificFieldsRadio = radio(compare, FieldMode.SPECIFIC_FIELDS.toString(), mode == FieldMode.SPECIFIC_FIELDS);
		ignoredFieldsRadio = radio(compare, FieldMode.IGNORED_FIELDS.toString(), mode == FieldMode.IGNORED_FIELDS);
		// Spans both grid columns; the StackLayout shows only its topControl pane.
		modeContainer = new Composite(compare, SWT.NONE);
		modeContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		modeStack = new StackLayout();
		modeContainer.setLayout(modeStack);
		Composite allPane = pane(modeContainer);
		new Label(allPane, SWT.NONE).setText("Every field of each document pair is compared.");

		Composite specificPane = pane(modeContainer);
		itemViewer = table(specificPane, comparisonFields, new ItemContentProvider(this), new FieldNameLabelProvider(this), new ModeLabelProvider(this));
		itemTable = itemViewer.getTable();
		itemTable.addMouseListener(new ItemDoubleClickListener(this));
		menu(itemTable, menu -> new ContextMenuListener(this, menu));
		button(specificPane, "Add", new RunSelectionListener(this));
		Button removeItem = button(specificPane, "Remove", SelectionListener.widgetSelectedAdapter(e -> removeComparisonFields()));
		// Starts disabled, as no row is selected yet.
		removeItem.setEnabled(false);
		itemTable.addSelectionListener(new SelectionEnableListener(this, removeItem));

		Composite ignoredPane = pane(modeContainer);
		fieldViewer = table(ignoredPane, ignoredFields, new ElementContentProvider(this), new EscapedNameLabelProvider(this), new ModeLabelProvider(this));
		fieldTable = fieldViewer.getTable();
		fieldTable.addMouseListener(new EditDoubleClickListener(this));
		menu(fieldTable, menu -> new AddRemoveMenuListener(this, menu));
		button(ignoredPane, "Add", SelectionListener.widgetSelectedAdapter(e -> addIgnoredField()));
		Button removeField = button(ignoredPane, "Remove", new ReloadSelectionListener(this));
		// Like the other Remove button, disabled until a row is selected.
		removeField.setEnabled(false);
		fieldTable.addSelectionListener(new SelectionStateListener(this, removeField));

		allFieldsRadio.addSelectionListener(new ModeSwitchListener(this, allPane, specificPane, ignoredPane));
		specificFieldsRadio.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// SWT sends a selection event to the radio being cleared as well as to the one chosen,
			// so the handler acts only when its own radio is selected.
			if (specificFieldsRadio.getSelection()) {
				switchPanes(specificPane, allPane, ignoredPane);
			}
		}));
		ignoredFieldsRadio.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (ignoredFieldsRadio.getSelection()) {
				switchPanes(ignoredPane, allPane, specificPane);
			}
		}));
		// Picks the starting pane from the config's mode, since no radio event has fired yet.
		modeStack.topControl = mode == FieldMode.SPECIFIC_FIELDS ? specificPane : mode == FieldMode.IGNORED_FIELDS ? ignoredPane : allPane;

		Group options = group(area, "Options");
		new Label(options, SWT.NONE).setText("Batch size:");
		batchText = new Text(options, SWT.BORDER);
		// Shows the stored size; okPressed parses whatever the text then holds.
		batchText.setText(String.valueOf(config.getBatchSize()));
		batchText.setLayoutData(new GridData(80, SWT.DEFAULT));
		numbersEqualCheck = check(options, "Numbers of different types are equal by value (1 = 1.0 = 1L)", config.isNumbersEqual());
		floatCheck = check(options, "Compare floating-point numbers with a tolerance", config.isCompareFloatsWithTolerance());
		optionsPanel = new OptionsPanel(options, config.getFloatComparisonTolerance());
		// Makes the tolerance field match the checkbox at start, before any checkbox event.
		optionsPanel.setCheckedState(floatCheck.getSelection());
		floatCheck.addSelectionListener(new CheckSelectionListener(this, floatCheck));
		nullCheck = check(options, "Treat null as missing", config.isTreatNullAsMissing());
		return area;
	}

	private static Group group(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		// Two columns, so radios, checks and tables that span two cells take a full row, while a
		// label and its text share one.
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return group;
	}

	private static Composite pane(Composite parent) {
		Composite pane = new Composite(parent, SWT.NONE);
		pane.setLayout(new GridLayout(2, false));
		return pane;
	}

	private static Button radio(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.setSelection(selected);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		return button;
	}

	private static Button check(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return button;
	}

	private static Button button(Composite parent, String text, SelectionListener listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(listener);
		return button;
	}

	private static void menu(Table table, java.util.function.Function<Menu, MenuListener> listener) {
		// The factory receives the menu before the listener is attached, so the listener can fill
		// that menu.
		Menu menu = new Menu(table);
		menu.addMenuListener(listener.apply(menu));
		table.setMenu(menu);
	}

	/**
	 * A table of field rules: an editable field-name combo with the sample's paths, and the match
	 * type.
	 */
	private TableViewer table(Composite parent, FieldRuleList rules, IStructuredContentProvider content, ColumnLabelProvider name, ColumnLabelProvider type) {
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// A height hint of 90 keeps the table from pushing the dialog tall; the table still fills
		// any extra space.
		data.heightHint = 90;
		viewer.getTable().setLayoutData(data);
		viewer.setContentProvider(content);
		// Each table gets its own name editor, with its options loaded from the sample document.
		FieldNameEditingSupport names = new FieldNameEditingSupport(viewer);
		names.loadOptions(sample);
		column(viewer, "Field", 260, name, names);
		column(viewer, "Match type", 140, type, new ModeEditingSupport(viewer));
		// Set last, after the content provider and the columns exist.
		viewer.setInput(rules);
		return viewer;
	}

	private static void column(TableViewer viewer, String title, int width, ColumnLabelProvider label, EditingSupport editing) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(label);
		column.setEditingSupport(editing);
	}

	private static void add(TableViewer viewer, FieldRuleList rules) {
		// A new rule has an empty name and the ABSOLUTE_PATH type; the name is then typed in the
		// editor.
		FieldRule rule = new FieldRule("", MatchType.ABSOLUTE_PATH);
		rules.addRule(rule);
		// The refresh must come first, or the new row does not exist yet for editElement to open
		// its name cell in column 0.
		viewer.refresh();
		viewer.editElement(rule, 0);
	}

	private static void remove(TableViewer viewer, FieldRuleList rules) {
		// Removes every selected rule, then refreshes once; with no selection nothing changes.
		for (Object rule : ((IStructuredSelection) viewer.getSelection()).toList()) {
			rules.removeRule(rule);
		}
		viewer.refresh();
	}

	/** Adds a match field. */
	void addItem() {
		add(ruleViewer, matchFields);
	}

	/** Removes the selected match fields. */
	void removeItem() {
		remove(ruleViewer, matchFields);
	}

	/** Adds a field to compare. */
	void addComparisonField() {
		add(itemViewer, comparisonFields);
	}

	/** Removes the selected fields to compare. */
	void removeComparisonFields() {
		remove(itemViewer, comparisonFields);
	}

	/** Adds an ignored field. */
	void addIgnoredField() {
		add(fieldViewer, ignoredFields);
	}

	/** Removes the selected ignored fields. */
	void removeIgnoredFields() {
		remove(fieldViewer, ignoredFields);
	}

	/**
	 * Shows the pane of the field mode just chosen.
	 */
	void switchPanes(Composite show, Composite hide, Composite other) {
		// The mode is read from the radios, not from the panes passed in, so it matches the
		// selected radio.
		mode = specificFieldsRadio.getSelection() ? FieldMode.SPECIFIC_FIELDS : ignoredFieldsRadio.getSelection() ? FieldMode.IGNORED_FIELDS : FieldMode.ALL_FIELDS;
		modeStack.topControl = show;
		// A StackLayout shows a new topControl only after the container is laid out again.
		modeContainer.layout(true, true);
	}

	@Override
	protected void okPressed() {
		int batchSize;
		double tolerance;
		try {
			// Both numbers are parsed together, so an unparsable tolerance blocks OK even when
			// tolerance comparison is off. Spaces are trimmed: " 500 " gives 500.
			batchSize = Integer.parseInt(batchText.getText().trim());
			tolerance = Double.parseDouble(optionsPanel.tolerance.getText().trim());
		} catch (NumberFormatException e) {
			MessageDialog.openError(getShell(), "Comparison settings", "The batch size and the tolerance must be numbers.");
			// Returning without super.okPressed keeps the dialog open and the config unchanged.
			return;
		}
		// Example: 0 or -5 parse but are rejected here; 1 is the smallest size accepted.
		if (batchSize < 1) {
			MessageDialog.openError(getShell(), "Comparison settings", "The batch size must be at least 1.");
			return;
		}
		config.setMatchOnId(inverseToggle.getSelection());
		// All three lists are stored whatever modes are chosen, so the rules of an unchosen mode
		// stay in the config.
		config.setMatchFields(matchFields);
		config.setCompareMode(mode);
		config.setComparisonFields(comparisonFields);
		config.setIgnoredFields(ignoredFields);
		config.setBatchSize(batchSize);
		config.setNumbersEqual(numbersEqualCheck.getSelection());
		config.setCompareFloatsWithTolerance(floatCheck.getSelection());
		config.setFloatComparisonTolerance(tolerance);
		config.setTreatNullAsMissing(nullCheck.getSelection());
		// Closes the dialog with the OK return code that CompareCollections.start checks.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces the default buttons so that OK reads Compare and is the default button.
		createButton(parent, IDialogConstants.OK_ID, "Compare", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * The float tolerance, usable while comparing with a tolerance is checked.
	 */
	static class OptionsPanel extends Composite {
		/**
		 * Package-visible: okPressed reads it directly.
		 */
		final Text tolerance;

		OptionsPanel(Composite parent, double value) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout(2, false));
			setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			new Label(this, SWT.NONE).setText("Tolerance:");
			tolerance = new Text(this, SWT.BORDER);
			tolerance.setText(String.valueOf(value));
			tolerance.setLayoutData(new GridData(120, SWT.DEFAULT));
		}

		void setCheckedState(boolean checked) {
			// Only the text is enabled or disabled; its value is kept.
			tolerance.setEnabled(checked);
		}
	}
}
