/*
 * Decodes a streamed enveloped-data message far enough to list its recipients, without touching
 * the encrypted content. processStream reads 4096-byte blocks, lets HeaderDetector strip a header,
 * and picks a ContentDecoder when the header or the first block looks encoded. It then hands each
 * block to consumeBlock, which feeds the shared DerStreamDecoder and carries unparsed bytes over
 * in pendingBytes. Reading stops once the decoder's root is an EnvelopedData whose recipient infos
 * are complete; handleRecipientInfos then checks it and calls the handler once per recipient.
 * strictMode, read only at that last step, chooses between the raw algorithm OID and a derived
 * name.
 */
package AlvaTia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class EnvelopedDataDecryptor {
    private RecipientHandler handler = null;
    private DerStreamDecoder decoder = null;
    /**
     * Tail of the input the decoder has not consumed yet; it is prepended to the next block, so a
     * DER element split across two reads is still decoded.
     */
    private byte[] pendingBytes = new byte[0];
    protected Hashtable oidNames = new Hashtable();
    private HeaderDetector headerDetector;
    private boolean strictMode;

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void processStream(String source, InputStream inputStream) {
        ContentDecoder contentDecoder = null;
        // True until the first block has been checked, so content encoding is sniffed only once; a
        // header that reports encoding clears it earlier.
        boolean detectEncoding = true;
        int offset = 0;
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                int length;
                // A read of zero or fewer bytes ends the stream; if the recipient infos were not
                // complete by then, the method returns without calling the handler.
                if ((length = inputStream.read(buffer)) <= 0) {
                    return;
                }
                offset = 0;
                // When the detector finds a header, the rest of this pass works on the detector's
                // buffer, offset and length instead of the raw read.
                if (this.headerDetector.scan(buffer, 0, length)) {
                    buffer = this.headerDetector.getBuffer();
                    offset = this.headerDetector.getOffset();
                    length = this.headerDetector.getLength();
                    if (contentDecoder == null && this.headerDetector.isEncoded()) {
                        detectEncoding = false;
                        contentDecoder = new ContentDecoder();
                    }
                }
                if (detectEncoding) {
                    if (EnvelopeUtil.isEncoded(buffer, offset, length)) {
                        contentDecoder = new ContentDecoder();
                    }
                    detectEncoding = false;
                }
                if (contentDecoder != null) {
                    // Decoded output becomes the whole block, so length and offset are reset to
                    // match the new array.
                    buffer = contentDecoder.decode(buffer, offset, length);
                    length = buffer.length;
                    offset = 0;
                }
                this.consumeBlock(buffer, offset, length);
                // Stop reading once all recipient infos have been decoded.
                if (!(this.decoder.root.value instanceof EnvelopedData)) continue;
                EnvelopedData envelope = (EnvelopedData)this.decoder.root.value;
                if (!envelope.recipientInfos.complete) continue;
                break;
            }
            // Reached only through the break above, when the root is an EnvelopedData with
            // complete recipient infos.
            this.handleRecipientInfos();
        }
        catch (IOException iOException) {
            throw new AuthException(iOException);
        }
    }

    /**
     * Any failure in here, including the AuthExceptions thrown for a wrong content type or no
     * recipients, is rethrown as a DecryptionException with code 10192; an AuthException's own
     * code is appended, so a content-type mismatch ends in "(Code 10193)".
     */
    private void handleRecipientInfos() {
        try {
            EnvelopedData envelope = (EnvelopedData)this.decoder.root.value;
            if (!envelope.encryptedContentInfo.contentType.id.equals("1.2.840.113549.1.7.1")) {
                throw new AuthException(10193, "Unrecognized encrypted content type.");
            }
            if (envelope.recipientInfos.size() == 0) {
                throw new AuthException(10192, "No RecipientInfos specified.");
            }
            for (int i = 0; i < envelope.recipientInfos.size(); ++i) {
                String algorithm;
                String issuer;
                String serialNumber;
                byte[] encryptedKey = ((RecipientInfo)envelope.recipientInfos.get(i)).encryptedKey.bytes;
                serialNumber = NameUtil.toHex(((RecipientInfo)envelope.recipientInfos.get(i)).issuerAndSerial.serialNumber.bytes).toUpperCase();
                issuer = DerUtils.formatName(((RecipientInfo)envelope.recipientInfos.get(i)).issuerAndSerial.issuer.encoded);
                algorithm = envelope.encryptedContentInfo.encryptionAlgorithm.algorithm.id;
                // Outside strict mode the OID is replaced by EnvelopeUtil.algorithmName. The
                // parameter is passed as an int when it is a non-empty AsnInteger, and as 0
                // otherwise.
                if (!this.strictMode) {
                    AsnValue parameters = envelope.encryptedContentInfo.encryptionAlgorithm.parameters;
                    int parameterValue = 0;
                    if (parameters.hasContent() && parameters instanceof AsnInteger) {
                        parameterValue = ((AsnInteger)parameters).intValue();
                    }
                    algorithm = EnvelopeUtil.algorithmName(envelope.encryptedContentInfo.encryptionAlgorithm.algorithm.id, parameterValue);
                }
                // Serial number and encrypted key are both passed as uppercase hex; the issuer is
                // the DER name formatted as text.
                this.handler.onRecipient(issuer, serialNumber, NameUtil.toHex(encryptedKey).toUpperCase(), algorithm);
            }
            return;
        }
        catch (Exception exception) {
            String message = "Unable to decrypt message: get recipient info - " + AuthException.describe(exception);
            if (exception instanceof AuthException) {
                message = message + " (Code " + ((AuthException)exception).getCode() + ")";
            }
            throw new DecryptionException(10192, message);
        }
    }

    // Appends the block to the unparsed bytes, decodes what it can and keeps the remainder.
    private int consumeBlock(byte[] data, int offset, int length) {
        // Example: with 3 pending bytes and a 10-byte block, combined holds 13; if the decoder
        // consumes 8, the last 5 become pendingBytes. processStream ignores the returned count.
        byte[] combined = new byte[this.pendingBytes.length + length];
        System.arraycopy(this.pendingBytes, 0, combined, 0, this.pendingBytes.length);
        System.arraycopy(data, offset, combined, this.pendingBytes.length, length);
        int decoded = this.decoder.decode(combined, 0);
        this.pendingBytes = new byte[combined.length - decoded];
        System.arraycopy(combined, decoded, this.pendingBytes, 0, combined.length - decoded);
        return decoded;
    }

    /**
     * Starts in non-strict mode with an empty pending buffer; the handler is kept for
     * handleRecipientInfos.
     */
    EnvelopedDataDecryptor(RecipientHandler handler) {
        this.headerDetector = new HeaderDetector();
        this.strictMode = false;
        this.handler = handler;
        this.decoder = new DerStreamDecoder();
        OidRegistry.register(this.oidNames, "1.2.840.113549.1.9.1", "E");
        OidRegistry.register(this.oidNames, "2.5.4.3", "CN");
        OidRegistry.register(this.oidNames, "2.5.4.6", "C");
        OidRegistry.register(this.oidNames, "2.5.4.7", "L");
        OidRegistry.register(this.oidNames, "2.5.4.8", "S");
        OidRegistry.register(this.oidNames, "2.5.4.9", "STREET");
        OidRegistry.register(this.oidNames, "2.5.4.10", "O");
        OidRegistry.register(this.oidNames, "2.5.4.11", "OU");
        OidRegistry.register(this.oidNames, "2.5.4.12", "T");
        OidRegistry.register(this.oidNames, "2.5.4.17", "PostalCode");
    }
}
