/*
 * Loads a saved feed from an in-memory map on the context or from a disk cache file, depending on
 * the URL. The first item merges into the context's main item. Each later item is merged into the
 * work item, which is then pushed onto the context.
 */
package AlvaTia;

import java.util.Vector;

public class SavedFeedLoader implements ItemHandler
{
    private String suffix = "";
    private String baseUrl = "";
    private String url;
    
    public SavedFeedLoader(String url)
    {
        baseUrl = url;
    }

    @Override
    public void validateItem(ConnectionContext2 context, boolean b) throws DriverException {
        // Nothing in this class changes suffix, so url equals the URL given to the constructor.
        url = baseUrl + suffix;
        String filePath = "";
        AttributeItem curr = null, aiMain = null;
        int cacheMode = FeedCache.CACHE_FILE;
        
        Vector v = null;
        
        // The memory form is checked first, and indexOf matches the marker anywhere in the URL.
        if (url.indexOf("rsbcache://local/mem/") != -1) {
            v = (Vector)context.savedFeeds.get(url);
        }
        else if (url.indexOf("rsbcache://local/disk/") != -1) {
            filePath = url.substring("rsbcache://local/disk/".length());
             
            // The cache path is resolved against the path on top of the context's path stack.
            FeedCache fc = new FeedCache((String) context.pathStack.peek(), FileAccess.normalizePath(filePath));
            fc.cacheFileName = FileAccess.normalizePath(filePath);
            fc.cacheMode = cacheMode;
            fc.mode = FeedCache.MODE_MERGE;
            fc.load(context);
            v = fc.getItems();
        }
        else {
            throw new DriverException("rsb:saved_feed", "The URL specified '" + url + "', is not a valid FeedHub saved feed URL.");
        }
        
        // A null list means the feed was not found and throws; an empty list changes nothing.
        if (v != null) {
            if (v.size() > 0) {
                aiMain = context.getMainItem();
                curr = context.getWorkItem();
                
                // Only the first item goes into the main item, so the loop below starts at index
                // 1.
                aiMain.mergeFrom((AttributeItem)v.get(0), true);
                for (int f = 1; f < v.size(); f++) {
                    AttributeItem next = (AttributeItem)v.get(f);
                    
                    // The same work item object is filtered, merged into and pushed on each pass.
                    curr.applyFilter("*");
                    
                    curr.mergeFrom(next, true);
                    context.pushItem(curr);                    
                }
            }
        }
        else {
            throw new DriverException("rsb:saved_feed", "The feed '" + url + "' is not one of the saved feeds.");
        }    
    }
}
