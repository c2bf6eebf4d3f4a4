/*
 * Signer that passes DSA signing and verification to a SignatureWorker built for the chosen hash
 * algorithm. setAlgorithm must come before setKey, because setKey creates the worker with the hash
 * name current at that moment. reset, sign and verify all use that worker, so setKey has to run
 * before any of them.
 */
package AlvaTia;

public class DsaSigner implements Signer
{

    SignatureWorker signWorker = null;
    KeyMaterial dsaKey = new KeyMaterial();
    private String hash = "";

    public void setAlgorithm(String sAlgName)
    {
        hash = sAlgName;
    }

    @Override
    public void setKey(KeyMaterial dsaKey) throws CryptoException
    {
        signWorker = new SignatureWorker("DSA", hash);
        signWorker.setKey(dsaKey);
        this.dsaKey = dsaKey;
    }

    @Override
    public KeyMaterial getKey()
    {
        return dsaKey;
    }

    @Override
    public void reset()
    {
        signWorker.reset();
    }

    @Override
    public byte[] sign(byte[] clearData, String dataHash, int unused) throws CryptoException
    {
        return signWorker.sign(clearData, dataHash);
    }

    @Override
    public boolean verify(byte[] signature, byte[] clearData, String dataHash) throws CryptoException
    {
        return signWorker.verify(clearData, dataHash, signature);
    }
}
