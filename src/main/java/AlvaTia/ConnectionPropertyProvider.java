/*
 * Exposes a connection's properties as one-element vectors under the _connection category. Reads
 * of _hashcode, connectionobject and _defaultlocation are computed specially, and any other name
 * reads the stored property. Writes are accepted only for names that start with an underscore,
 * except _hashcode.
 */
package AlvaTia;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class ConnectionPropertyProvider implements PropertyProvider {
  Connection2 connection;

  public ConnectionPropertyProvider(Connection2 connection) {
    this.connection = connection;
  }

  @Override
  public Vector getValues(String category) {
    String val = null;
    if (category.equals("_hashcode")) {
      val = connection.getHashCodeValue();
    }
    else if (category.equalsIgnoreCase("connectionobject")){
      val = connection.getConnectionObject();
    }else if (category.equals("_defaultlocation")){
      val = connection.getProperty("Location");
      if (val != null && val.length() > 0){
        if (val.startsWith("file://")){
          val = CoreUtil.fileUrlToPath(val);
        }
      }else{
        // With Location empty or unset, falls back to the parent directory of the connection's
        // file path; an exception leaves val null, so the method returns null.
        try{
          val = new File(connection.getFilePath()).getParent();
        }catch (Exception ex){}
      }
    }
    else {
      val = connection.getProperty(category);
    }

    if (null == val) {
      return null;
    }
    else {
      Vector values = new Vector();
      values.add(val);
      return values;
    }
  }

  @Override
  public String setValue(String category, String value) {
    if (category.startsWith("_") && !category.equals("_hashcode")) {
      connection.setProperty(category, (Object) value);
      return value;
    }
    else
      return null;
  }

  @Override
  public String[] getNames() {
    List props = connection.getPropertyNames();
    // Adds to the list returned by getPropertyNames, so that list must accept additions.
    props.add("connectionobject");
    return (String[]) props.toArray(new String[props.size()]);
  }

  @Override
  public String getCategory() {
    return "_connection";
  }

}
