/*
 * Maps each selected column, in order, to a PathNode that carries its select-list index and alias.
 */
package AlvaTia;

final class ProjectionSpec {
    public final PathNode[] columns;

    private ProjectionSpec(PathNode[] columns) {
        this.columns = columns;
    }

    public static ProjectionSpec create(ColumnDefinition select, ConnectionConfig config) {
        PathNode[] nodes = new PathNode[select.getColumns().size()];
        for (int i = 0; i < nodes.length; i++) {
            Column column = (Column) select.getColumns().get(i);
            PathNode node = null;
            // A DOCUMENT function call selects the whole root document under its alias instead of
            // a field path.
            if (column instanceof FunctionCall && StringUtils.equalsIgnoreCase("DOCUMENT", column.getName())) {
                node = new PathNode();
                node.name = "$ROOT";
                node.index = i;
                node.terminal = true;
                node.label = column.getAlias();
            } else {
                // Other columns become path nodes split on the configured path separator.
                node = PathNode.fromPaths(new String[]{column.getName()}, new String[]{column.getAlias()}, ",", config.pathSeparator);
                node.index = i;
            }
            nodes[i] = node;
        }
        return new ProjectionSpec(nodes);
    }
}
