package AlvaTia;

import java.io.IOException;

public interface ItemLookup
    extends Lookup
{  /**
    * Resolves a reference
    * index String Table/class name
    * value String Item name
    * @return resulting array
    * @throws IOException
    * @throws DriverException
    */
   ResolvedItem[] lookupAll(String index, String value, String next)
       throws IOException, DriverException;
           
   boolean exists(String index, String key)
       throws IOException, DriverException;

   String resolve(String index, String items)
       throws IOException, DriverException;

   String translate(String key)
       throws IOException, DriverException;

}
