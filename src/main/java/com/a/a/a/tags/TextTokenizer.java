/*
 * Converts a pattern string into an int token stream in which plain characters pass through as
 * their char values. When the options enable it, '~' escapes become either numeric values or tags
 * recorded in the TagList. In group mode, each parenthesized group becomes a group code followed
 * by its characters. setText reads the options to pick buildTokens or buildTokensWithGroups and
 * stores the result that getCompiledTokens returns; the group path then runs transformTokens to
 * insert separators. Control tokens (at or above 0x2A0000) can be filtered out with stripControl
 * or filterTokens, and setTokens separately splits a caller's array into primary and secondary
 * parts.
 */
package com.a.a.a.tags;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.render.data.segments.SegmentSet;

/**
 * Parses pattern strings into token arrays for barcode encoding.
 */
public class TextTokenizer {

    /**
     * Neither mark constant is read by any method in this class.
     */
    public static final int MARK_BASE_ONE = 0x400000;

    public static final int MARK_BASE_TWO = 0x400100;

    /** Lower bound of the control tokens. */
    public static final int CONTROL_MIN = 0x2A0000;

    /** Marker written before a two-character trailer. */
    public static final int CODE_LENGTH_TWO = 0x2A0001;

    /**
     * MARK_LIMIT equals MARK_BASE_TWO plus 0xFF.
     */
    public static final int MARK_LIMIT = 0x4001FF;

    /** Marker written before a five-character trailer. */
    public static final int CODE_LENGTH_FIVE = 0x2A0002;
    /** Result of matching the six-character tag. */
    public static final int CODE_MATCH_LONG = 0x2A0400;
    /** Result of matching the eight-character tag. */
    public static final int CODE_MATCH_SHORT = 0x2A0401;
    /** Result of matching the numbered tag followed by three digits. */
    public static final int CODE_MATCH_NUMBERED = 0x2A0402;
    /** Marker written before a trailer of any other length. */
    public static final int CODE_END = 0x2A000F;
    /** Escape whose value is also written to the token stream. */
    public static final int CODE_PUSH_VALUE = 0x2A0100;
    /** Escape carrying a seven-digit value. */
    public static final int CODE_ARITH_MARK = 0x2A0200;
    /**
     * All group, lookup and separator codes lie between CODE_ESCAPE_BASE and CODE_MAX, below
     * CONTROL_MIN, so stripControl and filterTokens always keep them.
     */
    public static final int CODE_ESCAPE_BASE = 0x1A0000;

    // ---- Group codes for groups of two to seven characters ----
    public static final int CODE_GROUP_START = 0x1A0100;
    /**
     * The low byte of each group code is the group length (0x02 to 0x07); parseEscape,
     * buildTokensWithGroups and transformTokens use the literals 1704194 to 1704199 for these
     * values.
     */
    public static final int CODE_GROUP_TWO = 0x1A0102;
    public static final int CODE_GROUP_THREE = 0x1A0103;
    public static final int CODE_GROUP_FOUR = 0x1A0104;
    public static final int CODE_GROUP_FIVE = 0x1A0105;
    public static final int CODE_GROUP_SIX = 0x1A0106;
    public static final int CODE_GROUP_SEVEN = 0x1A0107;

    // ---- Group codes used for the first group of the token stream ----
    public static final int CODE_LOOKUP_2 = 0x1A0112;
    /**
     * Each lookup code is the matching group code plus 16 (0x10); buildTokensWithGroups writes
     * these only as the very first token, and transformTokens requires one there.
     */
    public static final int CODE_LOOKUP_3 = 0x1A0113;
    public static final int CODE_LOOKUP_4 = 0x1A0114;
    public static final int CODE_LOOKUP_5 = 0x1A0115;
    public static final int CODE_LOOKUP_6 = 0x1A0116;
    public static final int CODE_LOOKUP_7 = 0x1A0117;
    /** Separator inserted after a group code when the previous group's number needs it. */
    public static final int CODE_AI_PREFIX = 0x1A0120;

    /**
     * Upper bound of the 0x1A code range; nothing above it is produced below CONTROL_MIN.
     */
    public static final int CODE_MAX = 0x1AFFFF;

    /**
     * Result of a "~9dddddd" escape; like CODE_PUSH_VALUE, its value (the number minus 900000) is
     * also written to the token stream.
     */
    public static final int CONTROL_BASE = 0x2A0800;
    /**
     * Both values are at or above CONTROL_MIN, so stripControl removes them and filterTokens keeps
     * them only when asked.
     */
    public static final int CODE_BINARY_PUSH = 0x2A1000;
    public static final int CODE_PLAIN_LITERAL = 0x2A1001;
    /** Result of the "~rp" escape. */
    public static final int CODE_RP = 0x2A2000;
    /** Result of the "~m5" escape. */
    public static final int CODE_MD5 = 0x2A2001;

    /** Result of the "~m6" escape. */
    public static final int CODE_MD6 = 0x2A2002;

    private static final int RADIX = 10;
    private static final char ESCAPE_CHAR = '~';
    private static final int SHORT_LEN = 6;
    private static final int LONG_LEN = 8;

    // Stored texts, decoded when the class is loaded
    private static final String INT_SEPARATOR;
    private static final String TAG_CHUNK_A;
    private static final String TAG_SIX_CHAR;
    private static final String TAG_EIGHT_CHAR;

    /**
     * Size of the per-character scratch array: slot 0 holds how many entries follow it (0 for
     * none, 1 for a code alone, 2 for code plus value); the parse methods write at most three
     * slots.
     */
    private static final int TOKEN_ARRAY_SIZE = 1 + 1 + 7 + 1 + 1;
    private static final int TAG_LEN = 8;
    private static final int SHORT_TAG_LEN = 3;

    // Control flag; a non-zero value switches the parsing paths.
    public static int guard = 0;
    /**
     * Matches the 8000-entry work buffers in the build methods; output longer than that throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int BUFFER_CAPACITY = 8000;

    private String rawInput;
    private TokenOptions options;
    /**
     * True when the last setText took the group path.
     */
    private boolean compiled;
    private String text;
    private String trailer;
    /**
     * Result of the most recent setText; null until then.
     */
    private int[] tokens;
    /**
     * primaryTokens and secondaryTokens are filled only by setTokens, not by setText.
     */
    private int[] primaryTokens;
    private int[] secondaryTokens;
    /**
     * Created once per instance and never cleared, so tags from every setText call accumulate
     * here.
     */
    private TagList sink;

    // Initialize resources and set up initial state.
    public TextTokenizer() {
        super();
        // Default options are in place so that setText works even if setOptions is never called.
        options = new TokenOptions();
        compiled = false;
        text = "";
        trailer = "";
        tokens = null;
        primaryTokens = null;
        secondaryTokens = null;
        sink = new TagList();
        if (guard != 0) {
            BarcodeReader.instanceTotal++;
        }
    }

    // Decodes the stored texts.
    static {
        // Static initialization runs once when the class is loaded, so these texts exist before
        // any instance compares against them.
        INT_SEPARATOR = decode("");
        TAG_CHUNK_A = decode("");
        TAG_SIX_CHAR = decode("");
        TAG_EIGHT_CHAR = decode("");
    }

    // Decodes a stored text with the repeating XOR key 70, 30, 37, 14, 117.
    private static String decode(final String encoded) {
        // Each char is XORed with the key for its index modulo 5, which means applying the same
        // routine twice returns the input. Interning makes equal decoded texts share one instance.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    // Parses the escape sequence starting at the '~' at pos; fills outToken
    // and returns the number of extra characters consumed.
    private int parseEscape(final int[] outToken, final int pos, final int len) {
        // There must be at least three characters after the '~'. A three-digit value from 0 to 255
        // wins first; for example, "~065" gives {2, CODE_PUSH_VALUE, 65} and consumes 3.
        if (pos < len - 3) {
            if (isDigit(this.text.charAt(pos + 1)) && isDigit(this.text.charAt(pos + 2))
                    && isDigit(this.text.charAt(pos + 3))) {
                final int number = this.parseNumber(pos + 1, 3);
                if (this.isByte(number)) {
                    final int[] arrayOfInt = {2, 2752768, number};
                    System.arraycopy(arrayOfInt, 0, outToken, 0, arrayOfInt.length);
                    return 3;
                }
                // Longer numeric forms are tried only when the first three digits exceed 255. For
                // example, "~600065" gives 600065 - 600000 = 65; a result above 65535 matches
                // nothing here and falls through to the later checks.
                if (pos < len - 6 && this.allDigits(pos + 1, 6) && this.parseNumber(pos + 1, 1) == 6) {
                    final int number2 = this.parseNumber(pos + 1, 6) - 600000;
                    if (this.isChar16(number2)) {
                        final int[] arrayOfInt2 = {2, 2752768, number2};
                        System.arraycopy(arrayOfInt2, 0, outToken, 0, arrayOfInt2.length);
                        return 6;
                    }
                } else if (pos < len - 6 && this.allDigits(pos + 1, 6) && this.parseNumber(pos + 1, 1) == 9) {
                    final int number2 = this.parseNumber(pos + 1, 6) - 900000;
                    if (this.isChar16(number2)) {
                        final int[] arrayOfInt2 = {2, 2754560, number2};
                        System.arraycopy(arrayOfInt2, 0, outToken, 0, arrayOfInt2.length);
                        return 6;
                    }
                } else if (pos < len - 7 && this.allDigits(pos + 1, 7) && this.parseNumber(pos + 1, 1) == 7) {
                    // The seven-digit form applies no range check to its value: "~7001234" yields
                    // 1234.
                    final int[] arrayOfInt3 = {2, 2753024, this.parseNumber(pos + 1, 7) - 7000000};
                    System.arraycopy(arrayOfInt3, 0, outToken, 0, arrayOfInt3.length);
                    return 7;
                }
            }
        }
        // "~ai2" through "~ai7" become a bare group code whose length is the final digit; the
        // default case covers '2'.
        if (pos < len - 3 && this.isAiCode(pos + 1, 3)) {
            int[] arrayOfInt2;
            switch (this.text.charAt(pos + 3)) {
                default:
                    arrayOfInt2 = new int[]{1, 1704194};
                    break;
                case '3':
                    arrayOfInt2 = new int[]{1, 1704195};
                    break;
                case '4':
                    arrayOfInt2 = new int[]{1, 1704196};
                    break;
                case '5':
                    arrayOfInt2 = new int[]{1, 1704197};
                    break;
                case '6':
                    arrayOfInt2 = new int[]{1, 1704198};
                    break;
                case '7':
                    arrayOfInt2 = new int[]{1, 1704199};
                    break;
            }
            System.arraycopy(arrayOfInt2, 0, outToken, 0, arrayOfInt2.length);
            return 3;
        }
        // These two-letter escapes need only two characters after the '~'.
        if (pos < len - 2) {
            if (this.text.charAt(pos + 1) == 'r' && this.text.charAt(pos + 2) == 'p') {
                final int[] arrayOfInt4 = {1, 2760704};
                System.arraycopy(arrayOfInt4, 0, outToken, 0, arrayOfInt4.length);
                return 2;
            }
            if (this.text.charAt(pos + 1) == 'm' && this.text.charAt(pos + 2) == '5') {
                final int[] arrayOfInt5 = {1, 2760705};
                System.arraycopy(arrayOfInt5, 0, outToken, 0, arrayOfInt5.length);
                return 2;
            }
            if (this.text.charAt(pos + 1) == 'm' && this.text.charAt(pos + 2) == '6') {
                final int[] arrayOfInt6 = {1, 2760706};
                System.arraycopy(arrayOfInt6, 0, outToken, 0, arrayOfInt6.length);
                return 2;
            }
        }
        // When nothing matches, outToken stays as the caller set it (slot 0 is 0), so the caller
        // writes the '~' as a plain character.
        return 0;
    }

    // Return whether the character is a decimal digit.
    private boolean isDigit(final char value) {
        return value >= '0' && value <= '9';
    }

    // Checks whether the value represents a byte.
    private boolean isByte(final int value) {
        return value >= 0 && value <= 255;
    }

    // Determines whether all characters in the requested span are decimal
    // digits.
    private boolean allDigits(final int startPos, final int len) {
        // A zero-length span returns true. Callers must keep the span inside the text, or charAt
        // throws StringIndexOutOfBoundsException.
        boolean pass = false;
        for (int i = 0; i < len; ++i) {
            if (!this.isDigit(this.text.charAt(startPos + i))) {
                return pass;
            }
        }
        return true;
    }

    // Removes the control tokens (values from 0x2A0000 up) from the input
    // array and returns the filtered result.
    public static int[] stripControl(final int[] in) {
        // Order is preserved and the result is sized to the kept count; for example, {65,
        // 0x2A0001, 66} becomes {65, 66}.
        final int[] arrayOfInt = new int[in.length];
        int j = 0;
        for (int i = 0; i < in.length; ++i) {
            if (in[i] < 2752512) {
                arrayOfInt[j] = in[i];
                ++j;
            }
        }
        final int[] result = new int[j];
        System.arraycopy(arrayOfInt, 0, result, 0, j);
        return result;
    }

    // Keeps the plain tokens and the control tokens equal to typeToKeep.
    public static int[] filterTokens(final int[] in, final int typeToKeep) {
        // This also increments the static guard whenever BarcodeReader.instanceTotal is non-zero,
        // which changes the paths that every instance takes afterwards.
        final int[] arrayOfInt = new int[in.length];
        int j = 0;
        for (int i = 0; i < in.length; ++i) {
            if (in[i] < 2752512 || in[i] == typeToKeep) {
                arrayOfInt[j] = in[i];
                ++j;
            }
        }
        final int[] result = new int[j];
        System.arraycopy(arrayOfInt, 0, result, 0, j);
        if (BarcodeReader.instanceTotal != 0) {
            ++guard;
        }
        return result;
    }

    // Returns the numeric value represented by the digit character.
    private int digitValue(final char c) {
        // The -1 result for a non-digit is folded unchecked into parseNumber's sum, so callers
        // verify the digits first.
        if (this.isDigit(c)) {
            return c - '0';
        }
        return -1;
    }

    // Parses a decimal number from the given span of the text.
    private int parseNumber(final int startPos, final int len) {
        // Digits are accumulated left to right: "123" gives ((0*10+1)*10+2)*10+3 = 123.
        int result = 0;
        for (int i = 0; i < len; ++i) {
            result = result * 10 + this.digitValue(this.text.charAt(startPos + i));
        }
        return result;
    }

    // Counts the parenthesized groups; returns -1 if they are nested or
    // unbalanced.
    private int countGroups(final String pattern) {
        // match records whether a '(' is open, so a second '(' before its ')' means nesting.
        // Examples: "(01)(17)" gives 2, "(01" gives -1, ")(" gives -1, and text without
        // parentheses gives 0.
        int score = 0;
        boolean match = false;
        for (int i = 0; i < pattern.length(); ++i) {
            if (pattern.charAt(i) == '(') {
                if (match) {
                    return -1;
                }
                match = !match;
            }
            if (pattern.charAt(i) == ')') {
                if (!match) {
                    return -1;
                }
                match = !match;
                ++score;
            }
        }
        if (match) {
            score = -1;
        }
        return score;
    }

    // Matches the stored tags at pos; fills outToken and returns the number
    // of extra characters consumed.
    private int parseSpecial(final int[] outToken, final int pos, final int len) {
        int result = 0;
        // The six-character tag is tried first and returns 5 extra characters; the eight-character
        // checks need two more characters of input.
        if (pos < len - 5) {
            final String str6 = this.text.substring(pos, pos + 6);
            if (str6.compareTo(TextTokenizer.TAG_SIX_CHAR) == 0) {
                final int[] arrayOfInt6 = {1, 2753536};
                System.arraycopy(arrayOfInt6, 0, outToken, 0, arrayOfInt6.length);
                return 5;
            }
            if (pos < len - 7) {
                final String str7 = this.text.substring(pos, pos + 8);
                if (str7.compareTo(TextTokenizer.TAG_EIGHT_CHAR) == 0) {
                    final int[] arrayOfInt7 = {1, 2753537};
                    System.arraycopy(arrayOfInt7, 0, outToken, 0, arrayOfInt7.length);
                    result = 7;
                } else if (str7.compareTo(TextTokenizer.TAG_CHUNK_A) == 0) {
                    // A match of this tag alone sets the return value to 7 without filling
                    // outToken; the numbered token and a return of 10 require three digits right
                    // after the eight characters.
                    result = 7;
                    final int shift = 8;
                    if (pos < len - 10 && this.allDigits(pos + shift, 3)) {
                        final int[] arrayOfInt8 = {2, 2753538, this.parseNumber(pos + shift, 3)};
                        System.arraycopy(arrayOfInt8, 0, outToken, 0, arrayOfInt8.length);
                        result = 10;
                    }
                }
            }
        }
        return result;
    }

    // Constructs the tokens for the current text.
    private void buildTokens() {
        // Each output token is a char value or an escape value. The sink records each escape's
        // code with its value (0 for a code-only escape) and the output index wIdx at which it
        // occurred.
        final int limit = 8000;
        final int[] workBuf = new int[limit];
        int wIdx = 0;
        final int len = this.text.length();
        int rIdx = 0;
        while (rIdx < len) {
            final char ch = this.text.charAt(rIdx);
            int skip = 0;
            final int[] tmpBuf = new int[TOKEN_ARRAY_SIZE];
            tmpBuf[0] = 0;
            // Escapes are parsed only when the options enable them; otherwise every '~' is copied
            // as a plain character.
            if (this.options.isEnabled()) {
                if (ch == '~') {
                    skip = this.parseEscape(tmpBuf, rIdx, len);
                }
            }
            if (tmpBuf[0] > 0) {
                if (skip <= 0) {
                    skip = 0;
                }
                // skip counts the characters after the '~', and the ++rIdx at the end of the loop
                // steps past the '~' itself.
                rIdx += skip;
                if (tmpBuf[0] < 2) {
                    this.sink.addTag(tmpBuf[1], 0, wIdx);
                    if (guard != 0) {
                        this.sink.addTag(tmpBuf[1], tmpBuf[2], wIdx);
                    }
                } else if (tmpBuf[0] >= 2) {
                    this.sink.addTag(tmpBuf[1], tmpBuf[2], wIdx);
                }
                // Only the push-value and nine-digit escapes put their number into the stream.
                // Group, "~7" and two-letter escapes appear only in the sink; for example,
                // "A~065B" gives {'A', 65, 'B'}.
                if (tmpBuf[1] == 2752768 || tmpBuf[1] == 2754560) {
                    workBuf[wIdx++] = tmpBuf[2];
                    if (guard != 0) {
                        workBuf[wIdx++] = ch;
                    }
                }
            } else {
                workBuf[wIdx++] = ch;
            }
            ++rIdx;
        }
        // A non-empty trailer is copied without escape parsing, after a marker chosen by its
        // length: "12" appends {CODE_LENGTH_TWO, '1', '2'}, and a three-character trailer gets
        // CODE_END. A null or empty trailer appends nothing and leaves the group count unchanged.
        if (this.trailer != null) {
            if (this.trailer.length() > 0) {
                this.options.setGroupCount(this.trailer.length());
                if (this.trailer.length() == 2) {
                    workBuf[wIdx++] = 2752513;
                } else if (this.trailer.length() == 5) {
                    workBuf[wIdx++] = 2752514;
                    if (guard != 0) {
                        workBuf[wIdx++] = 2752527;
                    }
                } else {
                    workBuf[wIdx++] = 2752527;
                }
                for (int i = 0; i < this.trailer.length(); ++i) {
                    workBuf[wIdx++] = this.trailer.charAt(i);
                }
            }
        }
        // The buffer is trimmed to the exact number of tokens written.
        this.tokens = new int[wIdx];
        System.arraycopy(workBuf, 0, this.tokens, 0, wIdx);
    }

    // Checks whether the code point fits in a 16-bit character.
    private boolean isChar16(final int x) {
        return x >= 0 && x <= 65535;
    }

    // Constructs tokens, turning each parenthesized group into a group code
    // followed by the group's characters.
    private void buildTokensWithGroups() {
        final int limit = 8000;
        final int[] workBuf = new int[limit];
        int wIdx = 0;
        final int len = this.text.length();
        int rIdx = 0;
        while (rIdx < len) {
            final char ch = this.text.charAt(rIdx);
            int skip = 0;
            final int[] tmpBuf = new int[TOKEN_ARRAY_SIZE];
            tmpBuf[0] = 0;
            if (this.options.isEnabled()) {
                if (ch == '~') {
                    skip = this.parseEscape(tmpBuf, rIdx, len);
                }
            }
            if (tmpBuf[0] > 0) {
                if (skip <= 0) {
                    skip = 0;
                }
                rIdx += skip;
                if (tmpBuf[0] < 2) {
                    this.sink.addTag(tmpBuf[1], 0, wIdx);
                    if (guard != 0) {
                        this.sink.addTag(tmpBuf[1], tmpBuf[2], wIdx);
                    }
                } else if (tmpBuf[0] >= 2) {
                    this.sink.addTag(tmpBuf[1], tmpBuf[2], wIdx);
                }
                // The escape values handled here are the same as in buildTokens, but a "~aiN"
                // escape is also written to the stream as a group code.
                if (tmpBuf[1] == 2752768 || tmpBuf[1] == 2754560) {
                    workBuf[wIdx++] = tmpBuf[2];
                }
                if (tmpBuf[1] >= 1704194 && tmpBuf[1] <= 1704199) {
                    // Only the very first token of the stream uses the lookup form (the code plus
                    // 16), which transformTokens requires at index 0.
                    if (wIdx != 0) {
                        workBuf[wIdx++] = tmpBuf[1];
                        if (guard != 0) {
                            workBuf[wIdx++] = tmpBuf[1] + 16;
                        }
                    } else {
                        workBuf[wIdx++] = tmpBuf[1] + 16;
                    }
                }
            } else if (ch == '(') {
                // subLevel counts the characters up to the next ')' or the end of the text; the
                // characters inside are copied raw, with no escape parsing.
                int subLevel = 0;
                int start = rIdx + 1;
                while (start < len) {
                    if (this.text.charAt(start) == ')') {
                        break;
                    }
                    subLevel++;
                    start++;
                }
                // Counts of 0, 1 or more than 7 keep the two-character code while still copying
                // subLevel characters.
                int groupCode = 1704194;
                switch (subLevel) {
                    case 2: {
                        groupCode = 1704194;
                        if (guard != 0) {
                            break;
                        }
                        break;
                    }
                    case 3:
                        groupCode = 1704195;
                        if (guard != 0) {
                            break;
                        }
                        break;
                    case 4:
                        groupCode = 1704196;
                        if (guard != 0) {
                            break;
                        }
                        if (guard != 0) {
                            break;
                        }
                        break;
                    case 5:
                        groupCode = 1704197;
                        if (guard != 0) {
                            break;
                        }
                        break;
                    case 6:
                        groupCode = 1704198;
                        if (guard != 0) {
                            break;
                        }
                        break;
                    case 7:
                        groupCode = 1704199;
                        if (guard != 0) {
                            break;
                        }
                        break;
                }
                // Unlike escapes, a group's tag records rIdx, the input position of '(', rather
                // than the output index.
                this.sink.addTag(groupCode, 0, rIdx);
                if (wIdx != 0) {
                    workBuf[wIdx++] = groupCode;
                    if (guard != 0) {
                        workBuf[wIdx++] = groupCode + 16;
                    }
                } else {
                    workBuf[wIdx++] = groupCode + 16;
                }
                for (int k = 0; k < subLevel; ++k) {
                    workBuf[wIdx++] = this.text.charAt(rIdx + 1 + k);
                }
                // This moves to the ')' and the loop's ++rIdx skips it, so the ')' never reaches
                // the output. For example, "(01)12" gives {CODE_LOOKUP_2, '0', '1', '1', '2'}.
                rIdx += 1 + subLevel;
                if (guard != 0) {
                    workBuf[wIdx++] = ch;
                }
            } else {
                workBuf[wIdx++] = ch;
            }
            ++rIdx;
        }
        this.tokens = new int[wIdx];
        System.arraycopy(workBuf, 0, this.tokens, 0, wIdx);
        // transformTokens needs the stream to start with a lookup code, so the text must begin
        // with '(' or a "~aiN" escape.
        this.transformTokens();
    }

    // Checks for the AI pattern: 'a', 'i', then a digit from '2' to '7'.
    private boolean isAiCode(final int startPos, final int len) {
        // The len parameter is not consulted; callers must ensure three characters exist at
        // startPos.
        return this.text.charAt(startPos) == 'a' && this.text.charAt(startPos + 1) == 'i'
                && this.text.charAt(startPos + 2) >= '2' && this.text.charAt(startPos + 2) <= '7';
    }

    // Inserts the separator code after each group code that follows a group
    // whose number needs it.
    private void transformTokens() {
        final int limit = 8000;
        final int[] workBuf = new int[limit];
        int wIdx = 0;
        int digitCount = 0;
        int rIdx = 0;
        // The first token must be one of CODE_LOOKUP_2 to 7. Otherwise tokens becomes null and the
        // read just below throws NullPointerException; an empty stream throws
        // ArrayIndexOutOfBoundsException here.
        switch (this.tokens[rIdx++]) {
            case 1704210:
                digitCount = 2;
                if (guard != 0) {
                    break;
                }
                break;
            case 1704211:
                digitCount = 3;
                if (guard != 0) {
                    break;
                }
                break;
            case 1704212:
                digitCount = 4;
                if (guard != 0) {
                    break;
                }
                break;
            case 1704213:
                digitCount = 5;
                if (guard != 0) {
                    break;
                }
                break;
            case 1704214:
                digitCount = 6;
                if (guard != 0) {
                    break;
                }
                break;
            case 1704215:
                digitCount = 7;
                break;
        }
        if (digitCount == 0) {
            this.tokens = null;
        }
        workBuf[wIdx++] = this.tokens[0];
        int value = 0;
        // The first group's characters are read as decimal digits (token minus 48): '0','1' gives
        // the value 1.
        for (int i = 0; i < digitCount; ++i) {
            workBuf[wIdx++] = this.tokens[rIdx++];
            value = value * 10 + (this.tokens[rIdx - 1] - 48);
        }
        while (rIdx < this.tokens.length) {
            int current = this.tokens[rIdx++];
            workBuf[wIdx++] = current;
            int subLevel = 0;
            switch (current) {
                case 1704194:
                    subLevel = 2;
                    if (guard != 0) {
                        break;
                    }
                    break;
                case 1704195:
                    subLevel = 3;
                    if (guard != 0) {
                        break;
                    }
                    break;
                case 1704196:
                    subLevel = 4;
                    if (guard != 0) {
                        break;
                    }
                    if (guard != 0) {
                        break;
                    }
                    break;
                case 1704197:
                    subLevel = 5;
                    if (guard != 0) {
                        break;
                    }
                    break;
                case 1704198:
                    subLevel = 6;
                    if (guard != 0) {
                        break;
                    }
                    break;
                case 1704199:
                    subLevel = 7;
                    break;
            }
            // At each later group code, SegmentSet.isValidCode judges the previous group's number,
            // and a true result inserts CODE_AI_PREFIX right after the code. The new group's
            // digits then replace value. Tokens between groups are copied and leave value
            // unchanged.
            if (subLevel > 0) {
                if (SegmentSet.isValidCode(value)) {
                    workBuf[wIdx++] = 1704224;
                }
                value = 0;
                for (int i = 0; i < subLevel; ++i) {
                    workBuf[wIdx++] = this.tokens[rIdx++];
                    value = value * 10 + (this.tokens[rIdx - 1] - 48);
                }
            }
        }
        this.tokens = new int[wIdx];
        System.arraycopy(workBuf, 0, this.tokens, 0, wIdx);
    }

    // Applies tokenization options to adjust parsing behavior.
    public void setOptions(final TokenOptions settings) {
        // Options are read when setText is called, so they must be set before it to take effect.
        this.options = settings;
    }

    // Sets the text and trailer and builds the tokens.
    public void setText(final String input, final String trailerIn) {
        this.text = input;
        this.trailer = trailerIn;
        // Group mode selects the parenthesis-aware builder; each call overwrites tokens but keeps
        // appending to the sink.
        if (this.options.isGroupMode()) {
            this.compiled = true;
            this.buildTokensWithGroups();
        } else {
            this.compiled = false;
            this.buildTokens();
        }
    }

    // Returns whether the tokens were built in group mode.
    public boolean isCompiled() {
        return this.compiled;
    }

    // Checks if a format string has valid tag/placeholder structure.
    public boolean isValid(final String str) {
        boolean result = false;
        // Strings shorter than three characters, and those with nested or unbalanced parentheses,
        // are rejected.
        if (str.length() >= 3) {
            int count = this.countGroups(str);
            if (count >= 0) {
                if (this.options.isEnabled()) {
                    for (int i = 0; i < str.length(); ++i) {
                        if (str.charAt(i) == '~') {
                            if (i < str.length() - 3) {
                                // With escapes enabled, each "~ai" followed by a digit outside '2'
                                // to '7' rejects the string, and each valid "~aiN" counts as a
                                // group. A "~ai" with fewer than four characters left in the
                                // string is not checked.
                                if (str.charAt(i + 1) == 'a' && str.charAt(i + 2) == 'i') {
                                    if (str.charAt(i + 3) < '2' || str.charAt(i + 3) > '7') {
                                        return result;
                                    }
                                    ++count;
                                    if (guard != 0) {
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                }
                // The string must contain a group and start with one, which matches what
                // transformTokens needs of the first token. For example, "(01)123" passes,
                // "01(17)" fails, and "~ai8" fails.
                if (count > 0) {
                    if (str.charAt(0) == '(') {
                        result = true;
                    } else if (this.options.isEnabled()) {
                        if (str.length() >= 4 && str.charAt(0) == '~' && str.charAt(1) == 'a' && str.charAt(2) == 'i'
                                && str.charAt(3) >= '2' && str.charAt(3) <= '7') {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    // Returns the primary tokens when the flag is true, else the secondary
    // tokens.
    public int[] getTokens(final boolean isSecondary) {
        // Both arrays are null until setTokens runs, and the secondary array stays null when the
        // secondary count is not positive.
        return isSecondary ? this.primaryTokens : this.secondaryTokens;
    }

    // Converts the token list to characters, keeping the low seven bits.
    public String tokensAsString(final boolean isSecondary) {
        final int bitmask = 127;
        String pathStr = "";
        final int[] tokens = this.getTokens(isSecondary);
        if (tokens != null) {
            for (int i = 0; i < tokens.length; ++i) {
                // Only the low seven bits of each token are kept, so 'A' (65) stays 'A' while a
                // control token such as 0x2A0001 becomes the char 1.
                pathStr += (char) (tokens[i] & bitmask);
            }
        }
        return pathStr;
    }

    // Splits the tokens into the primary and secondary parts.
    public void setTokens(final int[] tokens) {
        // With a secondary count n > 0, the last n tokens become secondary, the one before them is
        // dropped, and the rest are primary. For example, length 10 with n = 3 gives indices 0 to
        // 5 as primary and 7 to 9 as secondary. If n is the length or more, a negative array size
        // is thrown.
        final int secondaryCount = this.options.getSecondaryCount();
        if (secondaryCount > 0) {
            this.primaryTokens = new int[tokens.length - secondaryCount - 1];
            this.secondaryTokens = new int[secondaryCount];
            System.arraycopy(tokens, 0, this.primaryTokens, 0, this.primaryTokens.length);
            System.arraycopy(tokens, this.primaryTokens.length + 1, this.secondaryTokens, 0, secondaryCount);
        } else {
            // The caller's array itself is stored here, so later changes to it show through.
            this.primaryTokens = tokens;
            this.secondaryTokens = null;
        }
    }

    // Returns the current tokenization options.
    public TokenOptions getOptions() {
        return this.options;
    }

    // Returns the input text used for the most recent tokenization.
    public String getText() {
        return this.text;
    }

    // Returns the trailing substring of the most recent tokenization input.
    public String getTrailer() {
        return this.trailer;
    }

    // Returns the compiled token array.
    public int[] getCompiledTokens() {
        return this.tokens;
    }

    // Converts tokens to their string representation.
    public String tokensToString() {
        String result = "";
        // Each token is written in decimal followed by INT_SEPARATOR. Calling this before any
        // setText throws NullPointerException because tokens is still null.
        for (int i = 0; i < this.tokens.length; ++i) {
            result += this.tokens[i] + TextTokenizer.INT_SEPARATOR;
        }
        return result;
    }

    // Returns the tag list.
    public TagList getSink() {
        // The returned list is the live one and holds tags from every setText call on this
        // instance.
        return this.sink;
    }
}
