/*
 * Represents zero padding: readFrom consumes consecutive zero bytes up to the limit, writeTo emits
 * length zeros, and isValid is false.
 */
package AlvaTia;

class PaddingBlock extends BsonElement {
    public int length;

    public PaddingBlock() {
        this.length = 1;
        type = 0;
    }

    public PaddingBlock(int num) {
        length = num;
        type = 0;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void readFrom(PacketBuffer buff) {
        int start = buff.getPosition();
        int end = start;

        // Consume the run of zero bytes at the current position.
        while (end < buff.getLimit() && buff.getByte(end) == 0) end++;

        buff.setPosition(end);

        // Is 0 when the current byte is non-zero. Written padding reads back at the same length
        // only if a non-zero byte or the limit follows it.
        this.length = end - start;
    }

    @Override
    public void writeTo(PacketBuffer buff) {
        byte[] bytes = new byte[this.length];

        for (int i = 0; i < bytes.length; i++) bytes[i] = 0;

        buff.write(bytes);
    }

    @Override
    public String toString() {
        return "PADDING: (" + this.length + ")";
    }
}
