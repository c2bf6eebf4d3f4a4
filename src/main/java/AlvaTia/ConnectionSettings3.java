/*
 * Public settings holder; every field starts as an empty string, null or the default bytes.
 */
package AlvaTia;

class ConnectionSettings3 {

    public CertificateWrapper connection = null;

    public byte[] payload = Defaults.DEFAULT_BYTES;

    public String host = "";

    public String database = "";

    public String username = "";

    public String password = "";
}
