/*
 * Converts a raw column value into the Java value for a mapped type code, using the connection's
 * ValueFactory. Null passes through unchanged. Wrapped longs are unwrapped first, and codes 93 and
 * 12 may turn them into dates. Two driver types are treated as bytes held in strings and one more
 * as a UUID. The remaining cases go through a switch that calls the factory with zero, false or
 * null defaults.
 */
package AlvaTia;

import java.math.BigDecimal;
import java.util.UUID;

abstract class ValueConverter{
    protected final ValueFactory factory; 
    protected final ConnectionConfig connection;

    protected ValueConverter ( ConnectionConfig connection )
    {
        this.factory = connection.valueFactory; 
        this.connection = connection;
    }

    protected Object convertValue ( ColumnInfo2 column, int mappedType, Object value ) throws Exception
    {
        if ( null == value )
        {
            return value;
        }

        if (value instanceof LongValue)
        {
            long longValue = ((LongValue)value).getValue(); 

            // Code 93: a long DateUtils rejects becomes null; a valid one becomes a date.
            if (mappedType == 93) {
                if (!DateUtils.isValid(longValue)) {
                    return null;
                }
                return DateUtils.toDate( (Long.valueOf( longValue )) );
            } else if (mappedType == 12) {
                if (!DateUtils.isValid(longValue)) {
                    return StringUtils.fromLong(longValue);
                }
                return DateUtils.format(longValue, factory);
            }

            // Other codes continue below with the boxed Long in place of the wrapper.
            value = Long.valueOf(longValue);
        }

        int driverType = column.getSqlType();
        // For these two driver types, code 12 returns the value as is; any other code decodes it
        // to bytes, so the value must be a String here.
        if (driverType == 0xFFFFFFFE || driverType == 0xFFFFFFFD)
        {
            if ( mappedType == 12 )
            {
                return value;
            }
            else
            {
                return StringUtils.decodeBytes( (String)value );
            }
        }

        if (driverType == 66647)
        {
            byte[] raw = StringUtils.decodeBytes( (String)value); 

            String destType = AbstractMetaQuery.getTypeName(131);
            // When either source-type property names type 131, the bytes are reordered with the
            // connection's uuid representation before the UUID is built.
            if (StringUtils.sameText(destType, column.getProperty("__SOURCE_BSON_TYPE_NAME")) || StringUtils.sameText(destType, column.getProperty("other:datasourcedatatype")))
            {
                raw = MongoSqlUtils.reverseForLegacy(raw, connection.uuidRepresentation);
            }

            UUID guid = factory.toUuid(raw);
            if (mappedType == 12) {
                return factory.toText(guid, null);
            }
            return guid;
        }

        // Each listed code asks the factory for that type, with 0, false or null as the fallback;
        // an unlisted code returns the value unchanged.
        switch (mappedType) {
            case -5:
                return factory.toLong(value, 0L);
            case 4:
                return factory.toInt(value, 0);
            case 5:
                return factory.toShort(value, (short) 0);
            case -6:
                return factory.toByte(value, (byte) 0);
            case 12:
                return factory.toText(value, null);
            case 16:
                return factory.toBoolean(value, false);
            case 8:
                return factory.toDouble(value, 0.0D);
            case 6:
                return factory.toFloat(value, 0.0F);
            case 3:
                return factory.toDecimal(value, NULL_DECIMAL);
        }

        return value;
    }
     
    /**
     * Fallback for the decimal case, so a failed decimal conversion yields null rather than zero.
     */
    private static final BigDecimal NULL_DECIMAL = null;
}
