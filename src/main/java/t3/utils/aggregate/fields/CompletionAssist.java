/*
 * Wires JFace content-proposal popups to two kinds of text control. On Ctrl+Space, install passes
 * the text left of the caret to a proposal function. For a shell editor, shellCompletions either
 * finds an open find filter and asks a FieldGroup bound to that collection for field names, or
 * falls back to the TypeScript provider; a query field always goes through a FieldGroup for its
 * operator. Each proposal carries only the part of its insert text not yet typed, and the insert
 * style places it at the caret.
 */
package t3.utils.aggregate.fields;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionInfo;

/**
 * Ctrl+Space completions: in a shell script, the TypeScript language service's entries, and after
 * db.&lt;collection&gt;.find({ the sampled field names of that collection; in a query field
 * (filter, projection, sort) of a collection, its field names and the operators of that kind of
 * query. Choosing an entry inserts the rest of its text at the caret.
 */
public final class CompletionAssist {

	/**
	 * Captures the collection name and the partial key when the caret sits at a key position in a
	 * find filter; the optional group skips earlier pairs up to the last comma, and any nested
	 * brace stops the match. For example, "db.orders.find({ status: 1, cu" gives orders and cu.
	 */
	private static final Pattern FIND_KEY = Pattern.compile("db\\.(\\w+)\\.find\\(\\s*\\{(?:[^{}]*,)?\\s*([\\w.$]*)$");
	/**
	 * The trailing identifier characters before the caret, possibly none: "db.getCol" gives
	 * "getCol".
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[\\w$]*$");
	/**
	 * Like IDENTIFIER but also takes dots, so a path such as "address.ci" stays whole for
	 * FieldGroup to split at its last dot.
	 */
	private static final Pattern PATH = Pattern.compile("[\\w.$]*$");

	private CompletionAssist() {
	}

	/**
	 * A script editor whose "db" is the given database of the given connection (either may be
	 * null: then no field names are offered); a scope samples each collection once.
	 */
	public static ContentProposalAdapter installShell(StyledText text, Supplier<ConnectionInfo> connection, Supplier<String> database) {
		// One TypeScript provider for each editor, released when the control is disposed.
		TypeScriptCompletionProvider typescript = new TypeScriptCompletionProvider();
		// Scopes are cached per connection and database pair for the editor's life, so switching
		// databases and back does not sample again; the key compares by List equality, that is, by
		// the elements' equals.
		Map<List<Object>, DefaultDatabaseScope> scopes = new HashMap<>();
		text.addDisposeListener(e -> typescript.dispose());
		return install(text, new StyledTextContentAdapter(), before -> {
			ConnectionInfo conn = connection.get();
			String db = database.get();
			// Read again on every request, so a change of connection or database takes effect at
			// the next Ctrl+Space; if either is null no scope is built and the find-filter case is
			// skipped.
			DefaultDatabaseScope scope = conn == null || db == null ? null : scopes.computeIfAbsent(List.of(conn, db), k -> new DefaultDatabaseScope(conn, db));
			return shellCompletions(typescript, scope, before);
		});
	}

	/**
	 * A filter, projection or sort field of a collection.
	 */
	public static ContentProposalAdapter installQueryField(Text text, ConnectionInfo connection, String database, String collection, QueryOperator operator) {
		OperatorCompletionFilter filter = OperatorCompletionFilter.forOperator(operator);
		// The source is bound to the collection itself, so the group needs no reference.
		filter.setFieldSource(new DatabaseScope(connection, database, collection));
		// Only the trailing path is matched, so text before it, such as "{ " or an earlier key,
		// has no effect.
		return install(text, new TextContentAdapter(), before -> fieldCompletions(filter, token(PATH, before)));
	}

	static List<IContentProposal> shellCompletions(TypeScriptCompletionProvider typescript, DefaultDatabaseScope scope, String before) {
		Matcher find = FIND_KEY.matcher(before);
		// Without a scope the find pattern is ignored even when it matches, and TypeScript entries
		// are offered instead.
		if (find.find() && scope != null) {
			FieldGroup fields = new FieldGroup();
			fields.setFieldSource(scope);
			// Builds the chain of the collection under db; FieldGroup passes its qualified name to
			// the source to pick that collection's sampled fields.
			fields.setReference(new Reference(find.group(1), ReferenceKind.Identifier, null, new Reference("db", ReferenceKind.Identifier, null, null)));
			return fieldCompletions(fields, find.group(2));
		}
		String prefix = token(IDENTIFIER, before);
		List<IContentProposal> proposals = new ArrayList<>();
		try {
			// The list is cast to CompletionEntry items; the completed future hands the provider
			// the prefix already worked out here.
			for (CompletionEntry entry : (List<CompletionEntry>) typescript.getCompletions(before, before.length(), CompletableFuture.completedFuture(prefix))) {
				if (entry.getName().startsWith(prefix)) {
					String label = entry.getSignature().isEmpty() ? entry.getName() : entry.getSignature();
					// Only the untyped tail is inserted: with prefix "getCol" and insert text
					// "getCollection" the proposal adds "lection"; the label prefers the signature
					// when there is one.
					proposals.add(new ContentProposal(entry.getInsertText().substring(prefix.length()), label, describe(entry.getDocumentation())));
				}
			}
		} catch (Exception e) {
			// Any exception from the provider or from one entry ends the loop; the proposals
			// gathered so far are still returned.
			Logger.warn(e, "No shell completions");
		}
		return proposals;
	}

	/**
	 * The signature and documentation that an entry carries as JSON, as lines of text.
	 */
	private static String describe(String documentation) {
		if (documentation == null) {
			return null;
		}
		// Expects a JSON object with a string "signature" and an optional string "documentation";
		// a malformed string throws here and ends up in the caller's catch.
		JsonObject json = JsonParser.parseString(documentation).getAsJsonObject();
		// For {"signature":"f(): void","documentation":"Runs f."} this gives the signature, a
		// blank line, then "Runs f.".
		return json.get("signature").getAsString() + (json.has("documentation") ? "\n\n" + json.get("documentation").getAsString() : "");
	}

	static List<IContentProposal> fieldCompletions(FieldGroup group, String typed) {
		// Only the part after the last dot counts as typed, because that is what the entry names
		// complete: for "address.ci" the prefix is "ci".
		String prefix = typed.substring(typed.lastIndexOf('.') + 1);
		List<IContentProposal> proposals = new ArrayList<>();
		for (CompletionEntry entry : group.getFilteredCompletions(typed, typed.length()).getEntries()) {
			// FieldGroup matches ignoring case, so the typed text keeps its case: typing "ci" for
			// a field "City" inserts "ty"; Math.min keeps substring in range when an insert text
			// is shorter than the prefix.
			proposals.add(new ContentProposal(entry.getInsertText().substring(Math.min(prefix.length(), entry.getInsertText().length())), entry.getName(), entry.getType()));
		}
		return proposals;
	}

	private static String token(Pattern pattern, String before) {
		Matcher m = pattern.matcher(before);
		return m.find() ? m.group() : "";
	}

	private static ContentProposalAdapter install(Control control, IControlContentAdapter adapter, Function<String, List<IContentProposal>> proposals) {
		// Called at every popup request, so proposals reflect the text as it stands at Ctrl+Space;
		// with no auto-activation characters, only the key stroke opens the popup.
		ContentProposalAdapter assist = new ContentProposalAdapter(control, adapter,
			(contents, position) -> proposals.apply(contents.substring(0, position)).toArray(new IContentProposal[0]),
			KeyStroke.getInstance(org.eclipse.swt.SWT.CTRL, ' '), null);
		// Insert mode adds the proposal's content at the caret instead of replacing the control's
		// text, which is why proposals hold only the untyped remainder.
		assist.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
		return assist;
	}

	/**
	 * Reads and edits a StyledText for the proposal adapter.
	 */
	private static class StyledTextContentAdapter implements IControlContentAdapter {
		@Override
		public String getControlContents(Control control) {
			return ((StyledText) control).getText();
		}

		@Override
		public void setControlContents(Control control, String contents, int cursorPosition) {
			((StyledText) control).setText(contents);
			((StyledText) control).setCaretOffset(cursorPosition);
		}

		@Override
		public void insertControlContents(Control control, String contents, int cursorPosition) {
			StyledText text = (StyledText) control;
			int offset = text.getCaretOffset();
			text.insert(contents);
			// cursorPosition is relative to the inserted text; the clamp keeps the caret within
			// it, so a value past its end puts the caret just after the insertion.
			text.setCaretOffset(offset + Math.min(cursorPosition, contents.length()));
		}

		@Override
		public int getCursorPosition(Control control) {
			return ((StyledText) control).getCaretOffset();
		}

		@Override
		public Rectangle getInsertionBounds(Control control) {
			StyledText text = (StyledText) control;
			Point caret = text.getLocationAtOffset(text.getCaretOffset());
			// A one-pixel-wide box at the caret, one line tall, tells the adapter where to place
			// the popup.
			return new Rectangle(caret.x, caret.y, 1, text.getLineHeight());
		}

		@Override
		public void setCursorPosition(Control control, int index) {
			((StyledText) control).setCaretOffset(index);
		}
	}
}
