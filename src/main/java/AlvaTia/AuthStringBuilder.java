/*
 * Joins org and bearer token into a \001-separated auth string, and re-encodes it unless encoding
 * is -1.
 */
package AlvaTia;

class AuthStringBuilder extends AuthBuilderBase {

	public String buildAuthString(String org, String serverHost, String bearerToken) {
		
        // A token that already starts with "Bearer " is kept as is, so "abc" and "Bearer abc" give
        // the same string.
        if(!bearerToken.startsWith("Bearer ")) {
            bearerToken = "Bearer " + bearerToken;
        }
        
        String auth = "user=" + org + '\001' + "auth=" + bearerToken + '\001' + '\001';
        if(this.encoding != -1) {
            auth = NameUtil.bytesToString(NameUtil.encode(NameUtil.toBytes(auth), false));
        }
        return auth;
    }
	
}
