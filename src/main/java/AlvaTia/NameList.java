/*
 * Base class holding a list of names; getNames returns the stored list reference itself.
 */
package AlvaTia;

import java.util.List;

abstract class NameList
{
    protected List<String> names;
    
    protected NameList(List<String> list)
    {
        names = list;
    }
    
    public List<String> getNames()
    {
        return names;
    }
}
