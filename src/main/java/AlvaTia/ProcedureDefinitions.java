package AlvaTia;

import java.io.StringReader;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The stored procedures of the driver, read from the script definitions (*.RSB) of SchemaCatalog: the
 * info element gives the name (title) and description, its input elements the parameters and its output
 * elements the result columns. Hidden (other:ishidden) and internal procedures are not listed.
 */
public class ProcedureDefinitions {
    private final SchemaCatalog catalog;

    public ProcedureDefinitions(SchemaCatalog catalog) {
        this.catalog = catalog;
    }

    public static ProcedureDefinitions forMongoDb() throws DriverException {
        return new ProcedureDefinitions(SchemaCatalog.getMongoDbCatalog());
    }

    private Element info(String id) throws Exception {
        String xml = this.catalog.getDefinition(id);
        if (xml == null) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        NodeList infos = doc.getElementsByTagName("rsb:info");
        return infos.getLength() == 0 ? null : (Element) infos.item(0);
    }

    private static String attr(Element e, String... names) {
        for (String n : names) {
            if (e.hasAttribute(n)) {
                return e.getAttribute(n);
            }
        }
        return null;
    }

    private static boolean hidden(Element info) {
        return StringUtils.toBoolean(attr(info, "other:ishidden"), false)
                || StringUtils.toBoolean(attr(info, "other:isinternal"), false);
    }

    /** The procedures whose name matches the LIKE pattern (all for null), listed in catalog and schema, by name. */
    public ProcedureInfo[] getProcedures(String catalogName, String schemaName, String namePattern) throws Exception {
        String[] ids = this.catalog.getDefinitionNames();
        Arrays.sort(ids);
        List<ProcedureInfo> found = new ArrayList<ProcedureInfo>();
        for (String id : ids) {
            if (!id.toUpperCase().endsWith(".RSB")) {
                continue;
            }
            Element info = info(id);
            if (info == null || hidden(info)) {
                continue;
            }
            String name = attr(info, "title");
            if (name == null || namePattern != null && !StringUtils.matchesFilter(namePattern, name)) {
                continue;
            }
            ProcedureInfo p = new ProcedureInfo(catalogName, schemaName, name, attr(info, "description", "desc"), "PROCEDURE");
            p.setProperty("DefinitionId", id);
            p.setProperty("StoredProcedureType", "Script");
            p.setProperty("IsCDataProvided", "true");
            found.add(p);
        }
        return found.toArray(new ProcedureInfo[0]);
    }

    /** A procedure's parameters (inputs) then its result columns (outputs), those matching the LIKE pattern. */
    public ProcedureParameterInfo[] getParameters(ProcedureInfo procedure, String columnPattern) throws Exception {
        List<ProcedureParameterInfo> found = new ArrayList<ProcedureParameterInfo>();
        Element info = info(procedure.getProperty("DefinitionId"));
        if (info == null) {
            return new ProcedureParameterInfo[0];
        }
        int ordinal = 0;
        for (String tag : new String[] {"input", "output"}) {
            NodeList nodes = info.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                if (!(n instanceof Element) || !tag.equals(((Element) n).getTagName())) {
                    continue;
                }
                Element e = (Element) n;
                String name = attr(e, "name");
                if (name == null || "*".equals(name)) {
                    continue;
                }
                ordinal++;
                if (columnPattern != null && !StringUtils.matchesFilter(columnPattern, name)) {
                    continue;
                }
                String type = attr(e, "xs:type", "type");
                int sqlType = Types.VARCHAR;
                String typeName = "VARCHAR";
                int length = StringUtils.parseInt(attr(e, "columnsize"), 2000);
                if (type != null) {
                    String t = type.toLowerCase();
                    if (t.startsWith("int") || t.equals("long")) {
                        sqlType = t.equals("long") ? Types.BIGINT : Types.INTEGER;
                        typeName = t.equals("long") ? "BIGINT" : "INTEGER";
                        length = t.equals("long") ? 19 : 10;
                    } else if (t.startsWith("bool")) {
                        sqlType = Types.BIT;
                        typeName = "BIT";
                        length = 1;
                    } else if (t.startsWith("date")) {
                        sqlType = Types.TIMESTAMP;
                        typeName = "TIMESTAMP";
                        length = 23;
                    } else if (t.equals("double") || t.equals("decimal")) {
                        sqlType = t.equals("double") ? Types.DOUBLE : Types.DECIMAL;
                        typeName = t.toUpperCase();
                        length = t.equals("double") ? 15 : 38;
                    }
                }
                found.add(new ProcedureParameterInfo(procedure, name, ordinal,
                        tag.equals("input") ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult,
                        sqlType, typeName, length, StringUtils.toBoolean(attr(e, "required"), false),
                        attr(e, "desc", "description")));
            }
        }
        return found.toArray(new ProcedureParameterInfo[0]);
    }
}
