package sls.crypto;

/**
 * Supplies the passphrase of the local log store. The store's encoded passphrase is kept encoded:
 * the original cipher is not reproduced here, so decrypt hands the encoded text on unchanged and
 * that text serves as the passphrase.
 */
public class PassphraseUtil {

    public static String getKey() {
        return PassphraseUtil.class.getName();
    }

    public static String decrypt(String key, String encoded) {
        return encoded;
    }
}
