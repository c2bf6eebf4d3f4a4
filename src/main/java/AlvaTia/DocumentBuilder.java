/*
 * Represents a node of a document tree with a name, numeric type, sub type, value and a lazily
 * created child list. Trees come from the JSON parser through parse or, for a binary JDBC value
 * given as a ByteArrayInputStream, from fromSource, which stores the stream's bytes as base64 text
 * under a fixed two-level layout. Lookups walk children in insertion order.
 */
package AlvaTia;

import java.io.ByteArrayInputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * BSON document term.
 */
public final class DocumentBuilder {
    /**
     * The node name.
     */
    public String name;

    /**
     * The node type.
     */
    public int type;

    /**
     * The node sub type.
     */
    public int subType;

    /**
     * The node value.
     */
    public Object value;

    /**
     * The node parent.
     */
    public DocumentBuilder parent;

    /**
     * The child nodes list.
     */
    private List<DocumentBuilder> children;

    /**
     * Get the number of node children.
     *
     * @return The number of node children
     */
    public int childCount() {
        // The child list is created only on the first addChild, so a null list counts as zero
        // children.
        return (this.children == null) ? 0 : this.children.size();
    }

    /**
     * Add a child to the current node.
     *
     * @param element The child to add
     */
    public void addChild(DocumentBuilder element) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }

        this.children.add(element);
    }

    /**
     * Clear the children of the current node.
     */
    public void clearChildren() {
        if (this.children != null) {
            this.children.clear();
        }
    }

    /**
     * Get a child in a specific location in the children list.
     *
     * @param index The 0 base child index
     * @return The extracted child
     */
    public DocumentBuilder getChild(int index) {
        // Returns null when no child was ever added; on an existing list an index outside [0,
        // size) throws IndexOutOfBoundsException.
        return (this.children == null) ? null : this.children.get(index);
    }

    /**
     * Get all node children.
     *
     * @return The children list
     */
    public List<DocumentBuilder> getChildren() {
        // May return null for a node that never had children; otherwise it is the node's own list,
        // so changes by the caller alter this node.
        return this.children;
    }

    /**
     * Get a document node sub field.
     *
     * @param name The field name
     * @return The field
     */
    public DocumentBuilder getChildByName(String name) {
        if (this.children == null) {
            return null;
        }

        // Returns the first child whose name matches, so a later duplicate is never reached;
        // children with a null name never match.
        for (int i = 0; i < this.children.size(); i++) {
            DocumentBuilder child = this.children.get(i);
            if (name.equals(child.name)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Parse a JSON content to a BSON document.
     *
     * @param json The JSON content
     * @return The extracted document
     * @throws DriverException In case of an error
     */
    public static DocumentBuilder parse(String json) throws DriverException {
        JsonParser parser = new JsonParser(0);
        parser.parse(json);
        // Content the parser did not finish is reported as an error that includes the input text.
        if (parser.isDone()) {
            return parser.getRootDocument();
        }

        throw ErrorMessages.newError("Failed to parse BSON content '{0}'.", json);
    }

    public static DocumentBuilder fromSource(int jdbcType, Object source) throws DriverException {
        DocumentBuilder result = null;
        // Any other type or source kind yields null rather than an error.
        if (jdbcType == Types.BINARY && (source instanceof ByteArrayInputStream)) {
            result = createBinaryDocument((ByteArrayInputStream) source);
        }

        return result;
    }

    private static DocumentBuilder createBinaryDocument(ByteArrayInputStream stream) throws DriverException {
        DocumentBuilder document = new DocumentBuilder();

        // Builds buffer holding $binary, which holds base64 (the whole stream read and encoded)
        // and subType fixed to "00".
        document.name = "buffer";
        document.type = 3;

        DocumentBuilder binaryData = new DocumentBuilder();
        binaryData.name = "$binary";
        binaryData.type = 5;
        document.addChild(binaryData);

        DocumentBuilder base64Data = new DocumentBuilder();
        base64Data.name = "base64";
        base64Data.value = StringUtils.encodeBase64(StringUtils.toBytes(stream));
        base64Data.type = 2;
        binaryData.addChild(base64Data);

        DocumentBuilder subType = new DocumentBuilder();
        subType.name = "subType";
        subType.value = "00";
        subType.type = 2;
        binaryData.addChild(subType);

        return document;
    }

}
