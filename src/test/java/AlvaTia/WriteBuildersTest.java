package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class WriteBuildersTest {

    @Test
    void writesDocumentTreeAsBson() {
        BsonWriter w = new BsonWriter(null);
        w.startDocument();
        w.startElement("insert", 2);
        w.setValue("people");
        w.endElement();
        w.startElement("documents", 4);
        DocumentBuilder row = new DocumentBuilder();
        row.name = "0";
        row.type = 3;
        ResultTreeUtil.populate(PathNode.fromPaths(new String[]{"a.b"}, new String[]{"a.b"}, ",", "."), row, 16, "31");
        ResultTreeUtil.populate(PathNode.fromPaths(new String[]{"name"}, new String[]{"name"}, ",", "."), row, 2, "Ann");
        QueryTranslator.writeNode(row, w);
        w.endElement();
        w.closeElement();
        StringBuilder hex = new StringBuilder();
        for (byte b : w.toByteArray()) {
            hex.append(String.format("%02x", b));
        }
        // {insert: "people", documents: [{a: {b: 31}, name: "Ann"}]}
        assertEquals("4d00000002696e73657274000700000070656f706c650004646f63756d656e7473002a000000033000"
                + "220000000361000c0000001062001f00000000026e616d650004000000416e6e00000000", hex.toString());
    }

    @Test
    void findsParametersAndTypesTheirValues() {
        ExecuteOptions options = new ExecuteOptions();
        options.add(new NamedParam("@p1", 31));
        options.add(new NamedParam("@p2", "Ann"));
        assertEquals("Ann", ParameterLookup.find(options, "@P2").getValue());
        assertNull(ParameterLookup.find(options, "@p3"));
        assertEquals(4, QueryTranslator.toValue(31).getType());
        assertEquals(-5, QueryTranslator.toValue(12345678901L).getType());
        assertEquals(16, QueryTranslator.toValue(true).getType());
        assertEquals(ValueType.NULL, QueryTranslator.toValue(null).getValueType());
    }

    @Test
    void bindsWhereColumnsToTheStatementTable() throws Exception {
        DeleteCommand delete = ParsedStatement.parse("DELETE FROM people WHERE age < 18").getDelete();
        delete.accept(new FilterRewriter(null, null, delete.getWhereClause()));
        Column age = (Column) ((ComparisonFilter) delete.getWhereClause()).getLeft();
        assertSame(delete.getTable(), age.getTable());
    }
}
