/*
 * Mail address value holding a display name, comment and priority. formatAddress renders it for a
 * header, while equals and hashCode use only the address and priority.
 */
package AlvaTia;

public class MailAddress extends BaseEntity
	{
 	public MailAddress() {
		// Defaults are empty strings and priority 0.
		this("", "", "", 0);
	}
	
	public MailAddress(String displayName, String address, String comment, int priority) {
		this.displayName = displayName;
		this.address = address;
		this.comment = comment;
		this.priority = priority;
	}

	public String getAddress() {
		return this.address;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String formatAddress() {
		String formattedAddress = this.address;

		// With display name D and address A this gives "D" <A>; with an empty display name the
		// bare address is returned.
		if (this.displayName.length() > 0)
			formattedAddress = "\"" + this.displayName + "\" <" + this.address + ">";

		return formattedAddress;
	}
	
	
	@Override
	public boolean equals(Object otherAddr) {
		// Display name and comment are ignored, so two entries that differ only in those fields
		// are equal, and hashCode matches on the same two fields.
		if (otherAddr instanceof MailAddress) {
			MailAddress addr = (MailAddress) otherAddr;
			return this.address.equals(addr.getAddress())
					&& this.priority == addr.getPriority();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(this.address, this.priority);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private String displayName = "";
	private String address = "";
	private String comment = "";
	private int priority = 0;
}
