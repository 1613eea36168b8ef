/*
 * Compares two BSON values or documents field by field. isEqual takes the union of both key sets
 * and sends each shared key to valuesEqual. valuesEqual recurses into maps and lists, compares
 * byte arrays by content and passes numbers to numbersEqual. Every rule is controlled by
 * ComparisonConfig.
 */
package app.utils.bson.diff;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.types.Decimal128;

import app.compare.ComparisonConfig;

/**
 * Equality of documents and values under the number and null rules of a comparison: numbers of
 * different types are equal by value when the config says so, floating-point values within the
 * tolerance when it is switched on, and a null field equals a missing one when nulls count as
 * missing. The order of the fields is not compared.
 */
public final class DocumentComparator {

	private DocumentComparator() {
	}

	public static boolean isEqual(Map a, Map b, ComparisonConfig config) {
		Set keys = new LinkedHashSet(a.keySet());
		keys.addAll(b.keySet());
		// Keys come from both maps, so a field present on only one side is seen whichever side has
		// it.
		for (Object key : keys) {
			if (a.containsKey(key) && b.containsKey(key)) {
				if (!valuesEqual(a.get(key), b.get(key), config)) {
					return false;
				}
			} else if (!config.isTreatNullAsMissing() || (a.containsKey(key) ? a.get(key) : b.get(key)) != null) {
				return false;
			}
		}
		return true;
	}

	public static boolean valuesEqual(Object a, Object b, ComparisonConfig config) {
		if (a instanceof Map && b instanceof Map) {
			return isEqual((Map) a, (Map) b, config);
		}
		if (a instanceof List && b instanceof List) {
			List la = (List) a;
			List lb = (List) b;
			// Lists compare by position, so [1,2] and [2,1] differ.
			if (la.size() != lb.size()) {
				return false;
			}
			for (int i = 0; i < la.size(); i++) {
				if (!valuesEqual(la.get(i), lb.get(i), config)) {
					return false;
				}
			}
			return true;
		}
		if (a instanceof Number && b instanceof Number) {
			return numbersEqual((Number) a, (Number) b, config);
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		return Objects.equals(a, b);
	}

	private static boolean numbersEqual(Number a, Number b, ComparisonConfig config) {
		// With mixed number types switched off, Integer 1 and Double 1.0 differ before any value
		// or tolerance check.
		if (!config.isNumbersEqual() && a.getClass() != b.getClass()) {
			return false;
		}
		// The tolerance applies when either side is floating: Integer 1 and Double 1.0000001 with
		// tolerance 0.000001 differ by 0.0000001 and are equal.
		boolean floating = isFloating(a) || isFloating(b);
		if (floating && config.isCompareFloatsWithTolerance()) {
			return Math.abs(a.doubleValue() - b.doubleValue()) <= config.getFloatComparisonTolerance();
		}
		if (a.getClass() == b.getClass()) {
			return a.equals(b);
		}
		// Infinity and NaN have no BigDecimal form, so they fall back to comparing doubles.
		if (!isFinite(a) || !isFinite(b)) {
			return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
		}
		// compareTo ignores scale, so Long 3 equals Decimal128 3.00; new BigDecimal(0.1) keeps the
		// exact binary value, so Double 0.1 and Decimal128 0.1 differ unless the tolerance is on.
		return toBigDecimal(a).compareTo(toBigDecimal(b)) == 0;
	}

	private static boolean isFloating(Number n) {
		return n instanceof Double || n instanceof Float;
	}

	private static boolean isFinite(Number n) {
		// Integer types are always finite.
		return n instanceof Decimal128 ? ((Decimal128) n).isFinite() : !isFloating(n) || Double.isFinite(n.doubleValue());
	}

	private static BigDecimal toBigDecimal(Number n) {
		if (n instanceof Decimal128) {
			return ((Decimal128) n).bigDecimalValue();
		}
		if (isFloating(n)) {
			return new BigDecimal(n.doubleValue());
		}
		return BigDecimal.valueOf(n.longValue());
	}
}
