package AlvaTia;

/**
 * Translation between the statement model and MongoDB's BSON: values, types and document trees.
 */
final class QueryTranslator {
    private QueryTranslator() {
    }

    /** Writes a document tree as one element of the writer: its children, or its value. */
    static void writeNode(DocumentBuilder node, BsonWriter writer) {
        writer.startElement(node.name, node.type, node.subType);
        if (node.type == 3 || node.type == 4) {
            for (int i = 0; i < node.childCount(); i++) {
                writeNode(node.getChild(i), writer);
            }
        } else {
            writer.setValue(node.value);
        }
        writer.endElement();
    }

    /** True for a value that stands for no value: null, empty or blank text. */
    static boolean isBlankOrNull(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** Writes name: 0 (leave the field out of a $project) when value is null, else name: value. */
    static void writeIdOrEquals(BsonWriter writer, String name, String value) {
        if (value == null) {
            writer.startElement(name, 0x10);
            writer.writeCString("0");
        } else {
            writer.startElement(name, 2);
            writer.writeCString(value);
        }
        writer.endElement();
    }

    /**
     * The item of the select list that column stands for: the same function with the same
     * arguments, or a column of that name or alias; null when there is none.
     */
    static Column findMatchingEntry(ExpressionList<Column> list, Column column) {
        if (list == null || column == null) {
            return null;
        }
        for (Column c : list) {
            if (c == column) {
                return c;
            }
        }
        for (Column c : list) {
            if (column instanceof FunctionCall) {
                if (c instanceof FunctionCall && StringUtils.equalsIgnoreCase(c.getName(), column.getName())
                        && String.valueOf(((FunctionCall) c).getArguments()).equalsIgnoreCase(String.valueOf(((FunctionCall) column).getArguments()))) {
                    return c;
                }
            } else if (!(c instanceof FunctionCall) && StringUtils.equalsIgnoreCase(c.getName(), column.getName())) {
                return c;
            }
        }
        for (Column c : list) {
            if (c.hasAlias() && StringUtils.equalsIgnoreCase(c.getAlias(), column.getName())) {
                return c;
            }
        }
        return null;
    }

    /** The $group accumulator of an aggregate function; $first for a name it does not know. */
    static String aggregateOperator(String function) {
        String name = function == null ? "" : function.toUpperCase(java.util.Locale.ROOT);
        switch (name) {
            case "AVG": return "$avg";
            case "SUM": return "$sum";
            case "MIN": return "$min";
            case "MAX": return "$max";
            case "COUNT": return "$push";
            case "COUNT_DISTINCT": return "$addToSet";
            case "STDEV":
            case "STDDEV": return "$stdDevSamp";
            case "STDEVP":
            case "STDEVP_POP":
            case "STDDEV_POP": return "$stdDevPop";
            default: return "$first";
        }
    }

    /** Writes name: { $size: value } (the count of the array value names). */
    static void writeSizeCondition(BsonWriter writer, String name, String value) {
        writeSize(writer, false, name, value);
    }

    /** Writes name: { $size: value }; with orEmpty a missing array counts as empty. */
    static void writeSize(BsonWriter writer, boolean orEmpty, String name, String value) {
        writer.startElement(name, 3);
        writer.startElement("$size", orEmpty ? 3 : 2);
        if (orEmpty) {
            writer.startElement("$ifNull", 4);
            writer.startElement("0", 2);
            writer.writeCString(value);
            writer.endElement();
            writer.startElement("1", 4);
            writer.endElement();
            writer.endElement();
        } else {
            writer.writeCString(value);
        }
        writer.endElement();
        writer.endElement();
    }

    /** Writes name: { operator: value } with value of the given BSON type. */
    static void writeTypedCondition(BsonWriter writer, String name, String operator, int type, String value) {
        writer.startElement(name, 3);
        writer.startElement(operator, type);
        writer.writeCString(value);
        writer.endElement();
        writer.endElement();
    }

    /** Writes name: { operator: "value" }. */
    static void writeStringCondition(BsonWriter writer, String name, String operator, String value) {
        writeTypedCondition(writer, name, operator, 2, value);
    }

    /** The BSON type of values of a column whose type has that name (a JDBC or a BSON type name). */
    static int typeFromName(String typeName) {
        if (typeName == null) {
            return 2;
        }
        switch (typeName.toUpperCase(java.util.Locale.ROOT)) {
            case "TINYINT": case "SMALLINT": case "INT": case "INTEGER": return 16;
            case "BIGINT": case "LONG": case "INT64": return 18;
            case "DOUBLE": case "FLOAT": case "REAL": return 1;
            case "DECIMAL": case "NUMERIC": return 19;
            case "BIT": case "BOOLEAN": case "BOOL": return 8;
            case "DATE": case "TIME": case "TIMESTAMP": case "DATETIME": return 9;
            case "BINARY": case "VARBINARY": case "LONGVARBINARY": case "BLOB": return 5;
            case "BSON:DOCUMENT": return 3;
            case "BSON:ARRAY": return 4;
            case "BSON:OBJECTID": return 7;
            case "BSON:NULL": return 10;
            case "BSON:REGEX": return 11;
            case "BSON:TIMESTAMP": return 17;
            case "UUID": return 132;
            default: return 2;
        }
    }

    /**
     * The BSON type of a field of a table, as its columns report it (the BSON type found by
     * sampling); for a field the table does not list, the BSON type of the JDBC type given.
     */
    static int lookupDataType(ConnectionSettings2 settings, String schema, String table, String field, int sqlType) {
        if (settings != null && table != null && field != null) {
            try {
                ColumnMap columns = ColumnMapFactory.load(settings, null, schema, table);
                ColumnInfo2 column = columns == null ? null : columns.find(field);
                if (column != null) {
                    String bsonName = column.getProperty("__SOURCE_BSON_TYPE_NAME");
                    if (bsonName == null) {
                        bsonName = column.getProperty("SystemDataType");
                    }
                    if (bsonName != null) {
                        return typeFromName(bsonName);
                    }
                    return typeFromName(ColumnInfo2.typeName(column.getDataType()));
                }
            } catch (Exception e) {
                // the table's columns can't be read: fall back to the value's own type
            }
        }
        return typeFromName(ColumnInfo2.typeName(sqlType));
    }

    /**
     * ObjectId("hex") is an ObjectId whatever the field's type; a field of type ObjectId compared
     * with (or set to) text that is not an ObjectId (ValueParser.parseObjectId with the
     * ObjectIDFormat) is compared as a string.
     */
    static int adjustValueType(int bsonType, Literal value, NamingMode idFormat) {
        if (ValueParser.parseObjectId(value == null ? null : value.asString(null), bsonType == 7 ? idFormat : NamingMode.EXPLICIT) != null) {
            return 7;
        }
        return bsonType == 7 ? 2 : bsonType;
    }

    /** The text form of a literal that BsonWriter writes as a value of the BSON type. */
    static String valueToString(Literal value, int bsonType, boolean raw) {
        if (value == null || value.isNull()) {
            return null;
        }
        String text = value.asString(null);
        if (bsonType == 9 && !raw && text != null && !text.matches("-?[0-9]+")) {
            String t = text.trim().replace('T', ' ');
            if (t.endsWith("Z")) {
                t = t.substring(0, t.length() - 1);
            }
            try {
                return String.valueOf(t.length() <= 10 ? java.sql.Date.valueOf(t).getTime() : java.sql.Timestamp.valueOf(t).getTime());
            } catch (IllegalArgumentException e) {
                return text;
            }
        }
        if (bsonType == 7 && ValueParser.parseObjectId(text, NamingMode.IMPLICIT) != null) {
            return ValueParser.parseObjectId(text, NamingMode.IMPLICIT);
        }
        if (bsonType == 8 && text != null) {
            return String.valueOf("true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim()));
        }
        return text;
    }

    /** The literal of a value read from a row or given to a parameter: null, a number, a boolean or text. */
    static Literal toValue(Object value) {
        if (value == null) {
            return Literal.nullValue();
        }
        if (value instanceof Number) {
            return new Literal(ValueType.NUMBER, value.toString());
        }
        if (value instanceof Boolean) {
            return new Literal(ValueType.BOOLEAN, value.toString());
        }
        return new Literal(ValueType.STRING, value.toString());
    }

    /** The query operator of AND and OR. */
    static String logicalOperatorName(LogicalOperator operator) {
        return operator == LogicalOperator.Or ? "$or" : "$and";
    }

    /** Writes the fields of a projection, each as path: 1. */
    static void writeIncludedFields(BsonWriter writer, java.util.List<PathEntry> fields) {
        for (PathEntry field : fields) {
            writer.startElement(field.toDotted(), 16);
            writer.writeCString("1");
            writer.endElement();
        }
    }

    /**
     * Writes one comparison of a filter into the open document: path: value for =, path:
     * {$op: value} for the others, a case-insensitive anchored regular expression for LIKE (%
     * any text, _ one character), path: null for IS NULL and path: {$ne: null} for IS NOT NULL.
     */
    static void writeCondition(String path, ComparisonOp operator, Expression right, int bsonType, BsonWriter writer,
                               ConnectionConfig config) {
        Literal literal = right != null && right.hasValue() ? right.getValue() : null;
        boolean isNull = literal == null || literal.isNull();
        if (operator == ComparisonOp.IS_NULL || (operator == ComparisonOp.EQUAL && isNull)) {
            writer.startElement(path, 10);
            writer.endElement();
            return;
        }
        if (operator == ComparisonOp.IS_NOT_NULL || (operator == ComparisonOp.NOT_EQUAL && isNull)) {
            writer.startElement(path, 3);
            writer.startElement("$ne", 10);
            writer.endElement();
            writer.endElement();
            return;
        }
        if (operator == ComparisonOp.LIKE && isNull) {
            // LIKE NULL matches no row: path: {$in: []}
            writer.startElement(path, 3);
            writer.startElement("$in", 4);
            writer.endElement();
            writer.endElement();
            return;
        }
        if (operator == ComparisonOp.LIKE) {
            writer.startElement(path, 11);
            writer.writeCString(likeToRegex(literal.asString("")));
            writer.endElement();
            return;
        }
        if (isNull) {
            bsonType = 10;
        }
        String value = valueToString(literal, bsonType, false);
        if (operator == ComparisonOp.EQUAL) {
            writer.startElement(path, bsonType);
            writer.writeCString(value);
            writer.endElement();
            return;
        }
        String op;
        switch (operator) {
            case NOT_EQUAL: op = "$ne"; break;
            case LESS: op = "$lt"; break;
            case LESS_EQUAL: op = "$lte"; break;
            case GREATER: op = "$gt"; break;
            default: op = "$gte"; break;
        }
        writeTypedCondition(writer, path, op, bsonType, value);
    }

    /** The regular expression of a LIKE pattern: % any text, _ one character, anchored at both ends. */
    static String likeToRegex(String pattern) {
        StringBuilder regex = new StringBuilder("(?i)^");
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
                regex.append('\\').append(c);
            } else {
                regex.append(c);
            }
        }
        return regex.append('$').toString();
    }
}
