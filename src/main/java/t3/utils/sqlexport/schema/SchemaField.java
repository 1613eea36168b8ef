/*
 * Turns a DocumentNode tree, annotated with DocumentTypeStats, into a tree of schema fields and
 * nodes. buildSchemaNodeOfType picks the node for a FieldType: shared ScalarSchema constants for
 * leaves, and for OBJECT and ARRAY a new container whose children are built recursively through
 * buildFields. Only children whose stats record that parent type are kept. With inferTypes the
 * type comes from the node's type stats, filtered through excludedTypes and typeFilter, rather
 * than from the node's own type. Each field keeps a link to its parent field, so a path is rebuilt
 * by walking up those links.
 */
package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.stats.DocumentTypeStats;

public class SchemaField {

	/**
	 * Null only at the root. getPathNodes stops at the field with no parent, so the root's name
	 * never appears in any path.
	 */
	private final SchemaField parent;
	private final String name;
	/**
	 * Candidate nodes for this field, in build order. The first one is what getFirstNode, isBound
	 * and ArraySchema.addField use.
	 */
	private final List<SchemaNode> nodes = new ArrayList<>();

	private final boolean optional;
	
	public SchemaField(SchemaField parent, String name, List<SchemaNode> nodes) {
		this(parent, name, nodes, Boolean.FALSE);
	}

	public SchemaField(SchemaField parent, String name, SchemaNode node) {
		this(parent, name, node, Boolean.FALSE);
	}

	public SchemaField(SchemaField parent, String name, List<SchemaNode> nodes,
			boolean isOptional) {
		this(parent, name, isOptional);
		this.nodes.clear();
		this.nodes.addAll(nodes);
	}
	
	public SchemaField(SchemaField parent, String name, SchemaNode node,
			boolean isOptional) {
		this(parent, name, isOptional);
		this.nodes.clear();
		this.nodes.add(node);
	}

	private SchemaField(SchemaField parent, String name, boolean isOptional) {
		this.parent = parent;
		this.name = name;
		this.optional = isOptional;
	}
	
	public SchemaField getParent() {
		return this.parent;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getPath() {
		return getPathNodes().stream()
			.map(SchemaField::getName)
			.collect(Collectors.joining("."));
	}
	
	/**
	 * Walks up the parents and adds each field at the front, so the result runs from the top-level
	 * field down to this one. For example, root > address > city gives [address, city], and
	 * getPath returns "address.city".
	 */
	public Deque<SchemaField> getPathNodes() {
		Deque<SchemaField> pathNodes = new LinkedList<>();
		SchemaField current = this;
		while (current.getParent() != null) {
			pathNodes.addFirst(current);
			current = current.getParent();
		}
		return pathNodes;
	}
	
	public SchemaNode getFirstNode() {
		// A field with no nodes reports ScalarSchema.unknown instead of failing.
		if (!this.nodes.isEmpty()) {
			return this.nodes.get(0);
		} else {
			return ScalarSchema.unknown;
		}
	}
	
	public List<SchemaNode> getNodes() {
		if (this.nodes.isEmpty()) {
			// The fallback from List.of cannot be modified, but the non-empty case returns the
			// internal list itself, so a caller's edits change this field.
			return List.of(ScalarSchema.unknown);
		} else {
			return this.nodes;
		}
	}
	
	public boolean isBound() {
		// Needs a parent whose first node is a FieldContainer. For a root field the parent is null
		// and this throws, and a scalar parent fails the cast.
		FieldContainer parentContainer = (FieldContainer) this.parent.getFirstNode();
		// True only if the parent holds this exact instance. It is false after a field with the
		// same name has replaced this one.
		return parentContainer.contains(this);
	}
	
	public boolean isOptional() {
		return this.optional;
	}
	
	public static SchemaField fromDocument(DocumentNode node, boolean inferTypes) {
		return buildField(null, node, inferTypes);
	}
	
	public static SchemaField buildField(SchemaField parent, DocumentNode node, boolean inferTypes) {
		// includeNullTypes is false here. A node whose only type is NULL therefore falls through
		// to ScalarSchema.mixed, both with inference (no candidates, so UNKNOWN) and without it.
		return buildField(parent, node, inferTypes, false);
	}
	
	public static SchemaField buildField(SchemaField parent, DocumentNode node, boolean inferTypes,
			boolean includeNullTypes) {
		SchemaNode nodeSchema = buildSchemaNode(parent, node, inferTypes, includeNullTypes);
		return new SchemaField(parent, node.getName(), nodeSchema);
	}
	
	public static SchemaField buildFields(SchemaField parent, DocumentNode node, boolean inferTypes,
			boolean multipleTypes, boolean includeNullTypes) {
		List<SchemaNode> nodeSchemata;
		// With multipleTypes the field gets one node per candidate type; otherwise it gets a
		// single node for the inferred or declared type.
		if(multipleTypes) {
			nodeSchemata = buildSchemaNodes(parent, node, inferTypes, includeNullTypes);
		} else {
			nodeSchemata = new ArrayList<>();
			nodeSchemata.add(buildSchemaNode(parent, node, inferTypes, includeNullTypes));
		}
		return new SchemaField(parent, node.getName(), nodeSchemata);
	}
	
	public static SchemaNode buildRootSchema(DocumentNode node, boolean inferTypes) {
		return buildSchemaNode(null, node, inferTypes, false);
	}
	
	public static SchemaNode buildSchema(DocumentNode node, boolean inferTypes, boolean includeNullTypes) {
		return buildSchemaNode(null, node, inferTypes, includeNullTypes);
	}
	
	/**
	 * Types left out of candidate lists and of array element types. Only NULL can be let back in,
	 * through includeNullTypes in typeFilter.
	 */
	private final static Set<FieldType> excludedTypes = new HashSet<>(
			Arrays.asList(
					FieldType.NULL,
					FieldType.UNDEFINED,
					FieldType.UNKNOWN,
					FieldType.MULTIPLE,
					FieldType.COLLECTION
			)
		);
	
	public static SchemaNode buildSchemaNode(SchemaField parent, DocumentNode node, boolean inferTypes,
			boolean includeNullTypes) {
		FieldType fieldType = node.getType();
		if (inferTypes) {
			// Replaces the declared type with the first candidate in the stats map's key order. If
			// no candidate passes the filter the result is UNKNOWN, which ends up as
			// ScalarSchema.mixed.
			fieldType = inferType(node, includeNullTypes);
		}
		return buildSchemaNodeOfType(parent, node, fieldType, inferTypes, includeNullTypes);
	}

	public static List<SchemaNode> buildSchemaNodes(SchemaField parent, DocumentNode node, boolean inferTypes,
			boolean includeNullTypes) {
		List<SchemaNode> schemata = new ArrayList<>();
		if (inferTypes) {
			List<FieldType> fieldTypes = getCandidateTypes(node, includeNullTypes);
			for (FieldType type : fieldTypes) {
				// Builds each candidate with multipleTypes on, so nested fields also get one node
				// per type.
				schemata.add(buildSchemaNodeOfType(parent, node, type, true, true, includeNullTypes));
			}
		} else {
			// Without inference only the declared type is used, and nested fields get a single
			// node each.
			schemata.add(buildSchemaNodeOfType(parent, node, node.getType(), false, includeNullTypes));
		}
		return schemata;
	}
	
	public static SchemaNode buildSchemaNodeOfType(SchemaField parent, DocumentNode node, FieldType schemaType,
			boolean inferTypes, boolean includeNullTypes) {
		return buildSchemaNodeOfType(parent, node, schemaType, inferTypes, false, includeNullTypes);
	}

	/**
	 * With multipleTypes the child fields get one node per candidate type too, as buildFields gives
	 * the root.
	 */
	public static SchemaNode buildSchemaNodeOfType(SchemaField parent, DocumentNode node, FieldType schemaType,
			boolean inferTypes, boolean multipleTypes, boolean includeNullTypes) {
		String nodeName = node.getName();
		// Stays the result for any type with no case, such as UNKNOWN or MIXED, and for NULL when
		// includeNullTypes is false.
		SchemaNode nodeSchema = ScalarSchema.mixed;
		switch (schemaType) {
		case OBJECT_ID:
			nodeSchema = ScalarSchema.objectId;
			break;
		case DBREF:
			nodeSchema = ScalarSchema.dbRef;
			break;
		case STRING:
			nodeSchema = ScalarSchema.string;
			break;
		case NUMBER:
			nodeSchema = ScalarSchema.number;
			break;
		case NUMBER_INT:
			nodeSchema = ScalarSchema.numberInt;
			break;
		case NUMBER_LONG:
			nodeSchema = ScalarSchema.numberLong;
			break;
		case NUMBER_DECIMAL:
			nodeSchema = ScalarSchema.numberDecimal;
			break;
		case BOOLEAN:
			nodeSchema = ScalarSchema.bool;
			break;
		case DATE:
			nodeSchema = ScalarSchema.date;
			break;
		case TIMESTAMP:
			nodeSchema = ScalarSchema.timestamp;
			break;
		case CODE:
			nodeSchema = ScalarSchema.code;
			break;
		case CODE_WITH_SCOPE:
			nodeSchema = ScalarSchema.codeWithScope;
			break;
		case REGEX:
			nodeSchema = ScalarSchema.regex;
			break;
		case BINARY:
			nodeSchema = ScalarSchema.binary;
			break;
		case SYMBOL:
			nodeSchema = ScalarSchema.symbol;
			break;
		case MIN_KEY:
			nodeSchema = ScalarSchema.minKey;
			break;
		case MAX_KEY:
			nodeSchema = ScalarSchema.maxKey;
			break;
		case UNDEFINED:
			nodeSchema = ScalarSchema.undefined;
			break;
		case OBJECT:
			ObjectSchema objectSchema = new ObjectSchema();
			// Created first so the children can name it as their parent. It is not added to any
			// container here, and the node returned is the ObjectSchema, not this field.
			SchemaField objectField = new SchemaField(parent, nodeName, objectSchema);
			node.getChildren().stream()
				.filter(c -> {
					// Skips children without DocumentTypeStats. It also skips children never seen
					// under an object parent, for example a key that only ever appeared inside
					// array values.
					Optional<DocumentTypeStats> stats = c.findAttribute(DocumentTypeStats.class);
					if (stats.isEmpty()) {
						return false;
					} else {
						return stats.get().parentTypes.containsKey(FieldType.OBJECT);
					}
				})
				.map(c -> buildFields(objectField, c, inferTypes, multipleTypes, includeNullTypes))
				.forEach(objectSchema::addField);
			nodeSchema = objectSchema;
			break;
		case ARRAY:
			ArraySchema arraySchema = new ArraySchema();
			SchemaField arrayField = new SchemaField(parent, nodeName, arraySchema);
			// Only children recorded under an array parent become element fields.
			List<SchemaField> subFields = node.getChildren().stream()
				.filter(c -> {
					Optional<DocumentTypeStats> stats = c.findAttribute(DocumentTypeStats.class);
					if (stats.isEmpty()) {
						return false;
					} else {
						return stats.get().parentTypes.containsKey(FieldType.ARRAY);
					}
				})
				.map(c -> buildFields(arrayField, c, inferTypes, multipleTypes, includeNullTypes))
				.collect(Collectors.toList());

			subFields.forEach(arraySchema::addField);
			
			// Types of the element fields' first nodes. The step below uses them so that a type
			// already covered by a field is not added again as a bare type.
			Set<FieldType> subFieldTypes = subFields.stream()
				.map(SchemaField::getFirstNode)
				.map(SchemaNode::getType)
				.collect(Collectors.toSet());

			Set<FieldType> arrayTypes = node.getChildren().stream()
				.flatMap(c -> getTypeStats(c).keySet().stream())
				.collect(Collectors.toSet());
			
			// Adds a node for each remaining type that passes typeFilter, built from a new
			// DocumentNode named by the type's enum string. For example, field types {OBJECT} and
			// child types {OBJECT, STRING, NULL} without includeNullTypes add only a STRING node.
			arraySchema.addTypes(
				arrayTypes.stream()
					.filter(t -> !subFieldTypes.contains(t))
					.filter(typeFilter(includeNullTypes))
					.map(t -> new DocumentNode(node, t.toEnumString(), t))
					.map(n -> buildSchemaNodeOfType(arrayField, n, n.getType(), inferTypes, multipleTypes, includeNullTypes))
					.collect(Collectors.toSet())
			);
			
			nodeSchema = arraySchema;
			break;
		case NULL:
			// NULL becomes nullType only when requested; otherwise mixed is kept.
			if (includeNullTypes) {
				nodeSchema = ScalarSchema.nullType;
			}
			break;
		default:
		}
		return nodeSchema;
	}

	private static Predicate<FieldType> typeFilter(boolean includeNullTypes) {
		return (fieldType) -> {
			// NULL passes whenever includeNullTypes is set, while every other excluded type fails
			// regardless. With the flag on, NULL passes but UNDEFINED still does not.
			if (includeNullTypes && (fieldType == FieldType.NULL)) {
				return true;
			} else {
				return !excludedTypes.contains(fieldType);
			}
		};
	}

	private static FieldType inferType(DocumentNode node, boolean includeNullTypes) {
		FieldType fieldType = FieldType.UNKNOWN;
		List<FieldType> types = getCandidateTypes(node, includeNullTypes);
		if (types.size() > 0) {
			fieldType = types.get(0);
		};
		return fieldType;
	}

	private static List<FieldType> getCandidateTypes(DocumentNode node, boolean includeNullTypes) {
		// Keeps the key order of the stats map, so the first candidate, which inferType uses,
		// depends on that map's iteration order.
		return getTypeStats(node).keySet().stream()
			.filter(typeFilter(includeNullTypes))
			.collect(Collectors.toList());
	}

	public static Map<FieldType, ?> getTypeStats(DocumentNode node) {
		// Returns the types map of the node's DocumentTypeStats attribute, obtained through
		// computeAttribute with DocumentTypeStats::new as the factory.
		return node.computeAttribute(DocumentTypeStats.class, DocumentTypeStats::new).types;
	}

}
