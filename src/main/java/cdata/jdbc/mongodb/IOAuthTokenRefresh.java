/*
 * Takes the current token map and returns a refreshed map, or throws.
 */
package cdata.jdbc.mongodb;

import java.util.Map;

public interface IOAuthTokenRefresh {
    Map<String, String> refreshToken(Map<String, String> tokens) throws Exception;
}
