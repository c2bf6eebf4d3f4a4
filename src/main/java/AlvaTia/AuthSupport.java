/*
 * Builds a credential string by passing the name and value to CredentialEncoder.
 */
package AlvaTia;

class AuthSupport {
    public static String buildCredential(String name, String value) {
        return CredentialEncoder.encode(name, value);
    }
}
