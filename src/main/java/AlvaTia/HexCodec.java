package AlvaTia;

@SuppressWarnings("serial")
public class HexCodec extends Codec {

    private static final char[] encodeTable = new char[64];
    private static final char[] urlEncodeTable = new char[64];

    private static final byte[] asciiDecodeTable = new byte[128];
    private static final byte[] byteDecodeTable = new byte[256];

    private static final int asciiDecodeTableLength = asciiDecodeTable.length;
    private static final int byteDecodeTableLength = byteDecodeTable.length;

    private static final char[] LOWER_HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] UPPER_HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Encodes a complete buffer as ASCII hex characters.
     *
     * @param input the input
     * @param isUpper true if upper case ASCII is desired; if false, lower case
     * @return the hex string
     */
    public static byte[] encodeHex(byte[] input, boolean isUpper) {
        return encodeHexRange(input, 0, input.length, isUpper);
    }

    /**
     * Encodes the specified range as ASCII hex characters.
     *
     * @param input the input
     * @param startIndex the start index (0-based)
     * @param length the number of bytes to encode
     * @param isUpper true if upper case ASCII is desired; if false, lower case
     * @return the hex string
     */
    public static byte[] encodeHexRange(byte[] input, int startIndex, int length, boolean isUpper) {
        // We'll guard against length being outside the bounds of input.Length!
        if ((startIndex + length) > input.length) {
            length = (input.length - startIndex);
        }

        byte[] output = new byte[(length * 2)];
        encodeHexInto(input, startIndex, output, 0, length, isUpper);
        return output;
    }

    /**
     * Encodes an input buffer into the specified output buffer as ASCII hex characters.
     *
     * @param input the input buffer
     * @param startIndex the start index (0-based) within the input
     * @param output the destination output buffer
     * @param outputIndex the start index (0-based) within the output
     * @param length the number of bytes to convert
     * @param isUpper true if upper case ASCII is desired; if false, lower case
     * @return the number of encoded bytes
     */
    public static int encodeHexInto(byte[] input, int startIndex, byte[] output, int outputIndex, int length, boolean isUpper) {
        // We'll guard against length being outside the bounds of input.Length!
        if ((startIndex + length) > input.length) {
            length = (input.length - startIndex);
        }

        // And against overflowing the output buffer.
        if ((outputIndex + (length * 2)) > output.length) {
            length = ((output.length - outputIndex) / 2);  // Each byte is two hex chars...and, w/o pesky remainders.
        }

        int offset = startIndex;
        int end = startIndex + length;
        char[] vocų = (isUpper) ? UPPER_HEX_DIGITS : LOWER_HEX_DIGITS;

        for (int index = offset; index < end; index++) {
            // Each byte gets a pair of hex chars in the target ASCII stream...
            byte inputByte = input[index];
            output[outputIndex++] = (byte)vocų[ (inputByte >> 4) & 0x0F ];
            output[outputIndex++] = (byte)vocų[ (inputByte & 0x0F) ];
        }

        return (length * 2);  // Every byte got encoded into two hex chars.
    }
}
