package AlvaTia;

final class ResultTreeUtil {
  public static void populate(PathNode node, DocumentBuilder parent, int value2Type, Object value2Value) {
    populate(node, parent, value2Type, value2Value, false);
  }

  public static void populate(PathNode node, DocumentBuilder parent,
                      int value2Type,
                      Object value2Value,
                      boolean setFieldValue2) {
    if (node.name != null) {
      parent.name = node.name;
    }
    if (node.terminal) {
      parent.value = value2Value;
      parent.type = value2Type;
      if (setFieldValue2) {
        parent.subType = 6;
      }
      return;
    }

    for (int i = 0; i < node.children.size(); i++) {
      PathNode child = node.children.get(i);

      DocumentBuilder childBuilder = parent.getChildByName(child.name);
      if (childBuilder == null) {
        childBuilder = new DocumentBuilder();
        childBuilder.name = child.name;

        // Set the type of the builder to the best-guess of how the
        // next object will be used.
        if ((child.children != null) && (child.children.size() > 0)) {
          if (child.children.get(0).isIndex) {
            childBuilder.type = 4;
          } else {
            childBuilder.type = 3;
          }
        }
        parent.addChild(childBuilder);
      }

      populate(child, childBuilder, value2Type, value2Value, setFieldValue2);
    }
  }

  public static DocumentBuilder copyTree(DocumentBuilder root) {
    DocumentBuilder result = new DocumentBuilder();

    // Copies the nodes; the values themselves are shared.
    result.parent = null;
    result.type = root.type;
    result.name = root.name;
    result.value = root.value;
    result.subType = root.subType;

    for (int i = 0; i < root.childCount(); i++) {
      DocumentBuilder child = copyTree(root.getChild(i));
      child.parent = result;
      result.addChild(child);
    }

    return result;
  }

  /**
   * Like populate, but the node at the end of the path becomes an array (or other container) of
   * the given type whose elements, named 0, 1, ..., hold the values.
   */
  public static void populateValues(PathNode node, DocumentBuilder parent, int type, Object[] values) {
    populate(node, parent, type, null);
    DocumentBuilder target = parent;
    for (PathNode step = node; !step.terminal; ) {
      step = step.children.get(0);
      target = target.getChildByName(step.name);
    }
    target.clearChildren();
    for (int i = 0; i < values.length; i++) {
      DocumentBuilder element = new DocumentBuilder();
      element.name = i + "";
      element.value = values[i];
      element.type = typeOf(values[i]);
      element.parent = target;
      target.addChild(element);
    }
  }

  // BSON type of a plain value: double, string, boolean, null, int32, int64.
  private static int typeOf(Object value) {
    if (value == null) {
      return 10;
    }
    if (value instanceof Integer) {
      return 16;
    }
    if (value instanceof Long) {
      return 18;
    }
    if (value instanceof Number) {
      return 1;
    }
    if (value instanceof Boolean) {
      return 8;
    }
    return 2;
  }
}
