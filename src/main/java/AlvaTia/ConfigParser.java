package AlvaTia;

import java.io.File;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the schema files of a connection: one file per table, named table.rsd, in the folder the
 * Location property names. A schema file lists the table's columns as attr elements (name,
 * xs:type, columnsize, precision, scale, key, readonly, isNullable, other:bsonpath, desc).
 */
public class ConfigParser {
    private ConfigParser() {
    }

    /** The foreign keys the schema files declare for a table; the schema files declare none. */
    public static ForeignKeyInfo[] getForeignKeys(Connection2 connection, String catalog, String schema, String table) {
        return new ForeignKeyInfo[0];
    }

    /**
     * The columns of a table: those of its schema file when the Location folder has one, else
     * those the connection's provider reports (found by sampling its documents).
     */
    public static ColumnInfo2[] getTableDefinition(ConnectionSettings2 settings, String catalog, String schema, String table) throws Exception {
        if (StringUtils.isNullOrEmpty(table)) {
            return null;
        }
        String location = settings.getProperty("Location");
        File file = StringUtils.isNullOrEmpty(location) ? null : new File(location, table + ".rsd");
        if (file == null || !file.isFile()) {
            return settings.getColumns(catalog, schema, table);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(file);
        NodeList attrs = document.getElementsByTagName("attr");
        ArrayList<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
        for (int i = 0; i < attrs.getLength(); i++) {
            Element attr = (Element) attrs.item(i);
            String name = attr.getAttribute("name");
            if (StringUtils.isNullOrEmpty(name)) {
                continue;
            }
            ArrayList<String> properties = new ArrayList<String>();
            String path = attr.getAttribute("other:bsonpath");
            if (path.startsWith("$.")) {
                path = path.substring(2);
            }
            if (!StringUtils.isNullOrEmpty(path)) {
                properties.add("other:bsonpath");
                properties.add(path);
            }
            columns.add(new ColumnInfo2(columns.size(), catalog, schema, table, name,
                    sqlType(attr.getAttribute("xs:type")), 0, intValue(attr.getAttribute("columnsize")),
                    intValue(attr.getAttribute("precision")), intValue(attr.getAttribute("scale")), false, true, false,
                    !"false".equalsIgnoreCase(attr.getAttribute("isNullable")),
                    "true".equalsIgnoreCase(attr.getAttribute("readonly")), "true".equalsIgnoreCase(attr.getAttribute("key")),
                    false, attr.getAttribute("desc"), null, properties));
        }
        return columns.toArray(new ColumnInfo2[0]);
    }

    private static int intValue(String text) {
        try {
            return StringUtils.isNullOrEmpty(text) ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The java.sql.Types code of a schema file's xs:type. */
    private static int sqlType(String xsType) {
        switch (xsType == null ? "" : xsType.toLowerCase()) {
            case "int": case "integer": return 4;
            case "long": return -5;
            case "double": return 8;
            case "float": return 6;
            case "decimal": return 3;
            case "boolean": case "bool": return 16;
            case "date": return 91;
            case "time": return 92;
            case "datetime": return 93;
            case "binary": return -2;
            default: return 12;
        }
    }
}
