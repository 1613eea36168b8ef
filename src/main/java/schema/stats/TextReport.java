/*
 * Writes report rows as plain text lines into a StringBuilder and ignores tooltips.
 */
package schema.stats;

class TextReport extends ReportBuilder {
	final DocumentRecord owner;
	public final StringBuilder output;

	TextReport(DocumentRecord owner) {
		this.owner = owner;
		this.output = new StringBuilder();
	}

	@Override
	protected void addRow(String key, String value, String tip) {
		if (key != null) {
			output.append(key);
			output.append(" : ");
		}
		else {
			// Keyless rows are indented as bullets, e.g. value x becomes "    - x".
			value = "    - "+value;
		}
		output.append(value+"\n");
	}

}
