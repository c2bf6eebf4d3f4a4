/*
 * Picks the value converter for copying a column between a source and a target SQL type, switching
 * first on the source type and then on the target type. Numeric and boolean sources may go to text
 * or to another numeric type. Dates, times and the code 66647 go only to text. Timestamps go to
 * text, or to a local date-time caster under encrypted settings. BLOB goes to binary types. Every
 * other pairing yields null.
 */
package AlvaTia;

import java.sql.Types;

class ColumnConverterFactory {

    /** Returns a data converter for data passing from source to target, or null if none is needed. */
    public static Transformer createConverter(
            ColumnInfo2 source,
            ColumnInfo2 target,
            ConnectionSettings connectionSettings,
            ReadLevel flatteningLevel) throws Exception
    {
        final int sourceType = source.getSqlType();
        final int targetType = target.getSqlType();

        switch (sourceType) {
            case Types.NUMERIC:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.BOOLEAN:
                // Text targets are checked before the same-type test, so every numeric or boolean
                // source going to CHAR or VARCHAR gets a NumberCastConverter.
                switch (targetType) {
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        return new NumberCastConverter(flatteningLevel);
                }
                // Identical numeric types need no converter. Other targets must be one of the
                // numeric codes below: INTEGER to BIGINT yields NumericCaster(BIGINT), while
                // INTEGER to BOOLEAN or DATE yields null.
                if (sourceType == targetType) {
                    return null;
                }
                switch (targetType) {
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.TINYINT:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.BIGINT:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.DOUBLE:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.NUMERIC:
                        break;
                    default:
                        return null;
                }
                return new NumericCaster(targetType);

            case java.sql.Types.DATE:
                switch (targetType) {
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        break;
                    default:
                        return null;
                }
                return new DateValueConverter();

            case java.sql.Types.TIME:
                switch (targetType) {
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        break;
                    default:
                        return null;
                }
                return new TimeValueConverter();

            case java.sql.Types.TIMESTAMP:
                // connectionSettings is read only on this branch. With encryption on and the
                // source's IsLocalDateTime property true under StringUtils.toBoolean (default
                // false), a LocalDateTimeCaster is returned for any target type, before the
                // text-only check below.
                if (connectionSettings.encrypted) {
                    String sourceAssigned = source.getProperty("IsLocalDateTime");
                    String targetAssigned = target.getProperty("IsLocalDateTime");
                    boolean isLocalSource = StringUtils.toBoolean(sourceAssigned, false);
                    boolean isLocalTarget = StringUtils.toBoolean(targetAssigned, false);
                    if (isLocalSource) {
                        return new LocalDateTimeCaster(isLocalTarget, target.getSqlType());
                    }
                }
                switch (targetType) {
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        break;
                    default:
                        return null;
                }
                return new TimestampConverter();

            // driver specific UUID type code
            case 66647:
                switch (targetType) {
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        break;
                    default:
                        return null;
                }
                return new UuidToVarcharCast(flatteningLevel);

            // Unlike the numeric case, BLOB to BLOB still gets a BlobConverter.
            case java.sql.Types.BLOB:
                switch (targetType) {
                    case java.sql.Types.BINARY:
                    case java.sql.Types.VARBINARY:
                    case java.sql.Types.LONGVARBINARY:
                    case java.sql.Types.BLOB:
                        break;
                    default:
                        return null;
                }
                return new BlobConverter();
        }
        // Reached for any source type not listed above.
        return null;
    }
}
