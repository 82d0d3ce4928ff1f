/*
 * Turns a string of 20, 25, 29 or 31 decimal digits into 65 bar settings of four kinds and a
 * grouped text line. encodeData checks the length, buildSymbols formats the text, and
 * buildSegments turns the ASCII digits into values and passes them to encodeBits. encodeBits packs
 * the digits into one Uint128 with toBigNumber and runs crc11 over 13 bytes taken from it. It then
 * splits the number into ten codewords, maps them through the two 13-bit tables the constructor
 * fills, and picks each bar's kind from two codeword bits. writeSymbol applies that kind to one
 * Settings2 entry.
 */
package com.syderix.sdk.core.codec.postal;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.solronia.Uint128;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class AustraliaPostWriter extends BarcodeReader {
    /**
     * Text parsed by toBigNumber into the starting value for 29-digit input (index 1) and 31-digit
     * input (index 0).
     */
    private static final String[] strings = new String[]{"", ""};
    /**
     * The four bar kinds writeSymbol handles; encodeBits picks TYPE_1, TYPE_3, TYPE_2 and TYPE_4
     * for two-bit bar values 0, 1, 2 and 3.
     */
    private static int BAR_TYPE_1 = 1;
    private static int BAR_TYPE_2 = 2;
    private static int BAR_TYPE_3 = 3;
    private static int BAR_TYPE_4 = 4;
    private static int BAR_WIDTH = 1;
    /**
     * Number of bars built per barcode; SYMBOL_MAP needs one row for each.
     */
    private static int SYMBOL_COUNT = 65;
    /**
     * Longest digit count encodeData accepts, next to 20, 25 and 29.
     */
    private static int FRAME_LENGTH = 31;
    /**
     * 78 is C(13,2), the count of 13-bit values with exactly two set bits, so buildTable fills
     * every slot.
     */
    private static int TABLE_A_LENGTH = 78;
    private static int[] TABLE_A = new int[TABLE_A_LENGTH];
    /**
     * 1287 is C(13,5), and 1287 + 78 = 1365, the divisor encodeBits uses, so each remainder 0 to
     * 1364 indexes one of the two tables.
     */
    private static int TABLE_B_LENGTH = 1287;
    private static int[] TABLE_B = new int[TABLE_B_LENGTH];
    /**
     * Each row names the two bits a bar reads: codeword index plus 65 and bit position for the low
     * bit, then the same for the high bit.
     */
    private static int[][] SYMBOL_MAP = new int[][]{};

    public AustraliaPostWriter() {
        this.orientation = 36;
        this.xOffset = 7.4f;
        this.scale = 1.24f;
        this.gain = 0.333333f;
        this.leftMargin = 0.666666f;
        this.rightMargin = 0.666666f;
        this.startMode = MODE_AUTO;
        this.leadingMode = MODE_ON;
        this.trailingMode = MODE_ON;
        this.endMode = MODE_ON;
        this.leadingValue = 2;
        this.trailingValue = 0;
        // The tables are static, so each new instance refills them, writing the same values each
        // time.
        buildTable(TABLE_A, 2, TABLE_A_LENGTH);
        buildTable(TABLE_B, 5, TABLE_B_LENGTH);
    }

    // Fills the table with all 13-bit values that have the given number of set bits:
    // value/reverse pairs from the front, palindromic values from the back.
    private void buildTable(int[] tablePtr, int weight, int length) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        // Pairs fill from slot 0 upward while palindromic values fill from the last slot downward.
        int tablePtra = length - 1;
        int i2 = 0;
        int tablePtr2 = 0;
        // Ends after all 8192 13-bit values are tried or once the front pairs reach the end of the
        // table.
        while (i2 < 8192 && (tablePtr2 < length || altFlow)) {
            int i = 0;
            int j = 0;
            while (j < 13) {
                if (((1 << j) & i2) > 0) {
                    i++;
                }
                j++;
                if (altFlow) {
                    break;
                }
            }
            if (i == weight) {
                int reversed = 0;
                j = 0;
                while (j < 13) {
                    // Moves bit j to bit 12 - j; for example 3 (bits 0 and 1) becomes 6144 (bits
                    // 11 and 12).
                    reversed |= ((i2 >> j) & 1) << (12 - j);
                    j++;
                    if (altFlow) {
                        break;
                    }
                }
                // A value whose reverse is larger is stored with that reverse. A value whose
                // reverse is smaller was already stored as the partner of that smaller value, so
                // it is skipped. For weight 2, 3 gives the pair 3, 6144, and 4097 (bits 0 and 12)
                // is its own reverse and goes to the back.
                if (reversed > i2) {
                    int next = tablePtr2 + 1;
                    tablePtr[tablePtr2] = i2;
                    tablePtr2 = next + 1;
                    tablePtr[next] = reversed;
                } else if (reversed == i2) {
                    tablePtr[tablePtra] = i2;
                    tablePtra--;
                }
            }
            i2++;
            if (altFlow) {
                return;
            }
        }
    }

    /**
     * Styles the entry at symbolPtr and returns symbolPtr + 1 as the next free index. TYPE_4 sets
     * mode 1, TYPE_2 uses leftMargin as height mode, TYPE_3 uses rightMargin as fill mode and
     * TYPE_1 uses gain as width mode. Each kind also gets variant 0, the common bar width and an
     * enabled flag that is the negation of isLast.
     */
    private int writeSymbol(Settings2[] symbol, int symbolPtr, int type, boolean isLast) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        symbol[symbolPtr].setVariant(0);
        if (type == BAR_TYPE_4) {
            symbol[symbolPtr].setMode(1);
            if (!altFlow) {
                symbol[symbolPtr].setScaleX(BAR_WIDTH);
                symbol[symbolPtr].setEnabled(!isLast);
                return symbolPtr + 1;
            }
        }
        if (type == BAR_TYPE_2) {
            symbol[symbolPtr].setHeightMode(this.leftMargin);
            if (!altFlow) {
                symbol[symbolPtr].setScaleX(BAR_WIDTH);
                symbol[symbolPtr].setEnabled(!isLast);
                return symbolPtr + 1;
            }
        }
        if (type == BAR_TYPE_3) {
            symbol[symbolPtr].setFillMode(this.rightMargin);
            if (altFlow) {
                symbol[symbolPtr].setWidthMode(this.gain);
            }
        } else {
            symbol[symbolPtr].setWidthMode(this.gain);
        }
        symbol[symbolPtr].setScaleX(BAR_WIDTH);
        symbol[symbolPtr].setEnabled(!isLast);
        return symbolPtr + 1;
    }

    @Override
    protected boolean isValidChar(int ch) {
        // Accepts ASCII '0' to '9'.
        return ch >= 48 && ch <= 57;
    }

    /**
     * Expects digit values, not ASCII. The starting value plus any tail (digits from index 20)
     * forms the high-order part, and the first 20 digits are shifted in below it, so the tail ends
     * up scaled by 5 × 10^19.
     */
    private Uint128 toBigNumber(int[] digits) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        int len = digits.length;
        // Digits past the first 20: 0, 5, 9 or 11 for the lengths encodeData accepts.
        int difference = len - 20;
        Uint128 result = new Uint128();
        // cases fall through to the next one while altFlow is set
        switch (difference) {
            case 0:
                result = new Uint128("");
                if (!altFlow) {
                    break;
                }
            case 5:
                result = new Uint128("");
                if (!altFlow) {
                    break;
                }
            case 9:
                result = new Uint128(strings[1]);
                if (!altFlow) {
                    break;
                }
            case 11:
                result = new Uint128(strings[0]);
                break;
            default:
                break;
        }

        // For 25 digits, the last five are read as a decimal number (for example 12345) and added
        // to the starting value.
        if (difference > 0) {
            Uint128 out = new Uint128(digits[20]);

            for (int i = 21; i < len; i++) {
                out = Uint128.multiply(out, new Uint128(10L));
                out = Uint128.add(out, new Uint128(digits[i]));
                if (altFlow) {
                    break;
                }
            }
            result = Uint128.add(result, out);
        }
        // The second digit takes a base-5 place. Starting from 0, digits 0 then 3 give (0*10 +
        // 0)*5 + 3 = 3. Results stay distinct only when that digit is 0 to 4.
        result = Uint128.add(Uint128.multiply(Uint128.add(Uint128.multiply(result, new Uint128(10L)), new Uint128(digits[0])), new Uint128(5L)), new Uint128(digits[1]));
        int i2 = 2;
        // Digits 2 to 19 are appended in base 10.
        while (i2 < 20) {
            result = Uint128.add(Uint128.multiply(result, new Uint128(10L)), new Uint128(digits[i2]));
            i2++;
            if (altFlow) {
                break;
            }
        }
        return result;
    }

    /**
     * Computes an 11-bit CRC most-significant bit first, starting from 2047 with generator 3893.
     * Only the low 6 bits of byte 0 enter (shift 5, loop from 2), then all 8 bits of each of the
     * other 12 bytes, for 102 bits in all.
     */
    private int crc11(int[] data) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        int crc = 2047;
        int i = 0;
        while (i < 13) {
            int j = i == 0 ? 2 : 0;
            int key = i == 0 ? 5 : 3;
            // The shift lines the byte's first processed bit up with bit 10 (1024), the top bit of
            // the CRC.
            int data2 = data[i] << key;
            while (j < 8) {
                // When the incoming bit differs from the CRC's top bit, the CRC is shifted and
                // XORed with the generator; the mask below keeps 11 bits.
                if (((data2 ^ crc) & 1024) != 0) {
                    crc = (crc << 1) ^ 3893;
                    if (altFlow) {
                        crc <<= 1;
                    }
                } else {
                    crc <<= 1;
                }
                crc &= 2047;
                data2 <<= 1;
                j++;
                if (altFlow) {
                    break;
                }
            }
            i++;
            if (altFlow) {
                return crc;
            }
        }
        return crc;
    }

    @Override
    public int[] encodeData(int[] data) {
        data = TextTokenizer.stripControl(data);
        int[] bc;
        // After control characters are stripped, only lengths 20, 25, 29 and FRAME_LENGTH return a
        // copy; any other length returns null.
        if (data.length != 20) {
            if (data.length != 25) {
                if (data.length != 29) {
                    bc = null;
                    if (data.length != FRAME_LENGTH) {
                        return bc;
                    }
                }
            }
        }
        bc = new int[data.length];
        System.arraycopy(data, 0, bc, 0, data.length);
        return bc;
    }

    @Override
    public Symbol2[] buildSymbols(int[] data, boolean v) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        Symbol2[] symbols = new Symbol2[]{new Symbol2()};
        String s = ArrayPacker.pack(data);
        // Groups the text as 2, 3 and 15 characters, for example 01234567890123456789 becomes 01
        // 234 567890123456789. A longer string gets a space and its characters from index 20
        // onward. A string shorter than 20 makes substring throw.
        symbols[0].text = s.substring(0, 2) + " ";
        symbols[0].text = symbols[0].text + s.substring(2, 5) + " ";
        symbols[0].text = symbols[0].text + s.substring(5, 20);
        if (s.length() > 20) {
            symbols[0].text = symbols[0].text + " " + s.substring(20);
        }
        symbols[0].padding = this.padding;
        if (altFlow) {
            instanceTotal++;
        }
        return symbols;
    }

    @Override
    public final int[] decodeData(int[] data) {
        // Adds no check digit and returns the same array.
        return data;
    }

    @Override
    public int[] readData(TextTokenizer chars) {
        return chars.getTokens(true);
    }

    private Settings2[] encodeBits(int[] bits) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        int i;
        int barValue = bits.length - 20;
        Uint128 nums = toBigNumber(bits);
        int[] byteData = new int[13];
        // Builds the 13 CRC bytes. Byte 0 is the low 8 bits of limb 1, and limbs 2 to 7 each give
        // a high then a low byte, filling indices 1–2 through 11–12.
        byteData[0] = nums.getLimb(1) & 255;
        i = 2;
        while (i < 8) {
            byteData[i * 2 - 3] = (nums.getLimb(i) & 65280) >> 8;
            byteData[(i * 2) - 2] = nums.getLimb(i) & 255;
            i++;
            if (altFlow) {
                break;
            }
        }
        int checkValue = crc11(byteData);
        int[] bar = new int[10];
        // The last codeword is taken mod 636 and then doubled, so it is even and at most 1270. The
        // other nine are taken mod 1365 from successive quotients.
        bar[9] = Uint128.remainderByInt(nums, 636);
        nums = Uint128.divideByInt(nums, 636);
        for (i = 8; i > 0; i--) {
            bar[i] = Uint128.remainderByInt(nums, 1365);
            nums = Uint128.divideByInt(nums, 1365);
            if (altFlow) {
                break;
            }
        }
        bar[0] = Uint128.remainderByInt(nums, 1365);
        bar[9] *= 2;
        // Bit 10 of the CRC is carried by adding 659 to the first codeword.
        if ((checkValue & 1024) != 0) {
            bar[0] = bar[0] + 659;
        }
        int[] moduleData = new int[10];
        for (i = 0; i < 10; i++) {
            // Codewords below 1287 select a five-bit value from TABLE_B. Larger ones subtract 1287
            // and select from TABLE_A; for example 1300 picks TABLE_A[13].
            if (bar[i] < TABLE_B_LENGTH) {
                moduleData[i] = TABLE_B[bar[i]];
                if (altFlow) {
                    moduleData[i] = TABLE_A[bar[i] - TABLE_B_LENGTH];
                }
            } else {
                moduleData[i] = TABLE_A[bar[i] - TABLE_B_LENGTH];
            }
            if (altFlow) {
                break;
            }
        }
        i = 0;
        while (i < 10) {
            // CRC bits 0 to 9 each invert all 13 bits of the matching codeword's value.
            if (((checkValue >> i) & 1) != 0) {
                moduleData[i] = moduleData[i] ^ 8191;
            }
            i++;
            if (altFlow) {
                break;
            }
        }
        Settings2[] symbols2 = new Settings2[SYMBOL_COUNT];
        for (i = 0; i < SYMBOL_COUNT; i++) {
            symbols2[i] = new Settings2();
            // cases fall through to the next one while altFlow is set
            switch (((moduleData[SYMBOL_MAP[i][0] - 65] >> SYMBOL_MAP[i][1]) & 1) + (((moduleData[SYMBOL_MAP[i][2] - 65] >> SYMBOL_MAP[i][3]) & 1) * 2)) {
                case 0:
                    writeSymbol(symbols2, i, BAR_TYPE_1, i >= SYMBOL_COUNT);
                    if (!altFlow) {
                        break;
                    }
                case 1:
                    writeSymbol(symbols2, i, BAR_TYPE_3, i >= SYMBOL_COUNT);
                    if (!altFlow) {
                        break;
                    }
                case 2:
                    writeSymbol(symbols2, i, BAR_TYPE_2, i >= SYMBOL_COUNT);
                    if (!altFlow) {
                        break;
                    }
                case 3:
                    writeSymbol(symbols2, i, BAR_TYPE_4, i >= SYMBOL_COUNT);
                    break;
                default:
                    break;
            }
            if (altFlow) {
                break;
            }
        }

        return symbols2;
    }

    @Override
    public Settings2[] buildSegments(int[] digits) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        int[] temp = new int[digits.length];
        for (int i = 0; i < digits.length; i++) {
            // Subtracting 48 turns ASCII digits into the values 0 to 9 that encodeBits expects.
            temp[i] = digits[i] - 48;
            if (altFlow) {
                break;
            }
        }
        return encodeBits(temp);
    }
}
