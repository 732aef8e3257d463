/*
 * Two helpers: random alphanumeric strings drawn from SecureRandom, and an MD5 signature over
 * sorted parameters.
 */
package lib.app.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StringUtil {
    /**
     * 62 characters, so nextInt(62) picks each one uniformly.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Length 0 gives an empty string. A negative length makes the StringBuilder constructor throw.
     */
    public static String randomString(int length) {
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            s.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return s.toString();
    }

    /** MD5 hex of "key=value" pairs sorted by key and joined with '&'. */
    public static String sign(HashMap<String, String> params) {
        StringBuilder s = new StringBuilder();
        // The TreeMap copy orders keys in natural String order, so {b=2, a=1} is signed as
        // "a=1&b=2". Values are appended as they are, so a null value becomes "null". A null key
        // makes the TreeMap copy throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (s.length() > 0) {
                s.append('&');
            }
            s.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so each byte gives two lowercase hex digits and the
                // result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
