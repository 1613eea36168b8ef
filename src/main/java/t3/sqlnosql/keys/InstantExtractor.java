/*
 * Turns a fetched cell into an Instant when its value is one of the JDBC or java.time date types,
 * and into an empty Optional when the cell was NULL or holds any other type.
 */
package t3.sqlnosql.keys;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Optional;

import t3.sqlnosql.schema.ResultValue;

/**
 * Reads the point in time of a date or timestamp column as the database's driver returns it;
 * values without a zone are taken as UTC.
 */
public class InstantExtractor {

    public Optional<Instant> extract(ResultValue value) {
        Object v = value.isWasNull() ? null : value.getValue();
        // The java.sql types are tested before java.util.Date, their superclass. A Timestamp's
        // local fields are read and taken as UTC, so 10:30 in the JVM's zone becomes 10:30Z, and a
        // java.sql.Date becomes midnight UTC of its day.
        if (v instanceof java.sql.Timestamp) {
            return Optional.of(((java.sql.Timestamp) v).toLocalDateTime().toInstant(ZoneOffset.UTC));
        } else if (v instanceof java.sql.Date) {
            return Optional.of(((java.sql.Date) v).toLocalDate().atStartOfDay().toInstant(ZoneOffset.UTC));
        } else if (v instanceof Date) {
            return Optional.of(((Date) v).toInstant());
        } else if (v instanceof OffsetDateTime) {
            return Optional.of(((OffsetDateTime) v).toInstant());
        } else if (v instanceof LocalDateTime) {
            return Optional.of(((LocalDateTime) v).toInstant(ZoneOffset.UTC));
        } else if (v instanceof LocalDate) {
            return Optional.of(((LocalDate) v).atStartOfDay().toInstant(ZoneOffset.UTC));
        }
        return Optional.empty();
    }
}
