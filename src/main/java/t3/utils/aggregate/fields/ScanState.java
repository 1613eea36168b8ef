/*
 * States for scanning text: code, single-line and multi-line comments, single- and double-quoted
 * string literals, either terminated or unterminated, and an Unknown state.
 */
package t3.utils.aggregate.fields;

public enum ScanState {
	Unknown,
	Code,
	SingleLineComment,
	MultiLineComment,
	TerminatedSingleQuoteStringLiteral,
	UnterminatedSingleQuoteStringLiteral,
	TerminatedDoubleQuoteStringLiteral,
	UnterminatedDoubleQuoteStringLiteral;
}
