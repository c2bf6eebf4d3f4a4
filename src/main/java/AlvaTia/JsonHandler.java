package AlvaTia;

import java.math.BigDecimal;

/**
 * Listener of BsonDecoder: one startDocument / value / endDocument triple per element.
 */
public interface JsonHandler {
    void startDocument(String fieldName, int documentType);

    void endDocument(String name);

    void onString(String value);

    void onLong(Long value);

    void onInteger(Integer value);

    void onDecimal(BigDecimal value);

    void onDouble(Double value);

    void onBoolean(Boolean value);
}
