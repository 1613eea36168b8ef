/*
 * Builds the TypeStats node for a field's value type and equips it with fresh statistics builders.
 * A static table maps each FieldType to a list of suppliers. create or createNonNumeric picks the
 * node class from the type, then attach calls every supplier for that type, so each node gets its
 * own builder instances. Each builder pairs a numeric id with an extractor lambda that turns a raw
 * value into what it tracks, such as a length, subtype, date or referenced namespace. Builders
 * also carry display titles and descriptions with %s placeholders.
 */
package stats.histogram;

import com.google.common.collect.Lists;
import com.mongodb.DBRef;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.bson.BsonBinarySubType;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.stats.histogram.builders.BinarySubtypeBuilder;
import t3.stats.histogram.builders.BooleanBuilder;
import t3.stats.histogram.builders.DateBuilder;
import t3.stats.histogram.builders.HistogramBuilder;
import t3.stats.histogram.builders.LengthHistogramBuilder;
import t3.stats.histogram.builders.LicenseCard;
import t3.stats.histogram.builders.StatsBuilder;
import app.utils.document.FieldType;
import t3.utils.uuid.LegacyUuidFormatter;
import t3.utils.uuid.UuidFormatter;

public class NodeFactory {

    /**
     * Maps FieldType to a List of Supplier<StatsBuilder>. OBJECT is mapped to null, and a type
     * with no entry behaves the same way: attach adds no builders for it.
     */
    private static final Map factoriesByType = new HashMap<>();

    /**
     * Passed as the first constructor argument of each builder; DATE_VALUE is shared by the
     * timestamp, date and ObjectId builders.
     */
    private static final int ARRAY_TOP_VALUES = 0;
    private static final int BOOLEAN_VALUE = 1;
    private static final int BINARY_TYPE = 2;
    private static final int BINARY_LENGTH = 3;
    private static final int DATE_VALUE = 4;
    private static final int DB_REFERENCE = 5;
    private static final int COLLECTION_REFERENCE = 6;
    private static final int CODE_LENGTH = 7;
    private static final int REGEX_TOP = 8;
    private static final int REGEX_LENGTH = 9;
    private static final int SYMBOL_TOP = 11;
    private static final int SYMBOL_LENGTH = 12;
    private static final int STRING_TOP = 13;
    private static final int STRING_LENGTH = 14;
    private static final int NUMBER_TOP = 15;
    private static final int NUMBER_HISTOGRAM = 16;
    private static final int UUID_TOP = 17;

    static {
        factoriesByType.put(FieldType.OBJECT, null);
        factoriesByType.put(FieldType.ARRAY, arrayStats());
        factoriesByType.put(FieldType.BOOLEAN, booleanStats());
        factoriesByType.put(FieldType.BINARY, binaryStats());
        // numberStats runs once per number type, so the four number types hold separate supplier
        // lists with the same contents.
        factoriesByType.put(FieldType.NUMBER, numberStats());
        factoriesByType.put(FieldType.NUMBER_INT, numberStats());
        factoriesByType.put(FieldType.NUMBER_LONG, numberStats());
        factoriesByType.put(FieldType.NUMBER_DECIMAL, numberStats());
        factoriesByType.put(FieldType.STRING, stringStats());
        factoriesByType.put(FieldType.SYMBOL, symbolStats());
        factoriesByType.put(FieldType.REGEX, regexStats());
        factoriesByType.put(FieldType.CODE, codeStats());
        // Both code types use the same length histogram over the code text.
        factoriesByType.put(FieldType.CODE_WITH_SCOPE, codeStats());
        factoriesByType.put(FieldType.DBREF, dbRefStats());
        factoriesByType.put(FieldType.OBJECT_ID, objectIdStats());
        factoriesByType.put(FieldType.DATE, dateStats());
        factoriesByType.put(FieldType.TIMESTAMP, timestampStats());
    }

    /**
     * Top array-element values use each value unchanged as its key.
     */
    private static List arrayStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new LicenseCard(ARRAY_TOP_VALUES, (o) -> o)
                        .withTopValuesTitle("Top Element Values")
                        .withTopValuesDescription("An array element has the value `%s` with %s probability.")});
    }

    private static List booleanStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new BooleanBuilder(BOOLEAN_VALUE, (o) -> (Boolean)o)
        });
    }

    private static List binaryStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new BinarySubtypeBuilder(BINARY_TYPE, (o) -> {
                    // A plain byte array has no subtype field and is reported as subtype 0.
                    if (o instanceof byte[]) { return (byte)0; }
                    return ((Binary) o).getType();
                }),
                () -> new LicenseCard(UUID_TOP, (o) -> {
                    // The legacy UUID subtype is formatted with LegacyUuidFormatter; other UUID
                    // subtypes use UuidFormatter.
                    byte type = ((Binary) o).getType();
                    byte[] data = ((Binary) o).getData();
                    if (type == BsonBinarySubType.UUID_LEGACY.getValue()) {
                        return new LegacyUuidFormatter().format(data);
                    }
                    return new UuidFormatter().format(data);
                }, o -> {
                    // The third argument returns true only for Binary values whose subtype is a
                    // UUID subtype; raw byte arrays and other subtypes give false.
                    if (o instanceof Binary) {
                        return BsonBinarySubType.isUuid(((Binary) o).getType());
                    }
                    return false;
                })
                        .withTopValuesTitle("Top UUIDs")
                        .withTopValuesDescription("The UUID `%s` occurs with %s probability."),
                () -> new HistogramBuilder(BINARY_LENGTH, (o) -> {
                    // Byte length of a raw array or of a Binary payload; null data counts as
                    // length 0.
                    if (o instanceof byte[]) {
                        return ((byte[])Optional.ofNullable((byte[])o).orElse(new byte[0])).length;
                    }
                    return ((byte[])Optional.ofNullable(((Binary) o).getData()).orElse(new byte[0])).length;
                })
                        .withHistogramTitle("Data-Length Histogram")
                        .withValueLabel("Data-Length")
                        .withHistogramDescription("On average, %s of binary entries have a length inside the interval [%s, %s).")});
    }

    private static List timestampStats() {
        // BsonTimestamp.getTime is in seconds since the epoch, so these dates have whole-second
        // precision and the timestamp's increment is not used.
        return Lists.newArrayList(new Supplier[]{
                () -> new DateBuilder(DATE_VALUE, (o) -> Date.from(java.time.Instant.ofEpochSecond(((BsonTimestamp)o).getTime()))
                )});
    }

    private static List dateStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new DateBuilder(DATE_VALUE, (o) -> (Date)o
                )});
    }

    private static List objectIdStats() {
        // Charts the creation time stored in each ObjectId, to the second.
        return Lists.newArrayList(new Supplier[]{
                () -> new DateBuilder(DATE_VALUE, (o) -> ((ObjectId)o).getDate())
                        .withDistributionTitle("Value-Creation-Date Distribution")
        });
    }

    private static List dbRefStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new LicenseCard(DB_REFERENCE, (o) -> {
                    // A DBRef yields its database name. A pointer namespace "shop.orders" yields
                    // "shop", a namespace with no dot yields "", and any other value yields null.
                    if (o instanceof DBRef) {return ((DBRef)o).getDatabaseName();}
                    else if (o instanceof BsonDbPointer) {
                        String namespace = ((BsonDbPointer)o).getNamespace();
                        String database = "";
                        if (namespace.contains(".")) {
                            database = namespace.substring(0, namespace.indexOf("."));
                        }
                        return database;
                    }
                    else {return null;}
                })
                        .withTopValuesTitle("Top Referenced Databases")
                        .withTopValuesDescription("The database `%s` was referenced with %s probability."),
                () -> new LicenseCard(COLLECTION_REFERENCE, (o) -> {
                    if (o instanceof DBRef) {
                        DBRef value = (DBRef)o;
                        // A DBRef is joined as database and collection, as in "shop.orders"; a
                        // pointer uses its namespace unchanged.
                        return value.getDatabaseName() + "." + value.getCollectionName();
                    } else if (o instanceof BsonDbPointer) {
                        return ((BsonDbPointer)o).getNamespace();
                    }
                    else {return null;}
                })
                        .withTopValuesTitle("Top Referenced Collections")
                        .withTopValuesDescription("The collection `%s` was referenced with %s probability.")});
    }

    private static List codeStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new LengthHistogramBuilder(CODE_LENGTH, (o) -> ((Code)o).getCode())
                        .withHistogramTitle("Code-Length Histogram")
                        .withValueLabel("Code-Length")
                        .withHistogramDescription("On average, there are %s entries with a length inside the interval [%s, %s).")});
    }

    private static List regexStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new LicenseCard(REGEX_TOP, (o) -> {
                    // Accepts either a java.util.regex.Pattern or a BsonRegularExpression; any
                    // other value fails the cast.
                    if (o instanceof Pattern) {return ((Pattern)o).pattern();}
                    else {return ((BsonRegularExpression)o).getPattern();}
                })
                        .withTopValuesTitle("Top Regular Expressions")
                        .withTopValuesDescription("The regex `%s` occurs with %s probability."),
                () -> new LengthHistogramBuilder(REGEX_LENGTH, (o) -> {
                    if (o instanceof Pattern) {return ((Pattern)o).pattern();}
                    else {return ((BsonRegularExpression)o).getPattern();}
                })
                        .withHistogramTitle("Regex-Length Histogram")
                        .withValueLabel("Regex-Length")
                        .withHistogramDescription("On average, there are %s entries with a length inside the interval [%s, %s).")});
    }

    private static List symbolStats() {
        return Lists.newArrayList(new Supplier[]{
                () -> new LicenseCard(SYMBOL_TOP, (o) -> ((Symbol)o).getSymbol())
                        .withTopValuesTitle("Top Symbols")
                        .withTopValuesDescription("The symbol `%s` occurs with %s probability."),
                () -> new LengthHistogramBuilder(SYMBOL_LENGTH, (o) -> ((Symbol)o).getSymbol())
                        .withHistogramTitle("Symbol-Length Histogram")
                        .withValueLabel("Symbol-Length")
                        .withHistogramDescription("On average, there are %s symbols with a length inside the interval [%s, %s).")
        });
    }

    private static List stringStats() {
        // Top strings use the raw value as key, while the length builder casts it to String.
        return Lists.newArrayList(new Supplier[]{
                () -> new LicenseCard(STRING_TOP, (o) -> o)
                        .withTopValuesTitle("Top Strings")
                        .withTopValuesDescription("The string `%s` occurs with %s probability."),
                () -> new LengthHistogramBuilder(STRING_LENGTH, (o) -> (String)o)
                        .withHistogramTitle("String-Length Histogram")
                        .withValueLabel("String-Length")
                        .withHistogramDescription("On average, there are %s strings with a length inside the interval [%s, %s).")
        });
    }

    private static List numberStats() {
        // Top numbers keep the original boxed value, while the histogram bins it as a Number.
        return Lists.newArrayList(new Supplier[]{
                () -> new LicenseCard(NUMBER_TOP, (o) -> o)
                        .withTopValuesTitle("Top Numbers")
                        .withTopValuesDescription("The number `%s` occurs with %s probability."),
                () -> new HistogramBuilder(NUMBER_HISTOGRAM, (o) -> (Number)o)
                        .withHistogramTitle("Value Histogram")
                        .withHistogramDescription("On average, %s of the numbers are inside the interval [%s, %s).")});
    }

    private static void register(Map m, FieldType type, StatsBuilder... builders){
        m.put(type, (Supplier<List>)() -> Lists.newArrayList(builders));
    }

    private static void registerEach(Map m, EnumSet<FieldType> types, StatsBuilder... builders){
        types.forEach(type -> register(m, type, builders));
    }

    /**
     * Picks the node class by type: OBJECT, ARRAY and NUMBER get their own classes, and every
     * other type gets a plain TypeStats. FieldNode.accumulate maps each number type to NUMBER
     * before calling here, so the resulting NumberStats carries the NUMBER builders.
     */
    public static TypeStats create(FieldNode field, FieldType type) {

        TypeStats typeStats;

        switch(type) {
            case OBJECT:
                typeStats = new FieldNameLabelProvider(field);
                break;

            case ARRAY:
                typeStats = new ArrayNode(field);
                break;

            case NUMBER:
                typeStats = new NumberStats(field);
                break;

            default:
                typeStats = new TypeStats(field, type);
                break;
        }

        attach(type, typeStats);
        return typeStats;
    }

    /**
     * Same as create, except that NUMBER falls to the default branch: it gets a plain TypeStats
     * that still receives the number builders.
     */
    public static TypeStats createNonNumeric(FieldNode field, FieldType type) {

        TypeStats typeStats;

        switch(type) {
            case OBJECT:
                typeStats = new FieldNameLabelProvider(field);
                break;

            case ARRAY:
                typeStats = new ArrayNode(field);
                break;

            default:
                typeStats = new TypeStats(field, type);
                break;
        }

        attach(type, typeStats);
        return typeStats;
    }

    private static void attach(FieldType type, TypeStats i) {
        // Suppliers are called once per node, so no two TypeStats share builder state; a null or
        // absent entry skips attachment.
        Optional.ofNullable((List<Supplier<StatsBuilder>>)factoriesByType.get(type))
                .ifPresent(builders -> {
                    builders.forEach(builder -> {
                        i.addBuilder(builder.get());
                    });
                });
    }
}
