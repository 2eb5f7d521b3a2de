/*
 * Hides a string between the two halves of a key. encrypt Base64-encodes both key and value with
 * the URL-safe alphabet and no line wraps, then returns the key's first half, the encoded value
 * and the key's second half. decrypt re-encodes the same key to find where the value starts and
 * how long it is, then decodes that slice.
 */
package ixbetra.michael.alan.com.remembermypassword;

import android.util.Base64;

public class PasswordMixer {

    public String decrypt(String key, String value) {
        byte[] bytes = Base64.encode(key.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        String encodedKey=new String(bytes);

        String prefix = encodedKey.substring(0, encodedKey.length() / 2);
        // Example: with an 8-char encoded key and a 20-char stored string, this takes positions 4
        // to 16, the 12 chars of the encoded value.
        String modifiedPart = value.substring(prefix.length(), prefix.length() + value.length() - encodedKey.length());

        bytes = Base64.decode(modifiedPart.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        String recover=new String(bytes);

        return recover;
    }

    public String encrypt(String key, String value) {
        String prefix;
        String suffix;
        /* Codificamos la llave y el valor a almacenar */
        byte[] bytes=Base64.encode(key.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        String encodedKey = new String(bytes);

        // With an odd length the middle character is dropped, so for 9 chars the prefix is 0-3 and
        // the suffix is 5-8.
        if (encodedKey.length() % 2 == 0) {
            prefix = encodedKey.substring(0, encodedKey.length() / 2);
            suffix = encodedKey.substring(encodedKey.length() / 2, encodedKey.length());
        } else {
            prefix = encodedKey.substring(0, encodedKey.length() / 2);
            suffix = encodedKey.substring(encodedKey.length() / 2 + 1, encodedKey.length());
        }

        bytes=Base64.encode(value.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        String modifier = new String(bytes);

        return new StringBuilder(prefix)
                .append(modifier)
                .append(suffix)
                .toString();

    }
}
