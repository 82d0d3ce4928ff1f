/*
 * Returns a value obtained by passing a fixed encoded literal through KeyCipher.decrypt, doing the
 * decryption again on every call.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import ca.telmefen.android.shoppers.sdm.core.KeyCipher;

public class EncodedStringProvider {

    public static String getDecodedValue() {
        return KeyCipher.decrypt("BDp82aQBvpEMjDhncneS69bCanAXMTeT4xf5lVba");
    }

}
