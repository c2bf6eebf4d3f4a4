/*
 * Holds the settings of a keyring component and exposes them as named options through
 * getOptionValue. Each named option either returns its value as text or, on a set, stores the
 * value and returns an empty string. The instance owns a KeyringList and a current PgpKey that
 * point back to it as owner and logger, so key operations report through logInfo, logVerbose and
 * logKey, which filter by logLevel and forward to an optional listener. Some options are
 * per-instance fields, while others read or write static PgpSettings state shared by every
 * instance. The current key's signature notations are cached and re-read after the current key
 * changes.
 */
package AlvaTia;

import java.util.Vector;

public class KeyringOptions extends ConfigurableComponent {
    private AadBuilder keyBuffer = new AadBuilder();
    private KeyringList keyRingList = new KeyringList();
    private PgpKey currentKey;
    private AadBuilder publicKeyBuffer = new AadBuilder();
    private AadBuilder secretKeyBuffer = new AadBuilder();
    private int publicKeyLength;
    private int subKeyLength;
    private int keyUsage;
    private int subkeyUsage;
    private AadBuilder signatureHashAlgorithm = new AadBuilder();
    private AadBuilder keyEncryptionAlgorithm = new AadBuilder();
    private AadBuilder publicKeyAlgorithm = new AadBuilder();
    private AadBuilder subKeyAlgorithm = new AadBuilder();
    private AadBuilder curve = new AadBuilder();
    private AadBuilder subkeyCurve = new AadBuilder();
    private int keyValidityTime;
    /**
     * Default 1. logInfo needs at least 1, logVerbose and logKey need at least 2, and logKey asks
     * for extra detail from 3.
     */
    private int logLevel;
    private boolean importAllKeys;
    private AadBuilder publicKeyringFile = new AadBuilder();
    private AadBuilder secretKeyringFile = new AadBuilder();
    private boolean autoSelectDsaHashAlgorithm;
    private boolean createRsaSubkeyForEncrypt;
    private boolean allowEmptyPassword;
    private boolean changeSubkeyPassphrase;
    private boolean useArgon2;
    private Argon2Parameters argon2Params = new Argon2Parameters();
    /**
     * Written by the RevocationCode option, but a read of that option returns the current key's
     * code instead of this field.
     */
    private int revocationCode;
    private int keySelectionMethod;
    private int keyringFormat;
    private int keyBoxProtectionMode;
    private int keyVersion;
    /**
     * Written by the RevocationReason option, while reads of that option come from the current
     * key.
     */
    private AadBuilder revocationReason = new AadBuilder();
    /**
     * This instance's notations, resized by SignatureNotationCount and addressed by the request's
     * index.
     */
    private Vector signatureNotations = new Vector();
    /**
     * Cached notations of the current key, refreshed by getKeySignatureNotations while
     * keySignatureNotationsStale is true.
     */
    private Vector keySignatureNotations = new Vector();
    private boolean keySignatureNotationsStale;

    /**
     * Every notification method checks this for null, so without a listener the log, error and
     * passphrase events are dropped.
     */
    private PgpEventListener listener = null;

    /**
     * Only a listenerArg that is a PgpEventListener is kept; anything else, null included, leaves
     * no listener. initDefaults does not touch key selection, keyring format or KeyBox protection,
     * so those three are set afterwards. keyringFormat 1 makes the keyring file getters return the
     * .gpg names.
     */
    public KeyringOptions(Object listenerArg, Object owner) {
        super(owner);

        if (listenerArg instanceof PgpEventListener) {
            this.listener = (PgpEventListener) listenerArg;
        }

        this.initDefaults();

        this.keyRingList.setOwner(this);
        this.currentKey = new PgpKey();
        this.currentKey.setOwner(this);
        // The cast succeeds only if this instance is a KeyLogger through its superclass or
        // interfaces; otherwise construction throws ClassCastException.
        this.currentKey.setLogger((KeyLogger) this);
        this.keySelectionMethod = 2;
        this.keyringFormat = 1;
        this.keyBoxProtectionMode = 0;
    }

    public PgpKey getCurrentKey() {
        return this.currentKey;
    }

    /**
     * A null argument is replaced by a new empty PgpKey, so currentKey is never null after this
     * call. The new key is re-owned and the notation cache is marked stale.
     */
    public void setCurrentKey(PgpKey val) {
        if (val != null)
            this.currentKey = val;
        else
            this.currentKey = new PgpKey();

        this.currentKey.setOwner(this);
        this.currentKey.setLogger((KeyLogger) this);
        this.keySignatureNotationsStale = true;
    }

    public int getKeySelectionMethod() {
        return keySelectionMethod;
    }

    public void setKeySelectionMethod(int method) {
        keySelectionMethod = method;
    }

    /**
     * Reads the flags of the current key, not the keyUsage setting.
     */
    public int getCurrentKeyUsage() {
        return this.currentKey.getUsageFlags();
    }

    /**
     * Dispatches on the option name in the order written, so the first matching branch wins. Set
     * branches store the value and fall through to the empty-string return at the end. Unknown
     * names go to the superclass.
     */
    @Override
    protected String getOptionValue(ConfigRequest optionInfo2)
            throws AuthException {
        if (optionInfo2.is("PublicKeyLength")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) this.publicKeyLength);
            } else {
                this.publicKeyLength = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("DSAPublicSubKeyLength") ||
                optionInfo2.is("SubKeyLength")) {
            // Both names share the single subKeyLength value.
            if (optionInfo2.isGet()) {
                return "" + ((int) this.subKeyLength);
            } else {
                this.subKeyLength = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("KeyUsage")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) this.keyUsage);
            } else {
                this.keyUsage = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("SubkeyUsage")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) this.subkeyUsage);
            } else {
                this.subkeyUsage = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.isGet() && optionInfo2.is("CurrentKeyPrimaryKeyUsageFlags")) {
            // Get-only: because isGet is part of the branch condition, a set of this name skips
            // the branch and ends in the superclass.
            return "" + this.getCurrentKeyUsage();
        } else if (optionInfo2.is("PublicKeySignatureHashAlgorithm")) {
            if (optionInfo2.isGet()) {
                return this.signatureHashAlgorithm.get();
            } else {
                this.signatureHashAlgorithm.set(optionInfo2.getString());
            }
        } else if (optionInfo2.is("KeyEncryptionAlgorithm")) {
            if (optionInfo2.isGet()) {
                return this.keyEncryptionAlgorithm.get();
            } else {
                this.keyEncryptionAlgorithm.set(optionInfo2.getString());
            }
        } else if (optionInfo2.is("PublicKeyAlgorithm")) {
            if (optionInfo2.isGet()) {
                return this.publicKeyAlgorithm.get();
            } else {
                this.publicKeyAlgorithm.set(optionInfo2.getString());
            }
        } else if (optionInfo2.is("SubKeyAlgorithm")) {
            if (optionInfo2.isGet()) {
                return this.subKeyAlgorithm.get();
            } else {
                this.subKeyAlgorithm.set(optionInfo2.getString());
            }
        } else if (optionInfo2.is("Curve")) {
            if (optionInfo2.isGet()) {
                return this.curve.get();
            } else {
                this.curve.set(optionInfo2.getString());
            }
        } else if (optionInfo2.is("SubkeyCurve")) {
            if (optionInfo2.isGet()) {
                return this.subkeyCurve.get();
            } else {
                this.subkeyCurve.set(optionInfo2.getString());
            }
        } else if (optionInfo2.is("KeyValidityTime")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) this.keyValidityTime);
            } else {
                this.keyValidityTime = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("RawKeyData") && optionInfo2.isGet()) {
            // Builds a text dump of the keyring list and the current key.
            AadBuilder keyInfoBuffer = new AadBuilder();
            this.appendKeyringInfo(keyInfoBuffer);
            return keyInfoBuffer.get();
        } else if (optionInfo2.is("ImportAllKeys")) {
            if (optionInfo2.isGet()) {
                return "" + ((boolean) this.importAllKeys);
            } else {
                this.importAllKeys = optionInfo2.getBoolean();
            }
        } else if (optionInfo2.is("PublicKeyringFile")) {
            if (optionInfo2.isGet()) {
                return getPublicKeyringFile();
            } else {
                this.setPublicKeyringFile(optionInfo2.getString());
            }
        } else if (optionInfo2.is("SecretKeyringFile")) {
            if (optionInfo2.isGet()) {
                return getSecretKeyringFile();
            } else {
                this.setSecretKeyringFile(optionInfo2.getString());
            }
        } else if (optionInfo2.is("VersionHeader")) {
            // The version header lives in PgpSettings, so a set changes it for every instance.
            if (optionInfo2.isGet()) {
                return PgpSettings.getVersionHeader();
            } else {
                PgpSettings.setVersionHeader(optionInfo2.getString());
            }
        } else if (optionInfo2.is("KeyIdLength")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) PgpSettings.keyIdLength);
            } else {
                // Any value other than 4 is stored as 8, so 16 or 0 both give 8. The setting is
                // static and shared.
                PgpSettings.keyIdLength = (optionInfo2.getInt() == 4 ? 4 : 8);
            }
        } else if (optionInfo2.is("KeyPreferredSymmetricAlgorithms") && optionInfo2.isGet()) {
            // The current key's preference lists are read into a buffer and formatted from its
            // bytes. These four key preference names are get-only.
            AadBuilder preferredAlgorithms = new AadBuilder();
            this.getCurrentKey().getPreferredSymmetricAlgorithms(preferredAlgorithms);
            return PgpSettings.formatPreferences(11, preferredAlgorithms.getBytes());
        } else if (optionInfo2.is("KeyPreferredAEADAlgorithms") && optionInfo2.isGet()) {
            AadBuilder preferredAlgorithms = new AadBuilder();
            this.getCurrentKey().getPreferredAeadAlgorithms(preferredAlgorithms);
            return PgpSettings.formatPreferences(39, preferredAlgorithms.getBytes());
        } else if (optionInfo2.is("KeyPreferredHashAlgorithms") && optionInfo2.isGet()) {
            AadBuilder preferredAlgorithms = new AadBuilder();
            this.getCurrentKey().getPreferredHashAlgorithms(preferredAlgorithms);
            return PgpSettings.formatPreferences(21, preferredAlgorithms.getBytes());
        } else if (optionInfo2.is("KeyPreferredCompressionAlgorithms") && optionInfo2.isGet()) {
            AadBuilder preferredAlgorithms = new AadBuilder();
            this.getCurrentKey().getPreferredCompressionAlgorithms(preferredAlgorithms);
            return PgpSettings.formatPreferences(22, preferredAlgorithms.getBytes());
        } else if (optionInfo2.is("LogLevel")) {
            if (optionInfo2.isGet()) {
                return "" + this.logLevel;
            } else {
                this.logLevel = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("PreferredSymmetricAlgorithms")) {
            // These four preference lists live in PgpSettings, so a set changes them for every
            // instance. The text is parsed into names, converted to bytes and stored with the full
            // array length.
            if (optionInfo2.isGet()) {
                return NameUtil.formatList(NameUtil.fromBytes(8, PgpSettings.getPreferredSymmetricAlgorithms()));
            } else {
                byte[] algorithmList = NameUtil.toBytes(8, NameUtil.parseList(optionInfo2.getString()));
                PgpSettings.setPreferredSymmetricAlgorithms(algorithmList, algorithmList.length);
            }
        } else if (optionInfo2.is("PreferredAEADAlgorithms")) {
            if (optionInfo2.isGet()) {
                return NameUtil.formatList(NameUtil.fromBytes(8, PgpSettings.getPreferredAeadAlgorithms()));
            } else {
                byte[] myAAs = NameUtil.toBytes(8, NameUtil.parseList(optionInfo2.getString()));

                // The AEAD list must have an even byte count: three bytes give error 125 and
                // nothing is stored.
                if (myAAs.length % 2 != 0)
                    throw new AuthException(125, "Invalid preferred AEAD algorithms.");

                PgpSettings.setPreferredAeadAlgorithms(myAAs, myAAs.length);
            }
        } else if (optionInfo2.is("PreferredHashAlgorithms")) {
            if (optionInfo2.isGet()) {
                return NameUtil.formatList(NameUtil.fromBytes(8, PgpSettings.getPreferredHashAlgorithms()));
            } else {
                byte[] algorithmList = NameUtil.toBytes(8, NameUtil.parseList(optionInfo2.getString()));
                PgpSettings.setPreferredHashAlgorithms(algorithmList, algorithmList.length);
            }
        } else if (optionInfo2.is("PreferredCompressionAlgorithms")) {
            if (optionInfo2.isGet()) {
                return NameUtil.formatList(NameUtil.fromBytes(8, PgpSettings.getPreferredCompressionAlgorithms()));
            } else {
                byte[] algorithmList = NameUtil.toBytes(8, NameUtil.parseList(optionInfo2.getString()));
                PgpSettings.setPreferredCompressionAlgorithms(algorithmList, algorithmList.length);
            }
        } else if (optionInfo2.is("AutoSelectDSASignatureHashAlgorithm") ||
                optionInfo2.is("EnsureValidDSASignatureHashAlgorithm")) {
            // Both option names above read and write this one flag.
            if (optionInfo2.isGet()) {
                return "" + this.autoSelectDsaHashAlgorithm;
            } else {
                this.autoSelectDsaHashAlgorithm = optionInfo2.getBoolean();
            }
        } else if (optionInfo2.is("CreateRsaSubkeyForEncrypt")) {
            if (optionInfo2.isGet()) {
                return "" + this.createRsaSubkeyForEncrypt;
            } else {
                this.createRsaSubkeyForEncrypt = optionInfo2.getBoolean();
            }
        } else if (optionInfo2.is("AllowEmptyPassword")) {
            if (optionInfo2.isGet()) {
                return "" + this.allowEmptyPassword;
            } else {
                this.allowEmptyPassword = optionInfo2.getBoolean();
            }
        } else if (optionInfo2.is("ChangeSubkeyPassphrase")) {
            if (optionInfo2.isGet()) {
                return "" + this.changeSubkeyPassphrase;
            } else {
                this.changeSubkeyPassphrase = optionInfo2.getBoolean();
            }
        } else if (optionInfo2.is("UseArgon2")) {
            if (optionInfo2.isGet()) {
                return "" + this.useArgon2;
            } else {
                // FIPS mode refuses only turning Argon2 on, with error 9999 and nothing stored;
                // turning it off is always accepted.
                if (Defaults.fipsMode && optionInfo2.getBoolean())
                    throw new AuthException(9999, "Argon2 is not supported in FIPS mode.");

                this.useArgon2 = optionInfo2.getBoolean();
            }
        } else if (optionInfo2.is("Argon2Iterations")) {
            if (optionInfo2.isGet()) {
                return "" + this.argon2Params.iterations;
            } else {
                this.argon2Params.iterations = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("Argon2Parallelism")) {
            if (optionInfo2.isGet()) {
                return "" + this.argon2Params.parallelism;
            } else {
                this.argon2Params.parallelism = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("Argon2MemorySizeExp")) {
            if (optionInfo2.isGet()) {
                return "" + this.argon2Params.memorySizeExponent;
            } else {
                this.argon2Params.memorySizeExponent = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("Revoker") && optionInfo2.isGet()) {
            // Revoker is get-only and comes from the current key.
            return this.getCurrentKey().getRevoker();
        } else if (optionInfo2.is("RevocationCode")) {
            if (optionInfo2.isGet()) {
                return "" + this.getCurrentKey().getRevocationCode();
            } else {
                this.revocationCode = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("RevocationReason")) {
            if (optionInfo2.isGet()) {
                return this.getCurrentKey().getRevocationReason();
            } else {
                this.revocationReason.set(optionInfo2.getString());
            }
        } else if (optionInfo2.is("UseFIPSCompliantAPI")) {
            // Reads go to the superclass. A set reaches the superclass only when it differs from
            // the current Defaults.fipsMode, so repeating the same value does nothing.
            if (optionInfo2.isGet()) {
                return super.getOptionValue(optionInfo2);
            } else {
                if (Defaults.fipsMode != optionInfo2.getBoolean()) {
                    super.getOptionValue(optionInfo2);

                    // Checked after the superclass has handled the request; when FIPS mode is then
                    // on, an "automatic" public key algorithm becomes ECDSA.
                    if (Defaults.fipsMode) {
                        this.useEcdsaIfAutomatic();
                    }
                }
            }
        } else if (optionInfo2.is("ContinueOnInvalidKey")) {
            // Stored in the keyring list rather than in a field here.
            if (optionInfo2.isGet()) {
                return "" + this.keyRingList.isContinueOnInvalidKey();
            } else {
                this.keyRingList.setContinueOnInvalidKey(optionInfo2.getBoolean());
            }
        } else if (optionInfo2.is("KeySelectionMethod")) {
            if (optionInfo2.isGet()) {
                return "" + this.getKeySelectionMethod();
            } else {
                this.setKeySelectionMethod((int) optionInfo2.getInt());
            }
        } else if (optionInfo2.is("KeyringFormat")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) this.keyringFormat);
            } else {
                this.keyringFormat = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("KeyBoxProtectionMode")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) this.keyBoxProtectionMode);
            } else {
                this.keyBoxProtectionMode = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("KeyVersion")) {
            if (optionInfo2.isGet()) {
                return "" + ((int) this.keyVersion);
            } else {
                this.keyVersion = (int) optionInfo2.getInt();
            }
        } else if (optionInfo2.is("SignatureNotationCount")) {
            if (optionInfo2.isGet()) {
                return "" + this.signatureNotations.size();
            } else {
                // Resizes the list while keeping existing entries.
                this.setSignatureNotationCount((int) optionInfo2.getInt());
            }
        } else if (optionInfo2.is("SignatureNotationName")) {
            // An index outside the list throws error 202 for both get and set.
            int notationIndex = (int) optionInfo2.getIndex();

            if (optionInfo2.isGet()) {
                return this.getSignatureNotation(notationIndex).getName();
            } else {
                this.getSignatureNotation(notationIndex).setName(optionInfo2.getString());
            }
        } else if (optionInfo2.is("SignatureNotationValue")) {
            int notationIndex = (int) optionInfo2.getIndex();

            if (optionInfo2.isGet()) {
                return this.getSignatureNotation(notationIndex).getValue();
            } else {
                this.getSignatureNotation(notationIndex).setValue(optionInfo2.getString());
            }
        } else if (optionInfo2.is("KeySignatureNotationCount") && optionInfo2.isGet()) {
            // The three KeySignatureNotation names are get-only and read from the cached notations
            // of the current key.
            return "" + this.getKeySignatureNotations().size();
        } else if (optionInfo2.is("KeySignatureNotationName") && optionInfo2.isGet()) {
            int notationIndex = (int) optionInfo2.getIndex();
            return this.getKeySignatureNotation(notationIndex).getName();
        } else if (optionInfo2.is("KeySignatureNotationValue") && optionInfo2.isGet()) {
            int notationIndex = (int) optionInfo2.getIndex();
            return this.getKeySignatureNotation(notationIndex).getValue();
        } else {
            return super.getOptionValue(optionInfo2);
        }

        // Every set branch ends here, returning an empty string.
        return "";
    }

    /**
     * Restores the algorithm, size, usage, validity, flag and Argon2 defaults and empties the
     * file, key-buffer and revocation-reason buffers. publicKeyAlgorithm starts as "automatic",
     * the value useEcdsaIfAutomatic looks for.
     */
    private void initDefaults() {
        this.signatureHashAlgorithm.set("SHA256");
        this.keyEncryptionAlgorithm.set("AES128");
        this.publicKeyAlgorithm.set("automatic");
        this.subKeyAlgorithm.clear();
        this.curve.clear();
        this.keyBuffer.clear();
        this.publicKeyBuffer.clear();
        this.secretKeyBuffer.clear();
        this.publicKeyringFile.clear();
        this.secretKeyringFile.clear();
        this.publicKeyLength = 3072;
        this.subKeyLength = 0;
        this.keyUsage = 15;
        this.subkeyUsage = 12;
        this.keyValidityTime = 365;
        this.keyVersion = 4;
        this.logLevel = 1;
        this.importAllKeys = true;
        this.autoSelectDsaHashAlgorithm = true;
        this.createRsaSubkeyForEncrypt = true;
        this.allowEmptyPassword = false;
        this.changeSubkeyPassphrase = true;
        this.revocationCode = 0;
        this.revocationReason.clear();
        this.useArgon2 = false;
        this.argon2Params.reset();
    }

    /**
     * Negative counts throw error 202. Otherwise the list is trimmed from the end or padded with
     * new notations: size 3 with count 1 removes indexes 2 and 1, and count 5 appends two.
     */
    private void setSignatureNotationCount(int count) {
        if (count < 0) {
            throw new AuthException(202, "Invalid SignatureNotationCount.");
        }

        while (this.signatureNotations.size() > count) {
            this.signatureNotations.removeElementAt(this.signatureNotations.size() - 1);
        }

        while (this.signatureNotations.size() < count) {
            this.signatureNotations.add(new SignatureNotation());
        }
    }

    private SignatureNotation getSignatureNotation(int index) {
        if (index >= 0 && index < signatureNotations.size()) {
            return (SignatureNotation) this.signatureNotations.get(index);
        } else {
            throw new AuthException(202, "Invalid SignatureNotation index.");
        }
    }

    /**
     * The list is rebuilt only while stale. A null currentKey leaves it emptied, and the flag is
     * cleared either way so later reads reuse the cache.
     */
    private Vector getKeySignatureNotations() {
        if (this.keySignatureNotationsStale) {
            this.keySignatureNotations.clear();

            if (this.currentKey != null) {
                this.keySignatureNotations = this.currentKey.getSignatureNotations();
            }

            this.keySignatureNotationsStale = false;
        }

        return this.keySignatureNotations;
    }

    private SignatureNotation getKeySignatureNotation(int index) {
        Vector keySignatureNotationSet = getKeySignatureNotations();

        if (index >= 0 && index < keySignatureNotationSet.size()) {
            return (SignatureNotation) keySignatureNotationSet.get(index);
        } else {
            throw new AuthException(202, "Invalid KeySignatureNotation index.");
        }
    }

    /**
     * Replaces only the "automatic" value and keeps any explicitly chosen algorithm; the test
     * relies on AadBuilder.equals matching the text.
     */
    private void useEcdsaIfAutomatic() {
        if (this.publicKeyAlgorithm.equals("automatic")) {
            this.publicKeyAlgorithm.set("ECDSA");
        }
    }

    /**
     * Each section header ends in CRLF, and the key section is added only when currentKey is
     * non-null.
     */
    private void appendKeyringInfo(AadBuilder buf) {
        buf.append("=Keyring====================\r\n");
        buf.append(this.keyRingList.toString());

        if (this.currentKey != null) {
            buf.append("=Key====================\r\n");
            buf.append(this.currentKey.toString());
        }
    }

    /**
     * An empty stored name means the default for the format: pubring.gpg for format 1, and
     * pubring.kbx for any other value.
     */
    private String getPublicKeyringFile() {
        if (this.publicKeyringFile.length() == 0) {
            if (this.keyringFormat == 1)
                return "pubring.gpg";
            else
                return "pubring.kbx";
        } else {
            return this.publicKeyringFile.get();
        }
    }

    /**
     * Setting the current format's default name clears the stored name, so the getter keeps
     * following the format. For example, under format 1, setting a name that compareNames rates
     * equal to pubring.gpg clears it, and after a switch to format 2 the getter returns
     * pubring.kbx.
     */
    private void setPublicKeyringFile(String fname) {
        if (this.keyringFormat == 1 && compareNames("pubring.gpg", fname) == 0 ||
                this.keyringFormat == 2 && compareNames("pubring.kbx", fname) == 0)
            this.publicKeyringFile.clear();
        else
            this.publicKeyringFile.set(fname);
    }

    /**
     * Same defaulting as the public file: secring.gpg for format 1, and private-keys-v1.d
     * otherwise.
     */
    private String getSecretKeyringFile() {
        if (this.secretKeyringFile.length() == 0) {
            if (this.keyringFormat == 1)
                return "secring.gpg";
            else
                return "private-keys-v1.d";
        } else {
            return this.secretKeyringFile.get();
        }
    }

    /**
     * Same clearing rule as setPublicKeyringFile, using this file's two default names.
     */
    private void setSecretKeyringFile(String fname) {
        if (this.keyringFormat == 1 && compareNames("secring.gpg", fname) == 0 ||
                this.keyringFormat == 2 && compareNames("private-keys-v1.d", fname) == 0)
            this.secretKeyringFile.clear();
        else
            this.secretKeyringFile.set(fname);
    }

    /**
     * The key is looked up by the given text. When none is found, error 114 is logged and fired to
     * the listener before the same error is thrown, and the current key stays as it was.
     */
    @Override
    public void changeCurrentKey(String val) {
        AadBuilder buf = new AadBuilder();
        buf.set("Changing current key to \"");
        buf.append(val);
        buf.append("\"");
        this.logInfo(buf.get());

        PgpKey key = this.keyRingList.findKey(val);

        if (key == null) {
            this.logError(114, PgpSettings.getErrorMessage(114));
            throw new AuthException(114, PgpSettings.getErrorMessage(114));
        }

        this.logInfo("Finished changing key");
        this.setCurrentKey(key);
    }

    @Override
    public void tryPassphrase(String keyName, String keyValue, String fp, String[] passphrases) {
        this.logPassphraseTrial(keyName, keyValue, fp, passphrases);
    }

    @Override
    public void logInfo(String val) {
        if (this.logLevel >= 1) {
            this.logMessage(val);
        }
    }

    @Override
    public void logVerbose(String val) {
        if (this.logLevel >= 2) {
            this.logMessage(val);
        }
    }

    /**
     * Level 2 prints the key description, and level 3 or above asks describe for extra detail.
     */
    @Override
    public void logKey(PgpKey key, boolean perWorkspace, boolean showSandboxLevel) {
        if (this.logLevel >= 2) {
            this.logMessage(key.describe(this.logLevel >= 3, perWorkspace, showSandboxLevel));
        }
    }

    @Override
    public boolean isLogEnabled(int logLevel) {
        return this.logLevel >= logLevel;
    }

    /**
     * The trial is logged only at verbose level, but the listener's onPassphrase is called at any
     * level.
     */
    public void logPassphraseTrial(String keyName, String keyValue, String fp, String[] passphrases) {
        AadBuilder buf = new AadBuilder();
        buf.set("Trying passphrase for key(");
        buf.append(keyName);
        buf.append(", id=");
        buf.append(keyValue);
        buf.append(", fingerprint=");
        buf.append(fp);
        buf.append(")");
        this.logVerbose(buf.get());
        this.notifyPassphrase(keyName, keyValue, fp, passphrases);
    }

    /**
     * The text reaches the log only when logLevel is at least 1, but fireError calls the listener
     * at any level, even 0.
     */
    public void logError(int errorNumber, String errorMessage) {
        AadBuilder buf = new AadBuilder();
        buf.set("Error[");
        buf.appendInt(errorNumber);
        buf.append("]: ");
        buf.append(errorMessage);
        this.logInfo(buf.get());
        this.fireError(errorNumber, errorMessage);
    }

    @Override
    public void fireError(int errorNumber, String errorMessage) {
        if (this.listener != null) {
            this.listener.onError(errorNumber, errorMessage);
        }
    }

    public void notifyPassphrase(String keyName, String keyValue, String fp, String[] passphrases) {
        if (this.listener != null) {
            this.listener.onPassphrase(keyName, keyValue, fp, passphrases);
        }
    }

    public void logMessage(String message) {
        if (this.listener != null) {
            this.listener.onLog(message);
        }
    }
}
