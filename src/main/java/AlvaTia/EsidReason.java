/*
 * Holds an integer reason code and its text, and writes them to a message buffer as an "F" field
 * whose layout depends on the port version; reset restores code 0 and empty text.
 */
package AlvaTia;

class EsidReason {
	private int    reason;
	private String reasonText;

	public EsidReason() {
		this.reset();
	}

	public void reset() {
		this.reason = 0;
		this.reasonText = "";
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setReasonText(String reasonText) {
		this.reasonText = reasonText;
	}

	public void writeTo(MessageBuffer messageBuffer, int portVersion) {

		// A zero code is written as "00" without consulting EsidReasonCodes, and in version 3 it
		// also selects empty text instead of a formatted reason.
		String hexReason = (reason == 0) ? "00" : EsidReasonCodes.toHexCode(reason);

		if (portVersion == 3) {
			byte[] bytes = CharsetUtil.encode((reason == 0) ? "" : EsidReasonCodes.formatReason(reason, reasonText));

			messageBuffer.writeString("F");
			messageBuffer.writeString(hexReason);
			messageBuffer.writeNumber(bytes.length, 3, "ESID reason");
			messageBuffer.writeBytes(bytes);
			messageBuffer.writeByte(MessageConstants.END_OF_FIELD);
		} else if (portVersion == 0) {
			messageBuffer.writeString("F");
			messageBuffer.writeString(hexReason);
		} else {
			messageBuffer.writeString("F");
			messageBuffer.writeString(hexReason);
			messageBuffer.writeByte(MessageConstants.END_OF_FIELD);
		}
	}
}
