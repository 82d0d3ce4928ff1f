/*
 * Defines a checked exception for barcode rendering that keeps its text in its own field and
 * exposes it through getDetail, plus three shared strings built once when the class loads. The
 * static initializer turns each literal into text by XORing every character with a key picked from
 * its position, then interns the result. Class initialization completes before any constructor
 * runs, so the no-argument constructor reads defaultMessage only after the static block has
 * assigned it.
 */
package com.syderix.render;

public class BarcodeException extends Exception
{

    /**
     * No text is passed to the superclass constructor, so getMessage stays null and only getDetail
     * returns the stored message.
     */
    public BarcodeException()
    {
        message = defaultMessage;
    }

    /**
     * The argument is stored as given; passing null makes getDetail return null.
     */
    public BarcodeException(String message)
    {
        this.message = message;
    }

    public String getDetail()
    {
        return message;
    }

    /**
     * These fields are public, static and not final, so they are shared by every instance and can
     * be reassigned from anywhere after loading; the no-argument constructor reads defaultMessage
     * at the moment it runs.
     */
    public static String errorPrefix;
    public static String errorSuffix;
    public static String defaultMessage;
    private String message;

    // Each message is decoded by XOR with a repeating five-character key
    static
    {
        // position starts at zero and is not touched until the third decoding block, which uses it
        // as its cursor.
        int position = 0;
        char[] prefixChars = "".toCharArray();
        int prefixLength = prefixChars.length;
        decodePrefix:
        {
            int index;
            if(prefixLength <= 1)
            {
                index = 0;
            } else
            {
                index = 0;
                if(prefixLength <= index)
                    break decodePrefix;
            }
            // Each pass XORs one character with the key chosen by its index modulo 5 and writes
            // the result back in place; for a three-character literal, positions 0, 1 and 2 use
            // 110, 68 and 122, and position 5 wraps back to 110.
            do
            {
                int keyIndex = index;
                char[] target = prefixChars;
                while(true)
                {
                    char ch = target[index];
                    int key;
                    switch(keyIndex % 5)
                    {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 116;
                        break;
                    default:
                        key = 115;
                        break;
                    }
                    target[index] = (char)(key ^ ch);
                    index = keyIndex + 1;
                    // When the length is nonzero, this break leaves the inner loop after a single
                    // character, so the outer do-while advances one position per pass until index
                    // reaches the length.
                    if(prefixLength != 0)
                        break;
                    target = prefixChars;
                    keyIndex = index;
                    index = prefixLength;
                }
            } while(prefixLength > index);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        errorPrefix = new String(prefixChars).intern();

        char[] suffixChars = "".toCharArray();
        int suffixLength = suffixChars.length;
        decodeSuffix:
        {
            int index;
            if(suffixLength <= 1)
            {
                index = 0;
            } else
            {
                index = 0;
                if(suffixLength <= index)
                    break decodeSuffix;
            }
            do
            {
                int keyIndex = index;
                char[] target = suffixChars;
                while(true)
                {
                    char ch = target[index];
                    int key;
                    switch(keyIndex % 5)
                    {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 116;
                        break;
                    default:
                        key = 115;
                        break;
                    }
                    target[index] = (char)(key ^ ch);
                    index = keyIndex + 1;
                    if(suffixLength != 0)
                        break;
                    target = suffixChars;
                    keyIndex = index;
                    index = suffixLength;
                }
            } while(suffixLength > index);
        }
        errorSuffix = new String(suffixChars).intern();

        char[] defaultChars = "".toCharArray();
        int defaultLength = defaultChars.length;
        // The default message goes through the same per-character XOR, but it advances the shared
        // position variable instead of a local index.
        if(defaultLength <= 1 || defaultLength > position)
        {
            do
            {
                int keyIndex = position;
                char[] target = defaultChars;
                while(true)
                {
                    char ch = target[position];
                    int key;
                    switch(keyIndex % 5)
                    {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 116;
                        break;
                    default:
                        key = 115;
                        break;
                    }
                    target[position] = (char)(key ^ ch);
                    position = keyIndex + 1;
                    if(defaultLength != 0)
                        break;
                    target = defaultChars;
                    keyIndex = position;
                    position = defaultLength;
                }
            } while(defaultLength > position);
        }
        defaultMessage = new String(defaultChars).intern();
    }
}
