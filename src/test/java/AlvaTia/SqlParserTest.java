package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlParserTest {

    @Test
    void parsesSelectWithWhereOrderByLimit() {
        ParsedStatement s = ParsedStatement.parse(
                "SELECT name, p.age AS a, address.city FROM people p WHERE age > ? AND city IN ('Oslo', 'Bergen') ORDER BY age DESC LIMIT 2 OFFSET 1");
        assertNull(s.getError());
        assertEquals(StatementKind.SELECT, s.getType());
        ColumnDefinition q = s.getSelect();
        assertEquals("people", q.getTable().getName());
        assertEquals("a", q.getColumns().get(1).getAlias());
        assertEquals("address.city", q.getColumns().get(2).getName());
        OrExpression and = (OrExpression) q.getWhereClause();
        assertEquals(LogicalOperator.And, and.getOperator());
        assertEquals(ComparisonOp.GREATER, ((ComparisonFilter) and.getLeft()).getOperator());
        assertEquals(LogicalOperator.Or, ((OrExpression) and.getRight()).getOperator());
        assertEquals("@p1", q.getArguments().get(0).getName());
        assertEquals(SortOrder.Desc, q.getOrderBy().get(0).getOrder());
        assertEquals(2, q.getLimitValue());
        assertEquals(1, q.getOffsetValue());

        ParsedStatement bad = ParsedStatement.parse("SELEC * FROM people");
        assertEquals(StatementKind.UNPARSED, bad.getType());
        assertNotNull(bad.getError());
        assertTrue(bad.getError().getMessage().contains("SELEC"));
    }
}
