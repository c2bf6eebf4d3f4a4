/*
 * Holds the fields of a fixed-width start-session record and can parse it from bytes or write it
 * back in the same layout. parse and write agree on the field order: a leading marker, version,
 * SSID, password, buffer size, capabilities, compression, restart, special logic, credit, a
 * secure-auth flag or reserved space, user data and a key byte. The version is kept as the wire
 * digit 1, 2, 4 or 5 but exposed as level 0 to 3. Capabilities are kept as the letter B, S or R
 * but exposed as 0, 1 or 2.
 */
package AlvaTia;

class SendParams {
    
    private String remoteSsid;
    private String remotePassword;
    private String userData;
    private String restart, compression, specialLogic, secureAuth;
    private String capabilities;
    private int version;
    private int bufferSize;
    private int credit;
    private byte[] keyBytes;
    
    
    public SendParams() {
        reset();
    }
    
    /**
     * Sets the defaults used for new objects and before each parse; the buffer size 2048 fits the
     * 5-digit field and credit 99 fits the 3-digit one.
     */
    public void reset() {
        remoteSsid = "";
        remotePassword = "";
        userData = "";
        restart = "Y";
        compression = "N";
        specialLogic = "N";
        capabilities = "B";
        secureAuth = "N";
        version = 1;
        bufferSize = 2*1024;
        credit = 99;
        keyBytes = Defaults.END_OF_RECORD;
    }
    
    public String getRemoteSsid() {
        return remoteSsid;
    }
    
    public String getRemotePassword() {
        return remotePassword;
    }
    
    public String getRestart() {
        return restart;
    }
    
    /**
     * An unknown letter reads as 0, the same as B.
     */
    public int getCapabilities() {
        if ( capabilities.equalsIgnoreCase("B") ) {
            return 0;
        } else if ( capabilities.equalsIgnoreCase("S") ) {
            return 1;
        } else if ( capabilities.equalsIgnoreCase("R") ) {
            return 2;
        } else {
            return 0;
        }
    }
    
    public int getBufferSize() {
        return bufferSize;
    }
    
    public int getCredit() {
        return credit;
    }
    
    /**
     * Converts the stored wire digit to a level, e.g. 4 gives 2; any digit other than 1, 2 or 4
     * gives 3.
     */
    public int getVersion() {
        switch (version) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                return 3;
        }
    }
    
    public boolean isSecureAuth() {
        return isYes(secureAuth);
    }
    
    public void setRemoteSsid(String ssid) {
        this.remoteSsid = ssid;
    }
    
    public void setRemotePassword(String password) {
        this.remotePassword = password;
    }
    
    public void setRestart(String value) {
        this.restart = value;
    }
    
    public void setCapabilities(int mode) {
        if ( mode == 0 ) {
            capabilities = "B";
        } else if ( mode == 2 ) {
            capabilities = "R";
        } else if ( mode == 1 ) {
            capabilities = "S";
        } else {
            capabilities = "B";
        }
    }
    
    public void setBufferSize(int size) {
        bufferSize = size;
    }
    
    public void setCredit(int value) {
        credit = value;
    }
    
    /**
     * Inverse of getVersion: level 2 stores 4, and level 3 or any unlisted level stores 5, which
     * makes write emit the secure-auth letter.
     */
    public void setVersion(int level) {
        switch ( level ) {
            case 0:
                version = 1;
                break;
            case 1:
                version = 2;
                break;
            case 2:
                version = 4;
                break;
            case 3:
                version = 5;
                break;
            default:
                version = 5;
        }
    }
    
    public void setSecureAuth(boolean enabled) {
        secureAuth = toYesNo(enabled);
    }
    
    private boolean isYes(String s) {
        return s.equalsIgnoreCase("Y");
    }
    
    private String toYesNo(boolean value) {
        return value ? "Y" : "N";
    }    
    
    /**
     * Unlike isSecureAuth, this also requires wire version 5 or higher besides the Y flag.
     */
    public boolean useSecureAuth() {
       return ( version >= 5 && isYes(secureAuth) );
    }
    
    
    /**
     * Reads the record starting at offset, skipping the byte at offset itself. reset runs first so
     * that the secure-auth flag keeps its N default for versions below 5, whose records have no
     * such byte. Version, buffer size and credit go through Integer.parseInt and throw
     * NumberFormatException on non-numeric content.
     */
    public void parse(byte[] bs, int offset) {
        
        reset();
        version = Integer.parseInt( NameUtil.getString( bs, offset+1, 1 ) );
        remoteSsid = NameUtil.getString( bs, offset+2, 25 ).trim();
        remotePassword = NameUtil.getString( bs, offset+27, 8 ).trim();
        bufferSize = Integer.parseInt( NameUtil.getString( bs, offset+35, 5 ) ); 
        capabilities = NameUtil.getString( bs, offset+40, 1 ).trim();
        compression = NameUtil.getString( bs, offset+41, 1 ).trim();
        restart = NameUtil.getString( bs, offset+42, 1 ).trim();
        specialLogic = NameUtil.getString( bs, offset+43, 1 ).trim();
        credit = Integer.parseInt( NameUtil.getString( bs, offset+44, 3 ) );
        
        if ( version >= 5 ) {
            secureAuth = NameUtil.getString( bs, offset+47, 1 ).trim();
        }

        userData = NameUtil.getString( bs, offset+52, 8 ).trim();
        keyBytes = NameUtil.getBytes( bs, offset+60, 1 );

    }
    
    
    
    /**
     * Emits the layout parse reads: X, one version digit, then fields with widths matching parse's
     * offsets, so user data starts 52 characters in and the key byte follows at 60. Versions below
     * 5 fill 5 reserved characters; version 5 and above write the secure-auth letter and then 4
     * reserved characters.
     */
    public void write(MessageBuffer buffer) {
        
        buffer.append("X");
        buffer.append(version + "");
        buffer.appendField(remoteSsid, 25, "Remote SSID code");
        buffer.appendField(remotePassword, 8, "Remote Password");
        buffer.appendField(bufferSize, 5, "Data Exchange Buffer Size");
        buffer.appendField(capabilities, 1, "Send/Receive Capabilities");
        buffer.append(compression);
        buffer.append(restart);
        buffer.append(specialLogic);
        buffer.appendField(credit, 3, "Credit");
        
        if ( version < 5 ) {
           buffer.appendField("", 5, "Reserved");
        } else {
           buffer.append(useSecureAuth() ? "Y" : "N");
           buffer.appendField("", 4, "Reserved");
        }
        
        buffer.appendField(userData, 8,"User Data");
        buffer.append(keyBytes);

    }
    

    /**
     * True for B or R, and false for S and any other letter.
     */
    public boolean canReceive() {
        return ( capabilities.equalsIgnoreCase("B") || capabilities.equalsIgnoreCase("R") );
    }
    
}
