/*
 * Binding whose parent is a BindingOwner and which also acts as a BindingHandler.
 */
package AlvaTia;

class BaseSourceBinding extends AbstractBinding<BindingSource, Object, BindingResult> implements BindingHandler {
    public BaseSourceBinding(BindingOwner parent) {
        super(parent);
    }
}
