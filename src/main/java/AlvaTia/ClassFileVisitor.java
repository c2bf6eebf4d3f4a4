/*
 * Declares the callbacks that a consumer receives, one write method per kind of entry. Each entry
 * is identified by string tags and carries ints or arrays of ints, booleans, strings or bytes. The
 * interface fixes no order of calls; each implementer decides how an entry is recorded.
 */
package AlvaTia;

public interface ClassFileVisitor {

    void writeBooleanFlags(String tokenA, int tokenB, boolean[] flagsA);

    void writeIndexDefinition(
            String headerTag,
            int countA,
            String ownerTag,
            int[] idxA,
            String[] strA1,
            String[] strA2,
            String[] strA3);

    void writeIntField(String tokenA, int valueA, String tokenB);

    void writeStringPair(String tokenA, String tokenB);

    void writeBytes(String tokenA, String tokenB, byte[] bytesA);

    void writeSignature(String selfTag, String tokenA);

    /**
     * Has exactly the same parameter list as writeEncodedBytes, so callers choose between the two
     * by the method they call, not by the arguments they pass.
     */
    void writeEncodedBytesAlt(
            String tokenA, String tokenB, String tokenC, byte[] bytesA, boolean[] flags);

    void writeEncodedBytes(
            String tokenA, String tokenB, String tokenC, byte[] bytesA, boolean[] flags);

    void writeKeyBytes(String tokenA, String tokenB, String tokenC, byte[] bytesA);

    void writeLink(String ownerTag, String tokenA);

    void writeReference(String selfTag, String opTag);

    void writeBooleanPair(String tokenA, String tokenB, boolean[] flagsA);

    void writeOwnerRef(String tokenA, String tokenB);

    void writeNamedInt(String tokenA, int valueA, String tokenB, String reserved);

    void writeMethodDefinition(
            String selfTag,
            String tokenA,
            String tokenB,
            String tokenC,
            String tokenD,
            boolean[] flagsA,
            boolean[] flagsB,
            String[] strA,
            String reserved);

    void writeArrayDefinition(String selfTag, int countA, String tokenA, int[] idxB, boolean[] flagsA);

    void writeNamedIndex(String tokenA, String ownerTag, int countA);
}
