/*
 * Supplies a 96-byte data key that is kept in a table row, encrypted under a derivation key held
 * in SecretStore. The first successful call caches the result in cachedKey, so later calls skip
 * both stores. The runner, tableName, filter and fieldName used here are not declared in this
 * class, and they select the row that holds the key.
 */
package AlvaTia;

import java.security.SecureRandom;
import java.util.List;

public class EncryptionKeyProvider extends KeyProvider {
    private final String keyName;
    private byte[] cachedKey;

    public EncryptionKeyProvider(QueryRunner runner, String keyName) {
        this.runner = runner;
        this.keyName = keyName;
    }

    // The key is stored wrapped with a locally kept derivation key; a new one is created and stored when none is found.
    @Override
    public byte[] getKey() throws Exception {
        // Once cached, the same array is returned for the life of this object.
        if (cachedKey != null) {
            return cachedKey;
        }
        byte[] derivationKey = new byte[0];
        if (StringUtils.isNotEmpty(keyName)) {
            derivationKey = SecretStore.read(SecretScope.global, keyName, 2);
        }
        // Nothing was read, either because keyName is empty or because the store had no entry, so
        // a fresh derivation key is made and persisted before use.
        if (derivationKey.length == 0) {
            derivationKey = new byte[96];
            new SecureRandom().nextBytes(derivationKey);
            SecretStore.write(SecretScope.global, derivationKey, keyName, 2);
        }
        byte[] encryptedKey = null;
        List documents = runner.select(tableName, filter);
        // Takes the first row whose field decodes to bytes; later rows are ignored.
        for (int i = 0; i < documents.size(); i++) {
            DocumentBuilder entity = (DocumentBuilder) documents.get(i);
            DocumentBuilder value = entity.getChild(fieldName);
            if (value != null) {
                encryptedKey = StringUtils.decodeBytes(value.value.toString());
                if (encryptedKey != null) {
                    cachedKey = KeyCipher.decrypt(derivationKey, encryptedKey, 0, encryptedKey.length);
                    break;
                }
            }
        }
        // With no stored key, a new one is generated, encrypted with the derivation key and
        // inserted, so later lookups of the same row can decrypt it.
        if (encryptedKey == null || encryptedKey.length == 0) {
            cachedKey = new byte[96];
            new SecureRandom().nextBytes(cachedKey);
            byte[] wrappedKey = KeyCipher.encrypt(derivationKey, cachedKey, 0, cachedKey.length);
            ExpressionList expressions = new ExpressionList<>();
            expressions.add(new AssignmentExpression(fieldName, new ConstantExpression(new Literal(-3, wrappedKey, null))));
            runner.insert(tableName, filter, expressions);
        }
        return cachedKey;
    }
}
