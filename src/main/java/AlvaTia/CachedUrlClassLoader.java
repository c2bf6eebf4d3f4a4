/*
 * Caches one class loader per jar path in a static table, so repeated lookups for the same
 * normalized path share one loader and the classes it has already loaded. getLoader creates the
 * loader on the first request, with the calling thread's context loader as parent. On every call
 * it adds the jar's URL again, which addURL ignores when that URL is already listed.
 */
package AlvaTia;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;

public class CachedUrlClassLoader extends URLClassLoader {
  /**
   * Shared by all threads; getLoader holds its lock for the whole check, create and store
   * sequence, so two callers for one path cannot build two loaders.
   */
  private static Hashtable loaders = new Hashtable();

  public CachedUrlClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  public static CachedUrlClassLoader getLoader(String jarFilePath) throws Exception {
    String key = StringUtils.normalizeKey(StringUtils.normalizePath(jarFilePath));
    CachedUrlClassLoader ret;
    synchronized (loaders) {
      URL jarUrl = new File(jarFilePath).toURL();
      if (loaders.containsKey(key)) {
        ret = (CachedUrlClassLoader) loaders.get(key);
      } else {
        ret = createLoader(new URL[]{jarUrl}, Thread.currentThread().getContextClassLoader());
        loaders.put(key, ret);
      }

      ret.addURL(jarUrl);
    }
    return ret;
  }

  @Override
  public void addURL(URL url) {
    // Comparing against the current URLs keeps a single entry per jar even though getLoader adds
    // the URL on every call.
    if (!Arrays.asList(getURLs()).contains(url)) {
      super.addURL(url);
    }
  }

  public static CachedUrlClassLoader createLoader(final URL[] urls, final ClassLoader parent) {
    return (CachedUrlClassLoader)AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        return new PluginClassLoader(urls, parent);
      }
    });

  }
}
