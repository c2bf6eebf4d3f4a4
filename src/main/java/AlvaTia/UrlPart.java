/*
 * URL part holding a name, scheme, base path and original text, matched case-insensitively against
 * a given string.
 */
package AlvaTia;

class UrlPart {
	public String name = "";
	public String scheme = "";
	public String basePath = "";
	public String original = "";
	
	public UrlPart() {
		
	}
	
	public UrlPart(String name) {
		this.name = name;
		this.scheme = "";
		this.basePath = "";
		this.original = name;
	}
	
	public UrlPart(String scheme, String name, String basePath, String original) {
		this.name = name;
		this.scheme = scheme;
		this.basePath = basePath;
		this.original = original;
	}
	
	/**
	 * Inserts a slash only when basePath is non-empty and lacks one: "api" with "x" gives "api/x",
	 * "api/" gives "api/x", and an empty basePath gives "x".
	 */
	public String getFullPath() {
		String path = this.name;
		if(this.basePath.length() > 0) {
			if(!this.basePath.endsWith("/")) {
				path = "/" + path;
			}
		}
		
		return (this.basePath + path);
	}
	
	/**
	 * value must be non-null once the first two checks fail, because the full-path check calls a
	 * method on it.
	 */
	public boolean matches(String value) {
		return (this.original.equalsIgnoreCase(value) || this.name.equalsIgnoreCase(value) || value.equalsIgnoreCase(this.getFullPath()));
	}
}
