/*
 * Stand-in for the outside utility library's random strings (no registry serves it).
 */
package app.util;

import java.security.SecureRandom;

public class RandomStrings {
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Letters and digits only, so the result is safe in a file name. */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) builder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        return builder.toString();
    }
}
