/*
 * Exposes a String-keyed map of TypeDescriptor objects.
 */
package AlvaTia;

import java.util.HashMap;

public interface TypeRegistry {
    HashMap<String, TypeDescriptor> getTypeMap();
}
