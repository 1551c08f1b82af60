/*
 * Hashes text to a lowercase hex string with the JDK's SHA-1 digest, using the hex helper in
 * Utils.
 */
package hubble.bubble.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecureUtils {

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes, no salt.
     */
    public static String encryptSH1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return Utils.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Reached only if the platform has no SHA-1; it is rethrown as an unchecked error.
            throw new IllegalStateException(e);
        }
    }
}
