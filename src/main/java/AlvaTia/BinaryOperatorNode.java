/*
 * Expression node with up to two operands. It is evaluated by evaluating left, then right, and
 * handing both results to the subclass's combine or combineNullable. The children list is built
 * lazily and cached, and both setters clear the cache so the next getChildren2 call rebuilds it.
 * Constant checks and visiting skip a missing operand, but evaluation requires both operands.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

public abstract class BinaryOperatorNode
  extends AbstractFunction
{
  private ElementNode left;
  private ElementNode right;
  private List<ElementNode> children;
  
  protected BinaryOperatorNode(String token, Node parent)
  {
    super(token, parent);
  }
  
  void setLeft(ElementNode left)
  {
    this.left = left;
    children = null;
  }
  
  void setRight(ElementNode right)
  {
    this.right = right;
    children = null;
  }
  
  ElementNode getLeft()
  {
    return left;
  }
  
  ElementNode getRight()
  {
    return right;
  }


@Override
	public void replaceOperand(ElementNode oldChild, ElementNode newChild) {
		// Matches by identity, not equals. If the same node is both operands, both are replaced.
		if (left == oldChild) {
			setLeft(newChild);
		}
		if (right == oldChild) {
			setRight(newChild);
		}
	}

  @Override
  public boolean isConstant()
  {
    // A null operand counts as constant, so a node with no operands reports true.
    return ((left == null) || (left.isConstant())) && ((right == null) || (right.isConstant()));
  }
  
  @Override
  public void visit(StartVisitor visitor)
    throws Exception
  {
    if (left != null) {
      left.visit(visitor);
    }
    if (right != null) {
      right.visit(visitor);
    }
  }
  
  // Returns null when neither operand is set.
  @Override
  public List<ElementNode> getChildren2()
  {
    if (children != null) {
      return children;
    }
    // Holds left then right, skipping nulls. For example, with only right set the list has one
    // element.
    if ((left != null) || (right != null))
    {
      children = new ArrayList();
      if (left != null) {
        children.add(left);
      }
      if (right != null) {
        children.add(right);
      }
    }
    return children;
  }
  
  @Override
  protected ExprValue buildNode(EndVisitor transformer)
    throws Exception
  {
    // Fails unless both operands are set; left is evaluated before right.
    Checks.require((left != null) && (right != null));
    return combine(left.evaluate(transformer), right.evaluate(transformer));
  }
  
  @Override
  public ExprValue evaluateNullable(EndVisitor transformer)
    throws Exception
  {
    Checks.require((left != null) && (right != null));
    return combineNullable(left.evaluateNullable(transformer), right.evaluateNullable(transformer));
  }
  
  protected abstract ExprValue combine(ExprValue leftValue, ExprValue rightValue);
  
  protected abstract ExprValue combineNullable(ExprValue leftValue, ExprValue rightValue);
}
