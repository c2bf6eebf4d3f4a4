/*
 * RSA cipher that forwards the CryptoAPI settings to a CryptoApiRsaCipher delegate built from the
 * same two constructor arguments. resolveAlgorithm decides who handles each option set. Unsealed
 * sets naming UseCryptoAPI or UseInternalSecurityAPI are applied to the delegate and then resolved
 * by the base class. Other sets naming those, or any PSS or OAEP option, are resolved by the
 * delegate alone, and everything else goes to the base class.
 */
package AlvaTia;

public class RsaCryptoApiCipher extends RsaCipher {

    CryptoApiRsaCipher delegate;

    public RsaCryptoApiCipher(Object o1, Object o2) {
        super(o1, o2);
        delegate = new CryptoApiRsaCipher(o1, o2);
    }

    public void setUseCryptoApi(boolean value) {
        delegate.setUseCryptoApi(value);
    }
    public void setKeyContainer(String name) {
        delegate.setKeyContainer(name);
    }
    public void setProviderName(String name) {
        delegate.setProviderName(name);
    }
    public void setUseInternalSecurityApi(boolean value) {
        delegate.setUseInternalSecurityApi(value);
    }

    @Override
    protected String resolveAlgorithm(OptionSet spec) throws ProcessingException {
        if (!spec.isSealed()
            && (spec.contains("UseCryptoAPI")
                || spec.contains("UseInternalSecurityAPI"))) {
            delegate.applyOptions(spec);
            return super.resolveAlgorithm(spec);
        }
        if (spec.contains("UseCryptoAPI")
                || spec.contains("UseInternalSecurityAPI")
                || spec.contains("UsePSS")
                || spec.contains("UseOAEP")
                || spec.contains("RequirePSS")
                || spec.contains("RequireOAEP")
                || spec.contains("OAEPRSAHashAlgorithm")
                || spec.contains("OAEPMGF1HashAlgorithm")
                || spec.contains("OAEPParams")) {
            return delegate.applyOptions(spec);
        }
        return super.resolveAlgorithm(spec);
    }

}
