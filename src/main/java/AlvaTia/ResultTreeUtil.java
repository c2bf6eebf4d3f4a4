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

    for (int i = 0; i < root.childCount(); i++) {
      DocumentBuilder child = copyTree(root.getChild(i));
      child.parent = result;
      result.addChild(child);
    }

    return result;
  }
}
