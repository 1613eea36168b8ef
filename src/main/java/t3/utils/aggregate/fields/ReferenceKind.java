/*
 * Tags how each Reference in a chain was produced, from plain identifiers to database and
 * collection lookups.
 */
package t3.utils.aggregate.fields;

public enum ReferenceKind {
    Expression,
    Identifier,
    MemberIndexAccess,
    DatabaseGetSiblingOrSisterDB,
    DatabaseGetCollection
}
