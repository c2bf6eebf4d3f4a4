/*
 * Finds plugin classes in the connection context's operation registry and instantiates them by
 * reflection, turning failures into DriverException. Operations, formatters, item formatters and
 * feed formatters all go through loadObject, which tries several name forms in turn and returns
 * null when none match; each typed loader turns that null into a not-found error. Function methods
 * are resolved once and kept in a table shared by all instances, keyed by class, method name and
 * parameter count.
 */
package AlvaTia;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class PluginLoader {
  /**
   * Guards the static method cache for every loader instance.
   */
  private final static Object instanceLock = new Object();
  private final static Hashtable cache = new Hashtable();
  /**
   * When null, instantiation errors are reported only through the thrown exception.
   */
  private MongoLogger logger;

  public PluginLoader(){
  }

  public static Object instantiate(Class cls) throws InstantiationException, IllegalAccessException{
    // Uses the class's accessible no-argument constructor; its failures reach the loaders, which
    // wrap them.
    return cls.newInstance();
  }

  public FeedFormatter loadFeedFormatter(String name, ConnectionContext2 ctx) throws DriverException {
    // Type code 4 picks the feed formatter prefix in loadObject; 2 is formatters, 3 item
    // formatters, 1 operations.
    Object obj = loadObject(name, 4, ctx);
    if (obj == null)
      throw new DriverException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
    return (FeedFormatter)obj;
  }

  public Formatter loadFormatter(String name, ConnectionContext2 ctx) throws DriverException {
    Object obj = loadObject(name, 2, ctx);
    if (obj == null)
      throw new DriverException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
    return (Formatter)obj;
  }

  public ItemFormatter2 loadItemFormatter(String name, ConnectionContext2 ctx) throws DriverException {
    Object obj = loadObject(name, 3, ctx);
    if (obj == null)
      throw new DriverException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
    return (ItemFormatter2)obj;
  }

  public Operation loadOperation(String name, ConnectionContext2 ctx) throws DriverException {
    Object obj = loadObject(name, 1, ctx);
    if (obj == null){
      throw new DriverException("rsb:load_operation", "The operation '" + name + "' could not be found.");
    }
    return (Operation)obj;
  }

  public CompiledScript loadCompiledScript(String type, ConnectionContext2 ctx) throws DriverException {
    OperationRegistry opReg = ctx.getRegistry();

    // Compiled scripts are looked up by the exact type with code 5, without loadObject's alias or
    // prefix handling.
    RegistryEntry entry = opReg.lookup(type, 5);
    if (entry == null || entry.entryClass == null)
      throw new DriverException("rsb:load_compiled_script", "The compiled script type '" + type + "' could not be found.");

    try{
      return (CompiledScript)instantiate(entry.entryClass);
    }catch (Exception ex){
      if (logger != null)
        logger.logException("Error while instantiating compiled script object", ex);
      throw new DriverException("rsb:load_compiled_script", "Unable to instantiate class " + type + ". " + ex.getMessage());
    }
  }

  public Method loadFunction(String className, String operationName, String[] paramTypes, ConnectionContext2 ctx) throws DriverException {
    // Only the parameter count goes into the key, not the types: class Util, method fmt and two
    // types give Util.fmt:2, and a null array gives Util.fmt:0.
    String cacheKey = className + "." + operationName + ":" + (paramTypes == null ? 0 : paramTypes.length);
    synchronized (instanceLock) {
      if (cache.containsKey(cacheKey))
        return (Method)cache.get(cacheKey);
    }

    // The registry lookup runs outside the lock, so concurrent callers may resolve the same key
    // twice; the last put wins.
    OperationRegistry opReg = ctx.getRegistry();
    // Functions are looked up with code 1, the same code operations use.
    RegistryEntry entry = opReg.lookup(className, 1);
    if (entry == null || entry.entryClass == null)
      throw new DriverException("rsb:load_function", "The function type '" + className + "' could not be found.");

    Method m = entry.findMethod(operationName, paramTypes);
    if (m == null)
      throw new DriverException("rsb:load_function", "The function '" + operationName + "' could not be found.");

    synchronized (instanceLock) {
      cache.put(cacheKey, m);
    }
    return m;
  }

  Object loadObject(String name, int type, ConnectionContext2 ctx) throws DriverException {
    // locate and instantiate the formatter using the current registry information
    OperationRegistry opReg = ctx.getRegistry();

    // Falls back to the given name when no alias resolves; only the operation branch below uses
    // the resolved name.
    String unaliasedName = ConfigUtil.resolveAlias(name);
    if (unaliasedName == null)
      unaliasedName = name;

    RegistryEntry entry = null;
    // Formatter kinds try prefix plus lowercased name, then prefix plus the name as given, then
    // the bare name; loading Json as a formatter tries rssbus.formatters.json,
    // rssbus.formatters.Json, then Json.
    if (entry == null && (type == 2 || type == 3 || type == 4)){
      String formatterType = "";
      if (type == 2)
        formatterType = "rssbus.formatters.";
      else if (type == 3)
        formatterType = "rssbus.itemformatters.";
      else if (type == 4)
        formatterType = "rssbus.feedformatters.";

      if (entry == null)
        entry = opReg.lookup(formatterType + name.toLowerCase(), type);

      if (entry == null)
        entry = opReg.lookup(formatterType + name, type);

      if (entry == null)
        entry = opReg.lookup(name, type);
    }else{
      // All other codes try rssbus. followed by the resolved name, then the resolved name alone.
      if (entry == null)
        entry = opReg.lookup("rssbus." + unaliasedName, type);

      if (entry == null)
        entry = opReg.lookup(unaliasedName, type);
    }

    try{
      // No match returns null rather than throwing, leaving the caller to pick the error.
      if (entry == null || entry.entryClass == null)
        return null;

      return instantiate(entry.entryClass);
    }catch (Exception ex){
      if (logger != null)
        logger.logException("Error while instantiating operation/formatter object", ex);
      throw new DriverException("rsb:load_operation", "Unable to instantiate class " + name + ". " + ex.getMessage());
    }
  }

}
