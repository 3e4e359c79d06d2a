/*
 * Builds strings of a fixed length from the 62 letters and digits. Each character is drawn on its
 * own from the instance's SecureRandom.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import java.security.SecureRandom;

/** Random strings of letters and digits of a fixed length. */
public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    public String nextString() {
        char[] buf = new char[length];
        // nextInt picks uniformly among the symbols. A length of 0 gives an empty string; a
        // negative length makes the array allocation throw.
        for (int i = 0; i < length; i++) buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        return new String(buf);
    }
}
