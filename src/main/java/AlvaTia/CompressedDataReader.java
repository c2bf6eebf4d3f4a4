/*
 * Decodes compressed bytes as a resumable state machine driven by repeated advance calls. State 0
 * wraps the pending input in a decompressing stream, state 1 copies decompressed bytes into the
 * output until it is full or the stream ends, and state 7 marks completion. requestStop moves to
 * state 14, which the next call turns into completion.
 */
package AlvaTia;

class CompressedDataReader extends StreamDecoder {

    private DecompressingStream decompressor = null;
    private QuietInputStreamReader input = null;
    private BufferedSourceStream sourceStream = null;

    public CompressedDataReader() {
    }

    @Override
    protected boolean advance() {
        try {
            switch (this.state) {
                case 0: {
                    // Nothing buffered yet, so report no progress and stay in state 0 so a later
                    // call can start.
                    if (inputData.size() < 1)
                        return false;
                    sourceStream = new BufferedSourceStream(inputData, input);
                    decompressor = new DecompressingStream(sourceStream);
                    decompressor.initialize();
                    state = 1;
                    // Fall through.
                }
                case 1: {
                    while (outputData.remaining() > 0) {
                        int c = decompressor.read();
                        if (c == -1) {
                            state = 7;
                            return true;
                        }
                        outputData.write(c);
                    }
                    // The output filled up; state stays 1 so the next call resumes from the same
                    // decompressor.
                    return false;
                }
                case 14: {
                    state = 7;
                    return true;
                }
                case 7: {
                    return false;
                }
                default:
                    throw new AuthException(199, "End of case statement.");
            }
        } catch (AuthException e) {
            // Error code 130 ends this step quietly with no progress; any other such error
            // propagates unchanged.
            if (e.getCode() == 130) {
                return false;
            } else {
                throw e;
            }
        } catch (Exception e1) {
            // Every other failure, including stream errors, is replaced by code 104 without
            // keeping its cause.
            throw new AuthException(104, "Error decoding compressed data.");
        }
    }

    @Override
    public void requestStop() {
        this.state = 14;
    }

    public void setInput(QuietInputStreamReader in) {
        this.input = in;
    }
}
