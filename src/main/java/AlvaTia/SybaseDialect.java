/*
 * Sybase adapter that reports its product name, recognises Sybase JDBC URLs and decides which SQL
 * type names count as integral.
 */
package AlvaTia;

public class SybaseDialect extends BaseDatabaseAdapter {

    public SybaseDialect(ConnectionSettings2 provider) {
        super(provider);
    }

    @Override
    public String productName() {
        return "Sybase";
    }

    /**
     * Null or empty URLs are rejected first; after that, any URL containing "sybase" in any letter
     * case matches.
     */
    public static boolean isSybaseUrl(final String url) {
        return !StringUtils.isEmpty(url) &&
                (StringUtils.containsIgnoreCase(url, "sybase") ||
                        StringUtils.containsIgnoreCase(url, "cdata.jdbc.sybase.SybaseDriver"));
    }

    /**
     * Matches only the four listed names, ignoring case, and returns false for everything else,
     * plain INT included, without consulting the base adapter.
     */
    @Override
    protected boolean isIntegralType(String sqlType) {
        if (StringUtils.equalsIgnoreCase(sqlType, "UNSIGNED BIGINT")) {
            return true;
        }
        if (StringUtils.equalsIgnoreCase(sqlType, "UNSIGNED INT")) {
            return true;
        }
        if (StringUtils.equalsIgnoreCase(sqlType, "UNSIGNED INTEGER")) {
            return true;
        }
        if (StringUtils.equalsIgnoreCase(sqlType, "TINYINT")) {
            return true;
        }
        return false;
    }
}
