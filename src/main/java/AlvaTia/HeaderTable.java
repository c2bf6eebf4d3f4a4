/*
 * Keeps an ordered table of header name/value pairs whose positions serve as indices. A table
 * built for requests starts with a fixed list of 99 common pseudo-headers and headers at indices 0
 * to 98, and addEntry appends further pairs after them; any other table starts empty. Lookups scan
 * from index 0 and return the first hit, or -1 when nothing matches. Names are matched through
 * TextUtil.equalsIgnoreCase and values with exact String.equals. addEntry also keeps a running
 * size and an insert count for the pairs it adds.
 */
package AlvaTia;

import java.util.Vector;

class HeaderTable
{
    /**
     * Holds the fixed and the added entries in one list with the fixed ones first, so an added
     * entry's index is its position after them.
     */
    private Vector entries = new Vector();
    /**
     * Copied from the constructor's forRequest flag; the constructor uses it to decide whether to
     * preload the fixed entries.
     */
    private boolean useStaticTable;
    public long evictedCount = 0;
    /**
     * Counts addEntry calls only, so the preloaded entries leave it at 0.
     */
    private long insertCount = 0;
    private long maxSize = 0;
    /**
     * Sum, over entries added through addEntry, of name length plus value length plus 32, with
     * lengths taken as String.length() in chars. Preloaded entries add nothing. Example: adding
     * "x-id" with "abc" adds 4 + 3 + 32 = 39.
     */
    public long byteSize = 0;
    public long capacity = 0;

    public HeaderTable(boolean forRequest)
    {
        useStaticTable = forRequest;
        if (useStaticTable)
            initStaticTable();
    }

    public long getMaxSize()
    {
        return maxSize;
    }

    public void setMaxSize(long newLimit)
    {
        maxSize = newLimit;
    }

    public long getInsertCount()
    {
        return insertCount;
    }

    public int indexOfNameValue(String fieldName, String fieldValue)
    {
        // Linear scan in index order, so with duplicate names the lowest matching pair wins:
        // (":method", "GET") finds 17 in a request table.
        for (int i = 0; i < entries.size(); i++)
        {
            HeaderField entry = (HeaderField)entries.get(i);
            // The value must match exactly, case included, so (":method", "get") does not find the
            // GET entry.
            if (TextUtil.equalsIgnoreCase(entry.getName(), fieldName) && entry.getValue().equals(fieldValue))
                return i;
        }
        return -1;
    }

    public int indexOfName(String fieldName)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            HeaderField entry = (HeaderField)entries.get(i);
            // Returns the first entry with the name, whatever its value: ":method" gives 15 and
            // ":status" gives 24 in a request table.
            if (TextUtil.equalsIgnoreCase(entry.getName(), fieldName))
                return i;
        }
        return -1;
    }

    public HeaderField getEntry(int index)
    {
        // Indices count the preloaded entries too. An index outside 0 to size-1 makes Vector.get
        // throw ArrayIndexOutOfBoundsException.
        return (HeaderField)entries.get(index);
    }

    public boolean matchesEntry(String headerPath, String value)
    {
        return false;
    }

    public int addEntry(String fieldName, String fieldValue)
    {
        // Appends at the end and returns the new index: 99 for the first addition to a request
        // table, 0 for a table without preloaded entries. Both arguments are dereferenced for
        // their lengths, so neither may be null.
        entries.add(new HeaderField(fieldName, fieldValue));
        byteSize += fieldName.length() + fieldValue.length() + 32;
        insertCount += 1L;
        return entries.size() - 1;
    }

    private void initStaticTable()
    {
        // Starts a fresh list so the fixed entries occupy exactly indices 0 to 98.
        entries = new Vector();
        // Order is significant because each entry's index is its position in this sequence.
        // Inserting, removing or moving one entry shifts every later index, including those of
        // entries added through addEntry.
        entries.add(new HeaderField(":authority", ""));
        entries.add(new HeaderField(":path", "/"));
        entries.add(new HeaderField("age", "0"));
        entries.add(new HeaderField("content-disposition", ""));
        entries.add(new HeaderField("content-length", "0"));
        entries.add(new HeaderField("cookie", ""));
        entries.add(new HeaderField("date", ""));
        entries.add(new HeaderField("etag", ""));
        entries.add(new HeaderField("if-modified-since", ""));
        entries.add(new HeaderField("if-none-match", ""));
        entries.add(new HeaderField("last-modified", ""));
        entries.add(new HeaderField("link", ""));
        entries.add(new HeaderField("location", ""));
        entries.add(new HeaderField("referer", ""));
        entries.add(new HeaderField("set-cookie", ""));
        entries.add(new HeaderField(":method", "CONNECT"));
        entries.add(new HeaderField(":method", "DELETE"));
        entries.add(new HeaderField(":method", "GET"));
        entries.add(new HeaderField(":method", "HEAD"));
        entries.add(new HeaderField(":method", "OPTIONS"));
        entries.add(new HeaderField(":method", "POST"));
        entries.add(new HeaderField(":method", "PUT"));
        entries.add(new HeaderField(":scheme", "http"));
        entries.add(new HeaderField(":scheme", "https"));
        entries.add(new HeaderField(":status", "103"));
        entries.add(new HeaderField(":status", "200"));
        entries.add(new HeaderField(":status", "304"));
        entries.add(new HeaderField(":status", "404"));
        entries.add(new HeaderField(":status", "503"));
        entries.add(new HeaderField("accept", "*/*"));
        entries.add(new HeaderField("accept", "application/dns-message"));
        entries.add(new HeaderField("accept-encoding", "gzip, deflate, br"));
        entries.add(new HeaderField("accept-ranges", "bytes"));
        entries.add(new HeaderField("access-control-allow-headers", "cache-control"));
        entries.add(new HeaderField("access-control-allow-headers", "content-type"));
        entries.add(new HeaderField("access-control-allow-origin", "*"));
        entries.add(new HeaderField("cache-control", "max-age=0"));
        entries.add(new HeaderField("cache-control", "max-age=2592000"));
        entries.add(new HeaderField("cache-control", "max-age=604800"));
        entries.add(new HeaderField("cache-control", "no-cache"));
        entries.add(new HeaderField("cache-control", "no-store"));
        entries.add(new HeaderField("cache-control", "public, max-age=31536000"));
        entries.add(new HeaderField("content-encoding", "br"));
        entries.add(new HeaderField("content-encoding", "gzip"));
        entries.add(new HeaderField("content-type", "application/dns-message"));
        entries.add(new HeaderField("content-type", "application/javascript"));
        entries.add(new HeaderField("content-type", "application/json"));
        entries.add(new HeaderField("content-type", "application/x-www-form-urlencoded"));
        entries.add(new HeaderField("content-type", "image/gif"));
        entries.add(new HeaderField("content-type", "image/jpeg"));
        entries.add(new HeaderField("content-type", "image/png"));
        entries.add(new HeaderField("content-type", "text/css"));
        entries.add(new HeaderField("content-type", "text/html;charset=utf-8"));
        entries.add(new HeaderField("content-type", "text/plain"));
        entries.add(new HeaderField("content-type", "text/plain;charset=utf-8"));
        entries.add(new HeaderField("range", "bytes=0-"));
        entries.add(new HeaderField("strict-transport-security", "max-age=31536000"));
        entries.add(new HeaderField("strict-transport-security", "max-age=31536000;includesubdomains"));
        entries.add(new HeaderField("strict-transport-security", "max-age=31536000;includesubdomains;preload"));
        entries.add(new HeaderField("vary", "accept-encoding"));
        entries.add(new HeaderField("vary", "origin"));
        entries.add(new HeaderField("x-content-type-options", "nosniff"));
        entries.add(new HeaderField("x-xss-protection", "1; mode=block"));
        // More :status values continue at 63, after the block of common headers, so status codes
        // are not contiguous: 200 sits at 25 but 204 at 64.
        entries.add(new HeaderField(":status", "100"));
        entries.add(new HeaderField(":status", "204"));
        entries.add(new HeaderField(":status", "206"));
        entries.add(new HeaderField(":status", "302"));
        entries.add(new HeaderField(":status", "400"));
        entries.add(new HeaderField(":status", "403"));
        entries.add(new HeaderField(":status", "421"));
        entries.add(new HeaderField(":status", "425"));
        entries.add(new HeaderField(":status", "500"));
        entries.add(new HeaderField("accept-language", ""));
        entries.add(new HeaderField("access-control-allow-credentials", "FALSE"));
        entries.add(new HeaderField("access-control-allow-credentials", "TRUE"));
        entries.add(new HeaderField("access-control-allow-headers", "*"));
        entries.add(new HeaderField("access-control-allow-methods", "get"));
        entries.add(new HeaderField("access-control-allow-methods", "get, post, options"));
        entries.add(new HeaderField("access-control-allow-methods", "options"));
        entries.add(new HeaderField("access-control-expose-headers", "content-length"));
        entries.add(new HeaderField("access-control-request-headers", "content-type"));
        entries.add(new HeaderField("access-control-request-method", "get"));
        entries.add(new HeaderField("access-control-request-method", "post"));
        entries.add(new HeaderField("alt-svc", "clear"));
        entries.add(new HeaderField("authorization", ""));
        entries.add(new HeaderField("content-security-policy", "script-src 'none';object-src 'none';base-uri 'none'"));
        entries.add(new HeaderField("early-data", "1"));
        entries.add(new HeaderField("expect-ct", ""));
        entries.add(new HeaderField("forwarded", ""));
        entries.add(new HeaderField("if-range", ""));
        entries.add(new HeaderField("origin", ""));
        entries.add(new HeaderField("purpose", "prefetch"));
        entries.add(new HeaderField("server", ""));
        entries.add(new HeaderField("timing-allow-origin", "*"));
        entries.add(new HeaderField("upgrade-insecure-requests", "1"));
        entries.add(new HeaderField("user-agent", ""));
        entries.add(new HeaderField("x-forwarded-for", ""));
        entries.add(new HeaderField("x-frame-options", "deny"));
        entries.add(new HeaderField("x-frame-options", "sameorigin"));
    }
}
