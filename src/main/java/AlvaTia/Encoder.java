package AlvaTia;

/**
 * Writes a WHERE condition that is a function call (such as a MongoDB-specific operator) as the
 * BSON filter it stands for.
 */
interface Encoder {
    void encode(BsonWriter writer) throws Exception;
}
