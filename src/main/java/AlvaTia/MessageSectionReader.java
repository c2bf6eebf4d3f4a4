package AlvaTia;

import java.io.ByteArrayOutputStream;

/**
 * Reads the sections of an OP_MSG reply and passes their documents on. Kind 0 holds one
 * document; kind 1 holds a size, an identifier and a sequence of documents. With the
 * checksumPresent flag the last 4 bytes are the checksum.
 */
class MessageSectionReader {
    private final int flags;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private Target target;

    /** Where the documents of the sections go. */
    private interface Target {
        void write(byte[] buffer, int offset, int length) throws Exception;
    }

    MessageSectionReader(int flags) {
        this.flags = flags;
    }

    public void read(byte[] buffer, int offset, int length, QueryResult channel) {
        this.target = channel::write;
        this.body.write(buffer, offset, length);
    }

    /** As read, for a reply whose documents a cursor page's writer turns into rows. */
    public void read(byte[] buffer, int offset, int length, AbstractDataWriter writer) {
        this.target = writer::write;
        this.body.write(buffer, offset, length);
    }

    public void finish() throws Exception {
        byte[] bytes = this.body.toByteArray();
        this.body.reset();
        int end = bytes.length - ((this.flags & 1) != 0 ? 4 : 0);
        int pos = 0;
        while (pos < end) {
            int kind = bytes[pos++];
            if (kind == 0) {
                int size = LittleEndian.readInt(bytes, pos);
                this.target.write(bytes, pos, size);
                pos += size;
            } else if (kind == 1) {
                int sectionEnd = pos + LittleEndian.readInt(bytes, pos);
                pos += 4;
                while (bytes[pos] != 0) {
                    pos++;
                }
                pos++;
                while (pos < sectionEnd) {
                    int size = LittleEndian.readInt(bytes, pos);
                    this.target.write(bytes, pos, size);
                    pos += size;
                }
            } else {
                throw ErrorMessages.newError("The reply message is invalid.");
            }
        }
    }
}
