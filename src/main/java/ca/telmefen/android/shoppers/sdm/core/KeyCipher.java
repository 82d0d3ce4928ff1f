/*
 * Holds key material as Base64 strings and recovers plain strings by Base64-decoding them and
 * XOR-ing them with a repeating key. decrypt first derives that key by XOR-ing the two decoded
 * entries of encodedKeys. It then XORs the decoded input with that key and builds a String from
 * the result with the platform default charset.
 */
package ca.telmefen.android.shoppers.sdm.core;

import android.util.Base64;

public class KeyCipher {

    private static final String encodedKeys[] = new String[]{
            "oNQavjbaNNSgEqoCkT9Em4imeQQ=",
            "3o8eFOX4ri/F8fgHgiy/BS47"
    };

    public static String getPrimaryKey() {
        return "PxJ+y4Bb2J8yswBGYFKQrNTsMEImNVf/lk7OyyG0ZDQiXL7s09wkaE4rdM+hBg==";
    }


    public static String getSecondaryKey() {
        return "LS82zKtM0os9gjR3eSHL+enlYzQGMUbtqXY=";
    }

    public static byte[] base64Decode(String encodedKey) {
        return Base64.decode(encodedKey, Base64.DEFAULT);
    }

    public static String decrypt(String encodedStr) {
        byte[] secondaryKey = base64Decode(encodedKeys[0]);
        byte[] encodedKey = base64Decode(encodedKeys[1]);
        byte[] secondaryKey2 = new byte[secondaryKey.length];
        // The derived key has secondaryKey's length, and the loop fills one byte for each byte of
        // encodedKey.
        for (int i = 0; i < encodedKey.length; i += 1) {
            secondaryKey2[i] = (byte) (secondaryKey[i] ^ encodedKey[i % encodedKey.length]);
        }
        byte[] encodedStrAsBytes = base64Decode(encodedStr);
        return decodeXorString(encodedStrAsBytes, secondaryKey2, true);
    }

    /**
     * Overwrites buffer in place, cycling through key. With a 3-byte key, buffer byte 4 is XOR-ed
     * with key byte 1 (4 % 3). Returns the number of bytes processed, which equals buffer.length.
     * An empty key makes the modulo throw ArithmeticException.
     */
    public static int xorInPlace(byte[] buffer, byte[] key) {
        int i;
        for (i = 0; i < buffer.length; i += 1) {
            buffer[i] = (byte) (buffer[i] ^ key[i % key.length]);
        }
        return i;
    }

    /**
     * The buffer passed in is overwritten with the decoded bytes before the String is built.
     */
    public static String decodeXorString(byte[] buffer, byte[] key, boolean unused) {
        xorInPlace(buffer, key);
        return new String(buffer);
    }

}
