/*
 * Derives a password hash of hashLength bytes by filling a matrix of 1024-byte blocks. First, the
 * configuration, password, salt, optional secret and associated data are digested into a 64-byte
 * seed. The seed is expanded into the first two blocks of each lane. Then `iterations` passes fill
 * every block by compressing its predecessor with a reference block, chosen either from the
 * previous block's contents or from a counter-derived stream. Finally, the last block of each lane
 * is XORed together and expanded to the output. The setters must run before hash(), which reads
 * the fields without changing them and builds its own digest and blocks on each call.
 */
package AlvaTia;

public class Argon2Hasher {
    /**
     * Only hashLength gets a nonzero default (80 bytes). With parallelism left at 0, hash() throws
     * ArithmeticException at the division by 4 * parallelism, and a null password fails when its
     * length is read.
     */
    public Argon2Hasher() {
        this.type = 0;
        this.iterations = 0;
        this.memoryCost = 0;
        this.parallelism = 0;
        this.hashLength = 80;
        this.password = null;
        this.secret = null;
        this.associatedData = null;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setIterations(int value) {
        this.iterations = value;
    }

    public void setMemoryCost(int value) {
        this.memoryCost = value;
    }

    public void setParallelism(int value) {
        this.parallelism = value;
    }

    public void setHashLength(int value) {
        this.hashLength = value;
    }

    /**
     * Keeps the caller's array itself, as setSecret and setAssociatedData do, so any change the
     * caller makes to it before hash() runs is what gets hashed.
     */
    public void setPassword(byte[] value) {
        this.password = value;
    }

    public void setSecret(byte[] value) {
        this.secret = value;
    }

    public void setAssociatedData(byte[] value) {
        this.associatedData = value;
    }

    /**
     * salt_off and salt_len select the salt bytes, and salt_len is also hashed as the salt's
     * 4-byte length prefix.
     */
    public byte[] hash(byte[] salt, int salt_off, int salt_len)
        throws CryptoException {
        int i;
        byte[] hash;
        byte[] _hash;
        int n_segs;
        int seg_len;
        int n_blocks;
        byte[][] blocks;
        Blake2bHash digest;

        // Every parameter enters the seed as a 4-byte little-endian int from intToBytes, and each
        // variable-length input is preceded by its length, so the encoding fixes where one input
        // ends and the next begins.
        digest = (Blake2bHash) CipherFactory2.createDigest("blake2B");
        digest.process(intToBytes(parallelism), 0, 4, null, 0);
        digest.process(intToBytes(hashLength), 0, 4, null, 0);
        digest.process(intToBytes(memoryCost), 0, 4, null, 0);
        digest.process(intToBytes(iterations), 0, 4, null, 0);
        digest.process(intToBytes(VERSION), 0, 4, null, 0);
        digest.process(intToBytes(type), 0, 4, null, 0);
        digest.process(intToBytes(password.length), 0, 4, null, 0);
        digest.process(password, 0, password.length, null, 0);
        digest.process(intToBytes(salt_len), 0, 4, null, 0);
        digest.process(salt, salt_off, salt_len, null, 0);
        // A null secret and an empty one both contribute only a zero length, so they give the same
        // hash; associated data follows the same rule below.
        if (secret == null || secret.length == 0) {
            digest.process(intToBytes(0), 0, 4, null, 0);
        } else {
            digest.process(intToBytes(secret.length), 0, 4, null, 0);
            digest.process(secret, 0, secret.length, null, 0);
        }
        if (associatedData == null || associatedData.length == 0) {
            digest.update(intToBytes(0), 0, 4);
        } else {
            digest.process(intToBytes(associatedData.length), 0, 4, null, 0);
            digest.update(associatedData, 0, associatedData.length);
        }
        // _hash is the seed; lane initialisation below reads exactly its first 64 bytes.
        _hash = CipherFactory2.doFinal(digest);

        // Integer division rounds memory down to a multiple of 4 * parallelism blocks: memoryCost
        // 1000 with parallelism 3 gives seg_len 83, n_segs 332 blocks per lane and n_blocks 996.
        // Lane L owns indices L * n_segs up to L * n_segs + n_segs - 1.
        seg_len = memoryCost / (4 * parallelism);
        n_segs = 4 * seg_len;

        n_blocks = n_segs * parallelism;
        // New Java arrays are zero-filled, and compress XORs into its target, so in pass 0 each
        // block write acts as a plain store.
        blocks = new byte[n_blocks][];
        for (i = 0; i < n_blocks; i++) {
            blocks[i] = new byte[BLOCK_SIZE];
        }

        // Block 0 of each lane is expanded from the seed, index 0 and the lane number, behind
        // initBlake2's 1024-byte length prefix; the next loop does the same with index 1 for block
        // 1.
        for (int lane = 0; lane < parallelism; lane++) {
            digest = initBlake2(digest, BLOCK_SIZE);
            digest.process(_hash, 0, 64, null, 0);
            digest.process(intToBytes(0), 0, 4, null, 0);
            digest.update(intToBytes(lane), 0, 4);
            deriveBytes(digest, BLOCK_SIZE, blocks[lane * n_segs], 0);
        }

        for (int lane = 0; lane < parallelism; lane++) {
            digest = initBlake2(digest, BLOCK_SIZE);
            digest.process(_hash, 0, 64, null, 0);
            digest.process(intToBytes(1), 0, 4, null, 0);
            digest.update(intToBytes(lane), 0, 4);
            deriveBytes(digest, BLOCK_SIZE, blocks[lane * n_segs + 1], 0);
        }

        // start skips the two seeded blocks, but only in the first segment of pass 0, because it
        // is reset to 0 after that segment.
        int start = 2;
        // addressable picks where J1 and J2 come from: when true, the previous block's first 8
        // bytes; when false, the counter-derived dep block. TYPE_D uses the previous block
        // throughout. TYPE_ID switches at the third segment of pass 0 and stays switched. Any
        // other type always uses dep.
        boolean addressable = type == TYPE_D ? true : false;
        byte[] dep = new byte[BLOCK_SIZE];
        for (int pass = 0; pass < iterations; pass++) {
            for (int i_seg = 0; i_seg < 4; i_seg++) {
                if (pass == 0 && i_seg == 2 && type == TYPE_ID) {
                    addressable = true;
                }
                for (int lane = 0; lane < parallelism; lane++) {
                    for (int i_blk = start; i_blk < seg_len; i_blk++) {
                        // seg_blk_off is the block's index within its lane, and cur_off is its
                        // predecessor. cur_off wraps to the lane's last block when seg_blk_off is
                        // 0, which happens only from pass 1 on, since start is 2 in pass 0.
                        int seg_blk_off = i_seg * seg_len + i_blk;
                        int cur_off = seg_blk_off == 0 ? n_segs - 1 : seg_blk_off - 1;
                        int J1;
                        int J2;
                        if (addressable) {
                            J1 = readInt(blocks[lane * n_segs + cur_off], 0);
                            J2 = readInt(blocks[lane * n_segs + cur_off], 4);
                        } else {
                            // dep is rebuilt at the segment's first computed block and at every
                            // multiple of SYNC_POINTS, then serves the following blocks with one
                            // 8-byte pair each. Its input packs pass, lane, segment, total blocks,
                            // passes, type and a counter as 8-byte little-endian words. The
                            // counter i_blk / 128 + 1 is 1 for blocks 0-127 and 2 for 128-255, so
                            // each refill differs.
                            if (i_blk == start || i_blk % SYNC_POINTS == 0) {
                                byte[] counter_input = new byte[BLOCK_SIZE];
                                writeLong(counter_input, 0, pass);
                                writeLong(counter_input, 1 * 8, lane);
                                writeLong(counter_input, 2 * 8, i_seg);
                                writeLong(counter_input, 3 * 8, n_blocks);
                                writeLong(counter_input, 4 * 8, iterations);
                                writeLong(counter_input, 5 * 8, type);
                                writeLong(counter_input, 6 * 8, i_blk / SYNC_POINTS + 1);

                                byte[] temp = new byte[BLOCK_SIZE];
                                // temp becomes the compression of the counter input against an
                                // all-zero operand, then dep becomes the compression of temp. dep
                                // is reallocated first so that the XOR into it starts from zeros.
                                compress(temp, 0, temp, 0, counter_input, 0);

                                dep = new byte[BLOCK_SIZE];

                                compress(dep, 0, dep, 0, temp, 0);
                            }
                            // The pair index k = i_blk % 128 gives bytes 8k..8k+3 for J1 and
                            // 8k+4..8k+7 for J2; for i_blk 130 that is bytes 16 to 23.
                            J1 = readInt(dep, 8 * (i_blk % SYNC_POINTS));
                            J2 = readInt(dep, 8 * (i_blk % SYNC_POINTS) + 4);
                        }
                        // Throughout the first segment of pass 0 the reference lane is the block's
                        // own lane. Otherwise J2 is read as unsigned and taken modulo parallelism:
                        // J2 = -1 (4294967295) with 4 lanes picks lane 3.
                        int lane_off = pass == 0 && i_seg == 0 ? lane : (int)((J2 & 0xFFFFFFFFL) % parallelism);
                        // The reference window starts at block 0 in pass 0. In later passes it
                        // starts at the segment after the current one, so seg_len 256 and i_seg 1
                        // give 512.
                        int start_off = pass == 0 ? 0 : ((i_seg + 1) % n_segs) * seg_len;
                        int ref_off;
                        // In its own lane, the window ends at the predecessor block. In another
                        // lane it ends at the start of the current segment, stepped back one block
                        // modulo the lane size when i_blk is 0.
                        if (lane_off == lane) {
                            ref_off = cur_off;
                        } else {
                            ref_off = seg_len * i_seg;
                            if (i_blk == 0) {
                                ref_off = (ref_off + n_segs - 1) % n_segs;
                            }
                        }
                        // ref_area_size is the window length from start_off, with wrap-around. J1
                        // squared keeps its high 32 bits, and scaling the window size by that
                        // value the same way maps small squares near the window's end. For window
                        // 100, start_off 0 and J1 = 0x80000000: j1_squared is 2^30, 100 * 2^30 >>
                        // 32 = 25, and ref_off = 100 - 1 - 25 = 74.
                        int ref_area_size = (ref_off + n_segs - start_off) % n_segs;
                        int j1_squared = (int)((J1 & 0xFFFFFFFFL) * (J1 & 0xFFFFFFFFL) >> 32);
                        ref_off = (start_off + (ref_area_size - 1
                            - (int)((ref_area_size & 0xFFFFFFFFL) * (j1_squared & 0xFFFFFFFFL) >> 32))) % n_segs;

                        // The result of compressing the previous and reference blocks is XORed
                        // into the block's current contents, which are zero in pass 0 and the
                        // earlier pass's value afterwards.
                        byte[] out = blocks[lane * n_segs + seg_blk_off];
                        byte[] in1 = blocks[lane * n_segs + cur_off];
                        byte[] in2 = blocks[lane_off * n_segs + ref_off];
                        compress(out, 0, in1, 0, in2, 0);
                    }
                }
                // After this reset, every later segment and pass computes all seg_len blocks.
                start = 0;
            }
        }
        // The final block is the XOR of each lane's last block; for two lanes those are indices
        // n_segs - 1 and 2 * n_segs - 1. It is then expanded to hashLength bytes behind
        // initBlake2's length prefix.
        byte[] B_final = new byte[BLOCK_SIZE];
        System.arraycopy(blocks[n_segs - 1], 0, B_final, 0, BLOCK_SIZE);
        for (int lane = 1; lane < parallelism; lane++) {
            xorBytes(B_final, 0, B_final, 0,
                blocks[lane * n_segs + n_segs -1], 0, BLOCK_SIZE);
        }
        hash = new byte[hashLength];
        digest = initBlake2(digest, hashLength);
        digest.update(B_final, 0, BLOCK_SIZE);
        deriveBytes(digest, hashLength, hash, 0);
        return hash;
    }

    /**
     * Little-endian: 0x01020304 becomes the bytes 04 03 02 01.
     */
    private byte[] intToBytes(int value) {
        return new byte[] {
            (byte)(value & 0xFF),
            (byte)((value >> 8) & 0xFF),
            (byte)((value >> 16) & 0xFF),
            (byte)((value >> 24) & 0xFF)
        };
    }

    //
    // XOR(a, b).
    //
    // PARAMS:
    // out_offset - offset of result.
    // out      - result.
    // a_offset - first value offset.
    // a        - first value.
    // b_offset - second value offset.
    // b        - second value.
    // length   - length of all values.
    //
    private void xorBytes(byte[] out, int out_offset,
        byte[] a, int a_offset, byte[] b, int b_offset, int length) {
        int i;
        // Works in 16-byte chunks; a length that is not a multiple of 16 leaves out unchanged.
        // hash() always passes BLOCK_SIZE, which is a multiple of 16.
        if ((length & 15 )!= 0) {
            return;
        } else {
            while (length >= 16) {
                length -= 16;
                for (i = 0; i < 16; i++) {
                    out[out_offset++] = (byte)(a[a_offset++] ^ b[b_offset++]);
                }
            }
        }
    }

    /**
     * Assembles four bytes low byte first, the inverse of writeInt.
     */
    private int readInt(byte[] data, int offset) {
        return (int)(
            (data[offset + 0] & 0xFF)
            | ((data[offset + 1] & 0xFF) << 8)
            | ((data[offset + 2] & 0xFF) << 16)
            | ((data[offset + 3] & 0xFF) << 24)
        );
    }

    private void writeInt(byte[] data, int offset, int value) {
        data[offset + 0] = (byte)value;
        data[offset + 1] = (byte)(value >> 8);
        data[offset + 2] = (byte)(value >> 16);
        data[offset + 3] = (byte)(value >> 24);
    }

    private void writeLong(byte[] data, int offset, long value) {
        data[offset + 0] = (byte)value;
        data[offset + 1] = (byte)(value >> 8);
        data[offset + 2] = (byte)(value >> 16);
        data[offset + 3] = (byte)(value >> 24);
        data[offset + 4] = (byte)(value >> 32);
        data[offset + 5] = (byte)(value >> 40);
        data[offset + 6] = (byte)(value >> 48);
        data[offset + 7] = (byte)(value >> 56);
    }

    /**
     * The digest's output is capped at 64 bytes, but the full requested length, not the cap, is
     * fed as the 4-byte prefix. Callers then add their own input and pass the same length to
     * deriveBytes.
     */
    private Blake2bHash initBlake2(
        Blake2bHash digest, int length) throws CryptoException {
        digest.reset();
        digest.setOutputLength(length > 64 ? 64 : length);
        digest.process(intToBytes(length), 0, 4, null, 0);
        return digest;
    }

    /**
     * For lengths above 64, each round keeps the first 32 bytes of a 64-byte digest and rehashes
     * all 64 bytes; the last digest is sized to what remains and copied whole. For 1024 bytes, 30
     * rounds give 960 bytes and a final 64 completes them; for 80 bytes, one round gives 32 and a
     * 48-byte digest follows. The loop relies on initBlake2 having set a 64-byte output.
     */
    private Blake2bHash deriveBytes(Blake2bHash digest,
        int length, byte[] output, int offset) throws CryptoException {
        byte[] buffer;
        int pos;

        buffer = null;
        pos = offset;

        while (length > 64) {
            buffer = CipherFactory2.doFinal(digest);
            System.arraycopy(buffer, 0, output, pos, 32);
            pos += 32;
            length -= 32;
            digest.reset();
            digest.setOutputLength(length > 64 ? 64 : length);
            digest.update(buffer, 0, 64);
        }
        buffer = CipherFactory2.doFinal(digest);
        System.arraycopy(buffer, 0, output, pos, length);
        return digest;
    }

    /**
     * Returns the high 32 bits of the unsigned product of a and b, built from 16-bit halves as
     * a0b0 plus the carries out of the cross products and a1b1's upper half. Int overflow in the
     * partial products only wraps their bit patterns, which are combined modulo 2^32.
     * multiply(0x10000, 0x10000) is 1.
     */
    private int multiply(int a, int b) {
        int a0 = (a >> 16) & 0xFFFF;
        int a1 = (int)(a & 0xFFFF);
        int b0 = (b >> 16) & 0xFFFF;
        int b1 = (int)(b & 0xFFFF);

        int a0b0 = a0 * b0;
        int a0b1 = a0 * b1;
        int a1b0 = a1 * b0;
        int a1b1 = a1 * b1;
        int tmp = (int)(((long)a0 * b1 + (long)a1 * b0) >> 16);

        tmp = (int)((tmp & 0xFFFFF) + a0b0
            + ((((a0b1 + a1b0) & 0xFFFF) + ((a1b1 >> 16) & 0xFFFF)) >> 16));
        return tmp;
    }

    /**
     * Returns the low 32 bits of the product, the same as int multiplication; only the cross
     * products' low 16 bits reach the result. multiplyLow(0x10000, 0x10000) is 0.
     */
    private int multiplyLow(int a, int b) {
        int a0 = (a >> 16) & 0xFFFF;
        int a1 = (int)(a & 0xFFFF);
        int b0 = (b >> 16) & 0xFFFF;
        int b1 = (int)(b & 0xFFFF);
        int a0b1 = (a0 * b1);
        int a1b0 = (a1 * b0);
        int a1b1 = (a1 * b1);

        int tmp = ((a0b1 + a1b0) & 0xFFFF);

        tmp = (tmp << 16) + a1b1;
        return tmp;
    }

    /**
     * Mixes four 64-bit words held in work as int pairs, with +0 the high half and +1 the low
     * half, the layout compress stores. Each additive step computes x = x + y + 2 * low32(x) *
     * low32(y) modulo 2^64. hi is the doubled product's high word, with lo's top bit shifted in.
     * tmp sums the low words, and its bits above 32 carry into the high word.
     */
    private void gMix(int[] work, int astart, int bstart, int cstart, int dstart) {
        int hi = 0;
        int lo = 0;
        long tmp = 0L;

        hi = multiply(work[astart + 1], work[bstart + 1]);
        lo = multiplyLow(work[astart + 1], work[bstart + 1]);

        hi = (hi << 1) + ((int)(lo >> 24 & 0xFF) >> 7);

        tmp = (work[astart + 1] & 0x00000000FFFFFFFFL)
            + (work[bstart + 1] & 0x00000000FFFFFFFFL)
            + (lo << 1 & 0x00000000FFFFFFFFL);

        work[astart + 0] += work[bstart + 0] + hi + (int)(tmp >> 32);
        work[astart + 1] = (int)(tmp & 0xFFFFFFFF);

        // d ^= a, then a 32-bit rotation done by swapping the halves.
        lo = work[dstart + 0] ^ work[astart + 0];
        hi = work[dstart + 1] ^ work[astart + 1];
        work[dstart + 0] = hi;
        work[dstart + 1] = lo;

        hi = multiply(work[cstart + 1], work[dstart + 1]);
        lo = multiplyLow(work[cstart + 1], work[dstart + 1]);

        hi = (hi << 1) + ((int)(lo >> 24 & 0xFF) >> 7);
        tmp = (work[cstart + 1] & 0x00000000FFFFFFFFL)
            + (work[dstart + 1] & 0x00000000FFFFFFFFL)
            + (lo << 1 & 0x00000000FFFFFFFFL);

        work[cstart + 0] += work[dstart + 0] + hi + (int)(tmp >> 32);
        work[cstart + 1] = (int)(tmp & 0xFFFFFFFF);

        // b ^= c, rotated right by 24 bits: each new half is the other old half shifted left 8,
        // with the top byte of its own old half filled in below.
        lo = work[bstart + 0] ^ work[cstart + 0];
        hi = work[bstart + 1] ^ work[cstart + 1];
        work[bstart + 0] = (int)(hi << 8 | (int)(lo >> 24 & 0xFF));
        work[bstart + 1] = (int)(lo << 8 | (int)(hi >> 24 & 0xFF));

        hi = multiply(work[astart + 1], work[bstart + 1]);
        lo = multiplyLow(work[astart + 1], work[bstart + 1]);

        hi = (hi << 1) + ((int)(lo >> 24 & 0xFF) >> 7);
        tmp = (work[astart + 1] & 0x00000000FFFFFFFFL)
            + (work[bstart + 1] & 0x00000000FFFFFFFFL)
            + (lo << 1 & 0x00000000FFFFFFFFL);

        work[astart + 0] += work[bstart + 0] + hi + (int)(tmp >> 32);
        work[astart + 1] = (int)(tmp & 0xFFFFFFFF);

        // d ^= a, rotated right by 16 bits in the same half-swapping way.
        lo = work[dstart + 0] ^ work[astart + 0];
        hi = work[dstart + 1] ^ work[astart + 1];
        work[dstart + 0] = (int)(hi << 16 ^ (int)((int)(lo >> 16) & 0xFFFF));
        work[dstart + 1] = (int)(lo << 16 ^ (int)((int)(hi >> 16) & 0xFFFF));

        hi = multiply(work[cstart + 1], work[dstart + 1]);
        lo = multiplyLow(work[cstart + 1], work[dstart + 1]);

        hi = (hi << 1) + ((int)(lo >> 24 & 0xFF) >> 7);
        tmp = (work[cstart + 1] & 0x00000000FFFFFFFFL)
            + (work[dstart + 1] & 0x00000000FFFFFFFFL)
            + (lo << 1 & 0x00000000FFFFFFFFL);

        work[cstart + 0] += work[dstart + 0] + hi + (int)(tmp >> 32);
        work[cstart + 1] = (int)(tmp & 0xFFFFFFFF);

        // b ^= c, rotated left by 1 bit: each half takes in the top bit of the other.
        lo = work[bstart + 0] ^ work[cstart + 0];
        hi = work[bstart + 1] ^ work[cstart + 1];
        work[bstart + 0] = (int)(lo << 1 ^ (int)((int)(hi >> 24 & 0xFF) >> 7));
        work[bstart + 1] = (int)(hi << 1 ^ (int)((int)(lo >> 24 & 0xFF) >> 7));
    }

    /**
     * Copies 16 words from src into dst, the words start + k * stride and the one after it for k 0
     * to 7, then mixes them in dst and leaves src unchanged. Seen as a 4x4 grid v0..v15 with v[2k
     * + j], the first four gMix calls mix the columns and the last four the diagonals, e.g. (v0,
     * v5, v10, v15). Word offsets are doubled to int indices.
     */
    private void permuteRound(int[] dst, int dstStart, int dstStride,
        int[] src, int srcStart, int srcStride) {
        for (int i = 0; i < 8; i ++) {
            dst[(dstStart + i * dstStride) * 2] = src[(srcStart + i * srcStride) * 2];
            dst[(dstStart + i * dstStride) * 2 + 1] = src[(srcStart + i * srcStride) * 2 + 1];
            dst[(dstStart + i * dstStride) * 2 + 2] = src[(srcStart + i * srcStride) * 2 + 2];
            dst[(dstStart + i * dstStride) * 2 + 3] = src[(srcStart + i * srcStride) * 2 + 3];
        }
        gMix(dst, (dstStart + 0 * dstStride + 0) * 2, (dstStart + 2 * dstStride + 0) * 2,
            (dstStart + 4 * dstStride + 0) * 2, (dstStart + 6 * dstStride + 0) * 2);
        gMix(dst, (dstStart + 0 * dstStride + 1) * 2, (dstStart + 2 * dstStride + 1) * 2,
            (dstStart + 4 * dstStride + 1) * 2, (dstStart + 6 * dstStride + 1) * 2);
        gMix(dst, (dstStart + 1 * dstStride + 0) * 2, (dstStart + 3 * dstStride + 0) * 2,
            (dstStart + 5 * dstStride + 0) * 2, (dstStart + 7 * dstStride + 0) * 2);
        gMix(dst, (dstStart + 1 * dstStride + 1) * 2, (dstStart + 3 * dstStride + 1) * 2,
            (dstStart + 5 * dstStride + 1) * 2, (dstStart + 7 * dstStride + 1) * 2);
        gMix(dst, (dstStart + 0 * dstStride + 0) * 2, (dstStart + 2 * dstStride + 1) * 2,
            (dstStart + 5 * dstStride + 0) * 2, (dstStart + 7 * dstStride + 1) * 2);
        gMix(dst, (dstStart + 0 * dstStride + 1) * 2, (dstStart + 3 * dstStride + 0) * 2,
            (dstStart + 5 * dstStride + 1) * 2, (dstStart + 6 * dstStride + 0) * 2);
        gMix(dst, (dstStart + 1 * dstStride + 0) * 2, (dstStart + 3 * dstStride + 1) * 2,
            (dstStart + 4 * dstStride + 0) * 2, (dstStart + 6 * dstStride + 1) * 2);
        gMix(dst, (dstStart + 1 * dstStride + 1) * 2, (dstStart + 2 * dstStride + 0) * 2,
            (dstStart + 4 * dstStride + 1) * 2, (dstStart + 7 * dstStride + 0) * 2);
    }

    /**
     * Computes result ^= (x ^ y) ^ P(x ^ y) on 1024-byte blocks. P applies permuteRound to 8 rows
     * of 16 contiguous words, then to 8 columns of word pairs taken with stride 16. All inputs are
     * read into xy before any write, so result may be the same array as x, as with temp and dep in
     * hash().
     */
    private void compress(byte[] result, int result_offset,
        byte[] x, int x_offset, byte[] y, int y_offset) {
        int i;
        int[] xy = new int[128 * 2];
        int[] r = new int[128 * 2];
        int[] z = new int[128 * 2];

        // Each 8-byte little-endian word becomes an int pair: high half at even index i, low half
        // at i + 1.
        for (i = 0; i < 256; i += 2) {
            xy[i + 1] = readInt(x, x_offset + i * 4) ^ readInt(y, y_offset + i * 4);
            xy[i] = readInt(x, x_offset + i * 4 + 4) ^ readInt(y, y_offset + i * 4 + 4);
        }

        for (i = 0; i < 8; i++) {
            permuteRound(r, 16 * i, 2,
                xy, 16 * i, 2);
        }
        for (i = 0; i < 8; i++) {
            permuteRound(z, 2 * i, 16,
                r, 2 * i, 16);
        }
        for (i = 0; i < 256; i += 2) {
            writeInt(result, result_offset + i * 4,
                readInt(result, result_offset + i * 4)
                ^ xy[i + 1] ^ z[i + 1]);
            writeInt(result, result_offset + i * 4 + 4,
                readInt(result, result_offset + i * 4 + 4)
                ^ xy[i] ^ z[i]);
        }
    }

    //
    // constants.
    //

    private static final int BLOCK_SIZE = 1024;
    /**
     * Number of 8-byte J1/J2 pairs in one 1024-byte dep block.
     */
    private static final int SYNC_POINTS = 128;
    /**
     * Hashed into the seed, so changing it changes every hash.
     */
    private static final int VERSION = 19;

    /**
     * Type values that select addressing in hash(); the type is also hashed into the seed.
     */
    private static final int TYPE_D = 0;
    private static final int TYPE_ID = 2;

    //
    // fields.
    //

    private int type;
    /**
     * Number of passes over the whole block matrix.
     */
    private int iterations;
    /**
     * Requested size in 1024-byte blocks, rounded down in hash() to a multiple of 4 * parallelism.
     */
    private int memoryCost;
    /**
     * Number of lanes; it must be positive and at most memoryCost / 4 for the block matrix to hold
     * the seeded blocks.
     */
    private int parallelism;
    /**
     * Output size in bytes; values above 64 go through the chained rounds in deriveBytes.
     */
    private int hashLength;

    private byte[] password;
    private byte[] secret;
    private byte[] associatedData;
}
