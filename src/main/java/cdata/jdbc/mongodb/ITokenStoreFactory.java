/*
 * Supplies an ITokenStore for a given name, or throws on failure.
 */
package cdata.jdbc.mongodb;

public interface ITokenStoreFactory {
    ITokenStore getStore(String name) throws Exception;
}
