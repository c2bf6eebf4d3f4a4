/*
 * Block cipher whose round keys are expanded once in the constructor, which also marks key and
 * init data as set; modes 3 and 4 run each block through the reverse transform, all other modes
 * through the forward one.
 */
package AlvaTia;

class KeyedBlockCodec extends BlockCipherBase {

    private int[] roundKeys;

    KeyedBlockCodec(byte[] key, byte[] initData, int mode, int padding, int feedbackSize) {
        super(initData, 8, 8, mode, padding, feedbackSize);

        roundKeys = BlockCipherCore.expandKey(key);
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        if (this.mode == 4 || this.mode == 3)
            BlockCipherCore.processReverse(this.block, roundKeys);
        else
            BlockCipherCore.processForward(this.block, roundKeys);
    }
}
