package AlvaTia;

/**
 * Hosted services that require the find API.
 */
class CloudHosts {
    public static boolean isCloudHost(String host) {
        return StringUtils.endsWith(host, ".docdb.amazonaws.com", true);
    }
}
