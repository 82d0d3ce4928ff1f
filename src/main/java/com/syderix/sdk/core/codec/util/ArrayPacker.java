package com.syderix.sdk.core.codec.util;

/**
 * Helpers on the character codes an encoder works with.
 */
public final class ArrayPacker {

    private ArrayPacker() {
    }

    /** The characters of the codes, as text. */
    public static String pack(int[] data) {
        StringBuilder text = new StringBuilder(data.length);
        for (int code : data) {
            text.append((char) code);
        }
        return text.toString();
    }

    public static String toText(int[] data) {
        return pack(data);
    }

    /** The codes with one more at the end. */
    public static int[] append(int[] data, int value) {
        int[] result = new int[data.length + 1];
        System.arraycopy(data, 0, result, 0, data.length);
        result[data.length] = value;
        return result;
    }

    public static int[] appendCheck(int[] data, int check) {
        return append(data, check);
    }

    public static int[] pack(int[] data, int check) {
        return append(data, check);
    }
}
