package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** EXEC / CALL / {call} statements: the values are put in the order of the procedure's inputs. */
class ProcedureCallTest {

    private static ProcedureCall parse(String sql) {
        ParsedStatement s = ParsedStatement.parse(sql);
        assertNull(s.getError(), String.valueOf(s.getError()));
        assertTrue(s.isProcedureCall());
        return (ProcedureCall) s.getStatement();
    }

    @Test
    void namedValuesGoToTheirInputs() {
        ProcedureCall call = parse("EXEC searchdocument @_id = 'p1', @collection = 'people'");
        assertEquals("SearchDocument", call.getProcedureName());
        assertEquals("people", call.getArguments().get(0).getValue().asString(null));
        assertEquals("p1", call.getArguments().get(1).getValue().asString(null));
    }

    @Test
    void positionalValuesAndParameters() {
        ProcedureCall call = parse("{call AddDocument(?, ?)}");
        assertEquals("AddDocument", call.getProcedureName());
        assertEquals("@p1", call.getArguments().get(0).getName());
        assertEquals("@p2", call.getArguments().get(1).getName());
        ExecuteOptions options = new ExecuteOptions();
        options.add(new NamedParam("@p1", "people"));
        options.add(new NamedParam("@p2", "{\"a\": 1}"));
        ProcedureCall.bind(call, options);
        assertEquals("people", call.getArguments().get(0).getValue().asString(null));

        call = parse("CALL GetDocument('people', '{}', '{}')");
        assertEquals(3, call.getArguments().size());
        call = parse("EXEC SYS_CLEARMETADATACACHE");
        assertEquals(2, call.getArguments().size());
        assertTrue(call.getArguments().get(0).getValue().isNull());
    }

    @Test
    void aMissingRequiredInputIsNamed() {
        ParsedStatement s = ParsedStatement.parse("EXEC AddDocument @collection='people'");
        assertNotNull(s.getError());
        assertTrue(s.getError().getMessage().contains("document"), s.getError().getMessage());
    }
}
