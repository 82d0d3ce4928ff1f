/*
 * Prepares Code 128 data whose input may hold the sentinel 1704224 and group markers in the ranges
 * 1704194-1704199 and 1704210-1704215. readData turns tokens into symbol values through
 * ModeEncoder.encode, dropping markers and turning sentinels into FNC1_CODE. decodeData adds a
 * modulo-103 check value. buildSegments lays out bar patterns, and buildSymbols produces a Symbol2
 * with each group wrapped in parentheses. These four methods read the shared
 * Code128Writer.breakFlag, which buildSegments can raise when BarcodeReader.instanceTotal is
 * non-zero.
 */
package com.syderix.engine.core.codec.code128;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class SymbolEncoder extends Code128Writer {

    public SymbolEncoder() {
        startMode = MODE_AUTO;
        orientation = 26;
    }

    /**
     * Gives MODULES_PER_CHAR bar settings for every value, the start code included, plus the stop
     * pattern's length.
     */
    private int paddedLength(int[] data) {
        return (data.length * MODULES_PER_CHAR) + STOP_PATTERN.length;
    }

    @Override
    public int[] encodeData(int[] data) {
        return TextTokenizer.stripControl(data);
    }

    /**
     * Returns one Symbol2 whose values are data with sentinels removed and each group marker
     * replaced by parentheses around the values it covers.
     */
    @Override
    public Symbol2[] buildSymbols(int[] data, boolean indent) {
        // The first pass counts sentinels so that filtered can be sized exactly before the second
        // pass copies everything else.
        int breakFlag = Code128Writer.breakFlag;
        int digitCount = 0;
        int count = 0;
        while (count < data.length) {
            if (data[count] == 1704224) {
                digitCount++;
            }
            count++;
            if (breakFlag != 0) {
                BarcodeReader.instanceTotal++;
                break;
            }
        }
        int length = data.length - digitCount;
        int[] filtered = new int[length];
        int idx = 0;
        int i = 0;
        while (i < data.length) {
            if (data[i] != 1704224) {
                filtered[idx] = data[i];
                idx++;
            }
            i++;
            if (breakFlag != 0) break;
        }
        Symbol2[] result = new Symbol2[1];
        // Each marker becomes '(' in place and adds one ')', so expanded needs one extra slot per
        // marker.
        int bracketCount = 0;
        int j = 0;
        while (j < filtered.length) {
            if ((filtered[j] >= 1704194 && filtered[j] <= 1704199) || (filtered[j] >= 1704210 && filtered[j] <= 1704215)) {
                bracketCount++;
            }
            j++;
            if (breakFlag != 0) break;
        }
        int[] expanded = new int[filtered.length + bracketCount];
        int src = 0;
        int dst = 0;
        while (src < filtered.length) {
            if ((filtered[src] >= 1704194 && filtered[src] <= 1704199) || (filtered[src] >= 1704210 && filtered[src] <= 1704215)) {
                // group marker: the following values are wrapped in parentheses
                int outPos = dst + 1;
                expanded[dst] = 40;
                int copyLen = 2;
                // The marker fixes how many following values are wrapped: 1704194 to 1704199 give
                // 2 to 7, as do 1704210 to 1704215. For example, 1704195 followed by
                // '4','1','5','X' gives '(', '4', '1', '5', ')', 'X'. A marker needs at least that
                // many values after it, or the copy reads past filtered.
                switch (filtered[src]) {
                    case 1704194:
                        copyLen = 2;
                        if (breakFlag == 0) break;
                    case 1704195:
                        copyLen = 3;
                        if (breakFlag == 0) break;
                    case 1704196:
                        copyLen = 4;
                        if (breakFlag == 0) break;
                    case 1704197:
                        copyLen = 5;
                        if (breakFlag == 0) break;
                    case 1704198:
                        copyLen = 6;
                        if (breakFlag == 0) break;
                    case 1704199:
                        copyLen = 7;
                        if (breakFlag == 0) break;
                    case 1704210:
                        copyLen = 2;
                        if (breakFlag == 0) break;
                    case 1704211:
                        copyLen = 3;
                        if (breakFlag == 0) break;
                    case 1704212:
                        copyLen = 4;
                        if (breakFlag == 0) break;
                    case 1704213:
                        copyLen = 5;
                        if (breakFlag == 0) break;
                    case 1704214:
                        copyLen = 6;
                        if (breakFlag == 0) break;
                    case 1704215:
                        copyLen = 7;
                        break;
                }
                int i2 = 0;
                int outPos2 = outPos;
                while (true) {
                    if (i2 < copyLen) {
                        int nextPos = outPos2 + 1;
                        expanded[outPos2] = filtered[src + i2 + 1];
                        i2++;
                        if (breakFlag != 0) {
                            outPos2 = nextPos;
                            break;
                        }
                        outPos2 = nextPos;
                    } else {
                        break;
                    }
                }
                int outPos3 = outPos2 + 1;
                expanded[outPos2] = 41;
                // Advancing by copyLen here, plus the increment at the loop end, steps past the
                // marker and every value copied into the group.
                src += copyLen;
                if (breakFlag != 0) {
                    expanded[outPos3] = filtered[src];
                    dst = outPos3 + 1;
                } else {
                    dst = outPos3;
                }
            } else {
                int nextDst2 = dst + 1;
                expanded[dst] = filtered[src];
                dst = nextDst2;
            }
            src++;
            if (breakFlag != 0) break;
        }
        result[0] = new Symbol2();
        result[0].encoded = ArrayPacker.pack(expanded);
        result[0].padding = padding;
        return result;
    }

    /**
     * Sums the first value of data and each later unmarked value times its position, then takes
     * the result modulo 103. For example, {104, 10, 20} gives 104 + 10 + 40 = 154, and 154 % 103 =
     * 51. The untouched data, markers included, goes to ArrayPacker.pack with this value. data
     * must be non-empty, since data[0] is read.
     */
    @Override
    public final int[] decodeData(int[] data) {
        int breakFlag = Code128Writer.breakFlag;
        int[] temp = new int[data.length];
        int count = 0;
        int i = 0;
        while (i < data.length) {
            if ((data[i] >= 1704194 && data[i] <= 1704199) || (data[i] >= 1704210 && data[i] <= 1704215)) {
                // skip group markers
            } else {
                temp[count++] = data[i];
            }
            i++;
            if (breakFlag != 0) break;
        }
        int checksum = data[0];
        int j = 1;
        while (j < count) {
            checksum += j * temp[j];
            j++;
            if (breakFlag != 0) break;
        }
        return ArrayPacker.pack(data, checksum % 103);
    }

    /**
     * Hands the filtered tokens to ModeEncoder.encode with isFnc1 true, so the result starts with
     * a start code followed by FNC1_CODE.
     */
    @Override
    public int[] readData(TextTokenizer tt) {
        int breakFlag = Code128Writer.breakFlag;
        int[] tokens = tt.getTokens(true);
        int[] filtered = new int[tokens.length];
        int count = 0;
        int i = 0;
        while (i < tokens.length) {
            if ((tokens[i] >= 1704194 && tokens[i] <= 1704199) || (tokens[i] >= 1704210 && tokens[i] <= 1704215)) {
                // skip group markers
            } else if (tokens[i] == 1704224) {
                filtered[count++] = FNC1_CODE;
                if (breakFlag != 0) {
                    filtered[count++] = tokens[i];
                }
            } else {
                filtered[count++] = tokens[i];
            }
            i++;
            if (breakFlag != 0) break;
        }
        int[] exact = new int[count];
        System.arraycopy(filtered, 0, exact, 0, count);
        return ModeEncoder.encode(exact, true);
    }

    /**
     * Writes one start pattern chosen by temp[0], then a SYMBOL_PATTERNS entry for each later
     * value, then the stop pattern. writePattern returns the next free position, which the
     * following call uses.
     */
    @Override
    public Settings2[] buildSegments(int[] data) {
        int breakFlag = Code128Writer.breakFlag;
        int[] temp = new int[data.length];
        int count = 0;
        int i = 0;
        while (i < data.length) {
            if ((data[i] >= 1704194 && data[i] <= 1704199) || (data[i] >= 1704210 && data[i] <= 1704215)) {
                // skip group markers
            } else {
                temp[count++] = data[i];
            }
            i++;
            if (breakFlag != 0) break;
        }
        // Every slot gets its own Settings2 before any pattern is written into it.
        Settings2[] bars = new Settings2[paddedLength(temp)];
        int k = 0;
        while (k < bars.length) {
            bars[k] = new Settings2();
            k++;
            if (breakFlag != 0) break;
        }
        int idx;
        // If temp[0] matches none of the three start codes, idx stays 0 and no start pattern is
        // written.
        selectStart: {
            if (temp[0] == START_CODE_A) {
                idx = writePattern(bars, 0, START_A_PATTERN, false);
                if (breakFlag == 0) break selectStart;
            } else {
                idx = 0;
            }
            if (temp[0] == START_CODE_B) {
                idx = writePattern(bars, idx, START_B_PATTERN, false);
                if (breakFlag == 0) break selectStart;
            }
            if (temp[0] == START_CODE_C) {
                idx = writePattern(bars, idx, START_C_PATTERN, false);
            }
        }
        int m = 1;
        while (m < count) {
            // Each value indexes SYMBOL_PATTERNS directly, so it must lie within that array's
            // bounds.
            idx = writePattern(bars, idx, SYMBOL_PATTERNS[temp[m]], false);
            m++;
            if (breakFlag != 0) break;
        }
        // Only the stop pattern is written with the last argument true, and its returned position
        // is not needed.
        writePattern(bars, idx, STOP_PATTERN, true);
        if (BarcodeReader.instanceTotal != 0) {
            Code128Writer.breakFlag = breakFlag + 1;
        }
        return bars;
    }
}
