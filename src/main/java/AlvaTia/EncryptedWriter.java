/*
 * Writes encrypted fields. An element of kind 6 is emitted as binary type 5, and its value becomes
 * hex text prefixed by its original type code. Binary data of type 6 is encrypted in place with
 * the key. startElement records the pending type that the next setValue reads, so the two calls
 * must come in that order.
 */
package AlvaTia;

/**
 * 写字段加密
 */
public class EncryptedWriter extends BsonWriter {
	private final byte[] cipherKey;
	/**
	 * Original type of the open encrypted element, or -1 when the open element is not encrypted.
	 */
	private int pendingType;
	
	public EncryptedWriter(ErrorHandler handler, byte[] cipherKey) {
		super(handler);
		this.cipherKey = cipherKey;
	}
	
	@Override
	public void startElement(String name, int type, int kind) {
		// encrypted elements are written as binary; the original type is kept for the value
		if(kind == 6) {
			super.startElement(name, 5, kind);
			this.pendingType = type;
		} else {
			super.startElement(name, type, kind);
			this.pendingType = -1;
		}
	}
	
	@Override
	public void setValue(Object value) {
		if(this.pendingType != -1) {
			String text = null;
			try {
				// Two hex digits of the type code, e.g. 16 gives "10". For type 5, only this
				// prefix is hex-encoded and the value is appended as is; for other types the
				// prefix and the value are encoded together.
				text = String.format("%02x", this.pendingType);
				if(this.pendingType == 5) {
					text = StringUtils.toHexString(StringUtils.toBytes(text)) + value;
				} else {
					text = StringUtils.toHexString(StringUtils.toBytes(text + value));
				}
			} catch(Exception e) {
				throw ErrorFactory2.create(ErrorMessages.newErrorWithCause(e, StringUtils.getMessage(e)));
			}
			super.writeCString(text);
		} else {
			super.setValue(value);
		}
	}
	
	@Override
	protected void onBinaryData(int type, byte[] data, int offset, int length){
		if(type == 6) {
			// Only the first length bytes of the cipher output are copied back over the region.
			System.arraycopy(FieldCipher.encrypt(this.cipherKey, data, offset, length), 0, data, offset, length);
		}
	}
}
