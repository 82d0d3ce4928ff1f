/*
 * Lays out values 0 to 127 as a stacked symbol. buildSegmentsGrid splits the FormatEncoder.encode
 * widths into data rows, builds each data row in an int grid and writes it straight into its own
 * Settings2 row. A second pass then fills three separator rows between each pair of data rows.
 * rowCount, changed only through isCompactRange, sets both how many data rows there are and how
 * wide they are. buildSegments returns null, so only the grid form produces segments.
 */
package com.a.a.a.e.codec;

import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.a.a.a.tags.TextTokenizer;

import java.lang.reflect.Array;

public class StackedSymbolEncoder extends BarcodeReader {
    private static int rowWidth = 49, guardWidth = 15, dataRows = 17;
    private static int barOn = 1, barOff = 1;
    private static int[] startPattern = new int[]{barOff, barOn}, stopPattern = new int[]{barOff, barOn};
    /**
     * These are the cell codes of the int grid. markValue fills the unused tail of the last data
     * row and later tells the separator pass where to blank modules.
     */
    private static int barValue = 1, spaceValue = 0, markValue = 2;
    private int rowCount = 2;

    public StackedSymbolEncoder() {
        orientation = 53;
        enabled = false;
        startMode = MODE_OFF;
        leadingMode = MODE_ON;
        trailingMode = MODE_OFF;
        endMode = MODE_ON;
        leadingValue = 0;
        trailingValue = 0;
    }

    /**
     * For rowCount 4 this gives 32 + 10 + 4 = 46. buildSegmentsGrid subtracts 4, so each data row
     * takes 42 encoded widths.
     */
    private int symbolWidth(int n) {
        return n * 8 + 5 * (n / 2) + 2 + 2;
    }

    /**
     * Variant follows the cell value, not the slot: 1 gives variant 0, while spaces and marks give
     * variant 1. bl adds an offset of 1 for separator rows.
     */
    private int writeModules(Settings2[] settings, int n, int[] nArray, boolean bl) {
        int i = 0;
        boolean checkLoop = Itf14Encoder.skipLoops;
        while (i < nArray.length) {
            if (nArray[i] == 1) {
                settings[n].setVariant(0);
                if (checkLoop) settings[n].setVariant(1);
            } else {
                settings[n].setVariant(1);
            }
            settings[n].setScaleX(1.0f);
            if (bl) {
                settings[n].setOffset(1.0f);
            }
            settings[n].setEnabled(false);
            ++i;
            ++n;
            if (checkLoop) break;
        }
        return n;
    }

    @Override
    protected boolean isValidChar(int n) {
        if (n >= 0 && n <= 127) {
            return true;
        }
        return false;
    }

    @Override
    public final int[] encodeData(int[] nArray) {
        return TextTokenizer.stripControl(nArray);
    }

    @Override
    public Symbol2[] buildSymbols(int[] nArray, boolean bl) {
        Symbol2[] symbol2Array = new Symbol2[]{new Symbol2()};
        int[] nArray2 = !bl || !this.reverse ? nArray : this.decodeData(nArray);
        symbol2Array[0].packed = ArrayPacker.pack(nArray2);
        symbol2Array[0].padding = this.padding;
        return symbol2Array;
    }

    // Accepts only even values from 2 to 20
    public void isCompactRange(int n) {
        // Any other value leaves rowCount unchanged, so it stays at 2 until a valid value arrives.
        if (n >= 2 && n <= 20 && n % 2 == 0) {
            this.rowCount = n;
        }
    }

    @Override
    public int[] decodeData(int[] nArray) {
        return nArray;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    @Override
    public int[] readData(TextTokenizer textTokenizer) {
        return FormatEncoder.decode(textTokenizer.getTokens(true));
    }

    @Override
    public Settings2[] buildSegments(int[] nArray) {
        return null;
    }

    @Override
    public Settings2[][] buildSegmentsGrid(int[] nArray) {
        boolean checkLoop = Itf14Encoder.skipLoops;
        if (nArray == null || nArray.length == 0) {
            return null;
        }
        // The data row count is the ceiling of (length + 1) / rowCount. For 9 values and rowCount
        // 4, 10 / 4 is 2 with remainder 2, so n becomes 3 and bl marks a partly filled last row.
        int n = (nArray.length + 1) / this.rowCount;
        boolean bl = (nArray.length + 1) % this.rowCount != 0 ? true : false;
        if (bl) {
            ++n;
        }
        // rowCount 4 gives a grid width of 4 / 2 * 49 + 4 = 102 columns. The grid height is n * 4
        // - 3, which is 9 rows for 3 data rows.
        int n2 = this.rowCount / 2 * rowWidth + 4;
        int n3 = this.symbolWidth(this.rowCount);
        // Every fourth row carries data; the three rows between two data rows separate them
        Settings2[][] settings2Array = (Settings2[][])Array.newInstance(Settings2.class, new int[]{n * 4 - 3, n2});
        int[][] nArray2 = (int[][])Array.newInstance(Integer.TYPE, new int[]{n * 4 - 3, n2});
        int n4 = 0;
        while (n4 < settings2Array.length) {
            settings2Array[n4] = new Settings2[n2];
            int n5 = 0;
            while (n5 < settings2Array[n4].length) {
                settings2Array[n4][n5] = new Settings2();
                ++n5;
                if (checkLoop) break;
            }
            nArray2[n4] = new int[n2];
            ++n4;
            if (checkLoop) break;
        }
        int[] nArray3 = FormatEncoder.encode(nArray);
        int n6 = 0;
        while (n6 < n) {
            boolean bl2 = false;
            if (this.rowCount % 4 == 0) {
                bl2 = n6 % 2 != 0;
            }
            boolean bl3 = false;
            // A last row that is partial and would run backwards runs forwards instead, led by
            // space, space, bar. For 5 values and rowCount 4, n is 2, and row 1 takes this path.
            if (n6 == n - 1 && bl && bl2) {
                bl2 = false;
                bl3 = true;
            }
            nArray2[n6 * 4][0] = n6 % 2 == 0 ? spaceValue : barValue;
            nArray2[n6 * 4][1] = n6 % 2 == 0 ? barValue : spaceValue;
            int n7 = 2;
            if (bl3) {
                nArray2[n6 * 4][0] = spaceValue;
                nArray2[n6 * 4][1] = spaceValue;
                nArray2[n6 * 4][2] = barValue;
                n7 = 3;
            }
            int n8 = 0;
            while (n8 < n3 - 4) {
                // Index (n3 - 4) * n6 + n8 picks this row's slice of widths. Widths past the end
                // of the encoded data are skipped.
                if ((n3 - 4) * n6 + n8 < nArray3.length) {
                    int n9 = (n3 - 4) * n6 + n8;
                    int n10 = 0;
                    while (n10 < nArray3[n9]) {
                        int n11 = 0;
                        // Odd data rows are written right to left when the row count is a multiple of 4
                        if (!bl2) {
                            n11 = n7++;
                        } else {
                            // In a mirrored row with 102 columns, write position 2 lands in column
                            // 99.
                            n11 = n2 - 1 - n7++;
                        }
                        // Module values alternate with each width. Forward rows outside bl3 also
                        // shift by the row number, so consecutive forward rows start on opposite
                        // values.
                        nArray2[n6 * 4][n11] = (n8 + (bl2 || bl3 ? 0 : n6)) % 2;
                        // The separator rows just below and just above take the inverse of each
                        // data module. There is no row below the last data row and none above the
                        // first.
                        if (n6 != n - 1) {
                            nArray2[n6 * 4 + 1][n11] = nArray2[n6 * 4][n11] == spaceValue ? barValue : spaceValue;
                        }
                        if (n6 != 0) {
                            nArray2[n6 * 4 - 1][n11] = nArray2[n6 * 4][n11] == spaceValue ? barValue : spaceValue;
                        }
                        // At positions 8, 10 and 32 of each 42-width slice, the separator cell
                        // instead inverts the separator cell written just before it in writing
                        // direction.
                        if (n9 % 42 == 8 || n9 % 42 == 10 || n9 % 42 == 32) {
                            int n12 = 0;
                            n12 = !bl2 ? n11 - 1 : n11 + 1;
                            if (n6 != n - 1) {
                                nArray2[n6 * 4 + 1][n11] = nArray2[n6 * 4 + 1][n12] == spaceValue ? barValue : spaceValue;
                            }
                            if (n6 != 0) {
                                nArray2[n6 * 4 - 1][n11] = nArray2[n6 * 4 - 1][n12] == spaceValue ? barValue : spaceValue;
                            }
                        }
                        ++n10;
                        if (checkLoop) break;
                    }
                }
                ++n8;
                if (checkLoop) break;
            }
            // Two closing modules follow, each the opposite of the cell before it.
            nArray2[n6 * 4][n7] = nArray2[n6 * 4][n7 - 1] == barValue ? spaceValue : barValue;
            nArray2[n6 * 4][++n7] = nArray2[n6 * 4][n7 - 1] == barValue ? spaceValue : barValue;
            // The unused columns of the last data row become markValue, which writeModules draws
            // with the same variant as a space.
            if (n6 == n - 1) {
                int n13 = n7 + 1;
                while (n13 < n2) {
                    nArray2[n6 * 4][n13] = markValue;
                    ++n13;
                    if (checkLoop) break;
                }
            }
            // Each data row is written as soon as it is built. Its separator rows are still being
            // filled at this point and are written in the second loop.
            this.writeModules(settings2Array[n6 * 4], 0, nArray2[n6 * 4], false);
            ++n6;
            if (checkLoop) break;
        }
        n6 = 0;
        while (n6 < n - 1) {
            int n14 = 0;
            while (n14 < n2) {
                column:
                {
                    // The four columns at each edge are blank in all three separator rows. With
                    // skipLoops off, the column is finished after that.
                    if (n14 < 4 || n14 >= n2 - 4) {
                        nArray2[n6 * 4 + 1][n14] = spaceValue;
                        nArray2[n6 * 4 + 2][n14] = spaceValue;
                        nArray2[n6 * 4 + 3][n14] = spaceValue;
                        if (!checkLoop) {
                            break column;
                        }
                    }
                    // The middle separator row alternates, with a space in even columns and a bar
                    // in odd ones.
                    nArray2[n6 * 4 + 2][n14] = n14 % 2 == 0 ? spaceValue : barValue;
                    // Under a mark in the next data row, the lowest separator row is blanked at
                    // this column and at the three columns before it. Columns below 4 have already
                    // left through the edge branch, so the index stays inside the row.
                    if (nArray2[n6 * 4 + 4][n14] == markValue) {
                        int n15 = 0;
                        while (n15 < 4) {
                            nArray2[n6 * 4 + 3][n14 - n15] = spaceValue;
                            ++n15;
                            if (checkLoop) break;
                        }
                    }
                }
                ++n14;
                if (checkLoop) break;
            }
            // All three separator rows are written with the offset flag set.
            this.writeModules(settings2Array[n6 * 4 + 1], 0, nArray2[n6 * 4 + 1], true);
            this.writeModules(settings2Array[n6 * 4 + 2], 0, nArray2[n6 * 4 + 2], true);
            this.writeModules(settings2Array[n6 * 4 + 3], 0, nArray2[n6 * 4 + 3], true);
            ++n6;
            if (checkLoop) break;
        }
        return settings2Array;
    }
}
