/*
 * Static helpers: one derives a base64 key from hash codes and the clock, and the other appends an
 * "@" namespace, taken from a source name, to a name.
 */
package AlvaTia;

class KeyUtils {
	/**
	 * Creates a key from the hash codes of the given object and the current time.
	 */
	
	public static String generateKey(Defaults defaults, int padLength) {
	
		// The clock term makes repeated calls differ. The hashed text is padded to padLength and
		// then to 8 before base64 encoding.
		long time = System.currentTimeMillis() + defaults.hashCode() + new Object().hashCode();
		return StringUtils.encodeBase64(NameUtil.pad(8, NameUtil.pad(padLength, NameUtil.hash("" + defaults.hashCode() + time))));
	
	}
	
	public static String qualifyName(String name, String sourceName) {
	
		// Only the text between the first "<" and the next ">" is kept, or everything after "<"
		// when no ">" follows, so "x<db@ns>" becomes "db@ns".
		if (sourceName.indexOf("<") >= 0) {
			
			int startIndex = sourceName.indexOf("<") + 1;
			if (startIndex > 0) {
				
				int endIndex = sourceName.indexOf(">", startIndex);
				if (endIndex > startIndex) {
					
					sourceName = sourceName.substring(startIndex, endIndex);
					
				} else {
					
					sourceName = sourceName.substring(startIndex);
					
				}
				
				
			}
			
		}
		
		// A name already holding "@" comes back unchanged. Otherwise it gets the source's own
		// "@..." suffix, or "@" plus the whole source: "t" with "db@ns" gives "t@ns", and with
		// "db" gives "t@db".
		if (name.indexOf("@") < 0) {
			
			// no namespace set, use source name
			String namespace = null;
			int namespaceIndex = sourceName.indexOf("@");
			if (namespaceIndex > 0) {
				
				namespace = sourceName.substring(namespaceIndex);
				
			} else {
				
				namespace = "@" + sourceName;
			
			}
			
			if (name.indexOf(namespace) < 0) {
				
				name = name + namespace;	
				
			}
			
		}
		
		return name;
		
	}
	
}
