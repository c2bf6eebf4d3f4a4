/*
 * A PropertyNode that also carries a name, which is kept when the node is cloned.
 */
package AlvaTia;

public class NamedTask extends PropertyNode {
    String name;

    @Override
    public void accept(Visitor visitor) throws Exception {
    }

    public NamedTask(String name , ModelContext context){
        super(context);
        this.name = name;
    }

    private NamedTask(ModelContext context){
        super(context);
    }


    public String getName(){
        return name;
    }

    /**
     * Builds the copy through the private constructor with a null context, then copyFrom
     * overwrites it with this node's base state and name.
     */
    @Override
    public Object clone(){
        NamedTask copy = new NamedTask(null);
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Casts node to NamedTask, so any other PropertyNode type throws ClassCastException after the
     * base fields have been copied.
     */
    @Override
    protected void copyFrom(PropertyNode node){
        super.copyFrom(node);
        this.name = ((NamedTask) node).name;
    }

}
