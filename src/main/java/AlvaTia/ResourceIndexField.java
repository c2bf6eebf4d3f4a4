/*
 * Resolver that adds one settable index value on top of what ValueResolver resolves. Reading it
 * returns the stored index as text, -1 until it is set, and writing it stores the node's integer
 * value and yields an empty string. Every other name goes to the base class.
 */
package AlvaTia;

class ResourceIndexField extends ValueResolver
{
    private RequestContext req;
    private int resourceIdx;

    public ResourceIndexField(Object item, Object parent, RequestContext request)
    {
        super(item, parent);
        req = request;
        resourceIdx = -1;
    }

    @Override
    protected String resolve(ResolverNode node) throws ResolveException
    {
        if (node.isNamed("OneDriveResourceIndex"))
        {
            if (node.isGetter())
            {
                return resourceIdx + "";
            }
            else
            {
                resourceIdx = node.getIntValue();
                return "";
            }
        }
        else
            return super.resolve(node);
    }
}
