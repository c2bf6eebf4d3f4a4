/*
 * Keyed token storage with per-key locks; acquireLock takes a timeout and may throw.
 */
package cdata.jdbc.mongodb;

public interface ITokenStore {
    String readToken(String key) throws Exception;

    void writeToken(String key, String value) throws Exception;

    void acquireLock(String key, int timeout) throws Exception;

    void releaseLock(String key) throws Exception;
}
