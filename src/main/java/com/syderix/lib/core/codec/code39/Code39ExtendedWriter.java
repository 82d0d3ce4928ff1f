/*
 * Maps text to Code 39 full ASCII: a static table, built once, gives the one- or two-character
 * Code 39 form of each of the 128 ASCII codes, and encodeData expands the input through it into an
 * int array of Code 39 character codes. isValidChar accepts the same 0 to 127 range that the table
 * covers.
 */
package com.syderix.lib.core.codec.code39;

import com.a.a.a.tags.TextTokenizer;
import com.syderix.render.engine.codec.alphanumeric.Code39Writer;

/**
 * Code 39 "full ASCII": each of the 128 ASCII characters is written as one Code 39 character or as a
 * pair, a shift ($, %, / or +) followed by a letter.
 */
public class Code39ExtendedWriter extends Code39Writer {

    /** The Code 39 form of each ASCII character, 0 to 127. */
    private static final String[] FULL_ASCII = new String[128];

    static {
        FULL_ASCII[0] = "%U";
        // Codes 1 to 26 become $A to $Z: code 3 gives "$C".
        for (int c = 1; c <= 26; c++) {
            FULL_ASCII[c] = "$" + (char) ('A' + c - 1);
        }
        for (int c = 27; c <= 31; c++) {
            FULL_ASCII[c] = "%" + (char) ('A' + c - 27);
        }
        FULL_ASCII[' '] = " ";
        // '!' (33) to ',' (44) become /A to /L: '#' (35) gives "/C".
        for (int c = '!'; c <= ','; c++) {
            FULL_ASCII[c] = "/" + (char) ('A' + c - '!');
        }
        FULL_ASCII['-'] = "-";
        FULL_ASCII['.'] = ".";
        FULL_ASCII['/'] = "/O";
        for (int c = '0'; c <= '9'; c++) {
            FULL_ASCII[c] = String.valueOf((char) c);
        }
        FULL_ASCII[':'] = "/Z";
        for (int c = ';'; c <= '?'; c++) {
            // ';' to '?' become %F to %J.
            FULL_ASCII[c] = "%" + (char) ('F' + c - ';');
        }
        FULL_ASCII['@'] = "%V";
        for (int c = 'A'; c <= 'Z'; c++) {
            FULL_ASCII[c] = String.valueOf((char) c);
        }
        for (int c = '['; c <= '_'; c++) {
            FULL_ASCII[c] = "%" + (char) ('K' + c - '[');
        }
        FULL_ASCII['`'] = "%W";
        for (int c = 'a'; c <= 'z'; c++) {
            // Lower case letters shift with '+': 'a' gives "+A".
            FULL_ASCII[c] = "+" + (char) ('A' + c - 'a');
        }
        // '{' through 127 take %P to %T.
        for (int c = '{'; c <= 127; c++) {
            FULL_ASCII[c] = "%" + (char) ('P' + c - '{');
        }
    }

    public Code39ExtendedWriter() {
        this.orientation = 4;
    }

    @Override
    protected boolean isValidChar(int c) {
        return c >= 0 && c < 128;
    }

    /** The text as Code 39 characters. */
    @Override
    public int[] encodeData(int[] data) {
        int[] text = TextTokenizer.stripControl(data);
        StringBuilder encoded = new StringBuilder();
        for (int c : text) {
            // One code outside the table makes the whole text give null; nothing is skipped.
            if (c < 0 || c >= 128) {
                return null;
            }
            encoded.append(FULL_ASCII[c]);
        }
        // The result can be up to twice as long as the input: "a1" becomes "+A1", the three ints
        // '+', 'A', '1'.
        int[] result = new int[encoded.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = encoded.charAt(i);
        }
        return result;
    }
}
