/*
 * Turns text into a Data Matrix symbol built as a grid of Settings2 modules. readData runs
 * DataMatrixEncoder over the tokenizer to get data codewords. decodeData then picks a symbol size
 * that holds them and has CodewordUtil pad them and add error-correction codewords.
 * buildSegmentsGrid draws each data region's border and places the codeword bits inside. The
 * chosen size is kept in symbolIndex, which the grid methods use to index the parallel size
 * tables, so the grid must be built from decodeData's output with the same instance.
 */
package com.syderix.engine.core.codec.datamatrix;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

import java.lang.reflect.Array;

public class MatrixEncoder extends BarcodeReader {
    public static final int PATTERN_0 = 0;
    public static final int PATTERN_1 = 1;
    public static final int PATTERN_2 = 2;
    public static final int PATTERN_3 = 3;
    public static final int PATTERN_4 = 4;
    public static final int PATTERN_5 = 5;
    public static final int PATTERN_6 = 6;
    public static final int PATTERN_7 = 7;
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    /**
     * Static, so shared by all instances. While false, which is its Java default, each loop runs
     * to its end; when set, most loops stop after one pass and setModule gives every module
     * variant 1.
     */
    public static boolean flag;
    private static final String MESSAGE;
    /**
     * setModule compares values against moduleOn, and also uses moduleOn as the horizontal scale
     * it writes into each module.
     */
    private static int moduleOn = 1;
    private static int moduleOff = 0;
    /**
     * Indices 0 to 23 are square sizes and 24 to 29 rectangular ones. decodeData searches only
     * below this count, and buildSegmentsGrid uses it to choose between square and single-row
     * region layouts.
     */
    public static int symbolCount = 24;
    private static int extraSymbolCount = 6;
    /**
     * Chooses the character range isValidChar accepts and is handed to DataMatrixEncoder as its
     * forced mode.
     */
    public int encodingMode = 1;
    /**
     * Index into every size table below; decodeData raises it when the data does not fit the
     * current size.
     */
    public int symbolIndex = 0;
    public int outputMode = 3;
    private int moduleWidth;
    private int moduleHeight;
    /**
     * Parallel tables indexed by symbolIndex, starting here: rows and columns of the whole symbol,
     * region borders included.
     */
    public static int[][] totalSizes = new int[][]{{10, 10}, {12, 12}, {14, 14}, {16, 16}, {18, 18}, {20, 20}, {22, 22}, {24, 24}, {26, 26}, {32, 32}, {36, 36}, {40, 40}, {44, 44}, {48, 48}, {52, 52}, {64, 64}, {72, 72}, {80, 80}, {88, 88}, {96, 96}, {104, 104}, {120, 120}, {132, 132}, {144, 144}, {8, 18}, {8, 32}, {12, 26}, {12, 36}, {16, 36}, {16, 48}};
    /**
     * Size of the bit-placement matrix, which is the symbol minus two border modules per region.
     * For example, 64x64 has four regions per side, so 64 - 8 = 56.
     */
    private static final int[][] mappingSizes = new int[][]{{8, 8}, {10, 10}, {12, 12}, {14, 14}, {16, 16}, {18, 18}, {20, 20}, {22, 22}, {24, 24}, {28, 28}, {32, 32}, {36, 36}, {40, 40}, {44, 44}, {48, 48}, {56, 56}, {64, 64}, {72, 72}, {80, 80}, {88, 88}, {96, 96}, {108, 108}, {120, 120}, {132, 132}, {6, 16}, {6, 28}, {10, 24}, {10, 32}, {14, 32}, {14, 44}};
    /**
     * Interior size of one data region. Regions per side times (size + 2) gives totalSizes, for
     * example 4 * (14 + 2) = 64 and, for the 8x32 rectangle, 2 * (14 + 2) = 32.
     */
    public static int[][] regionSizes = new int[][]{{8, 8}, {10, 10}, {12, 12}, {14, 14}, {16, 16}, {18, 18}, {20, 20}, {22, 22}, {24, 24}, {14, 14}, {16, 16}, {18, 18}, {20, 20}, {22, 22}, {24, 24}, {14, 14}, {16, 16}, {18, 18}, {20, 20}, {22, 22}, {24, 24}, {18, 18}, {20, 20}, {22, 22}, {6, 16}, {6, 14}, {10, 24}, {10, 16}, {14, 16}, {14, 22}};
    /**
     * buildSegmentsGrid treats this value as a region count. For square sizes its square root
     * gives the regions per side; for rectangular sizes it is the number of region columns.
     */
    public static int[] totalCodewords = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4, 4, 4, 4, 16, 16, 16, 16, 16, 16, 36, 36, 36, 1, 2, 1, 2, 2, 2};
    /**
     * Number of interleaved blocks passed to encodeErrorCorrection.
     */
    private static final int[] blockCounts = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 4, 4, 4, 4, 6, 6, 8, 10, 1, 1, 1, 1, 1, 1};
    private static int[] auxiliaryValues = new int[]{};
    /**
     * Data codewords per size. Added to errorCodewordCounts they fill the mapping area at eight
     * bits each, for example 3 + 5 = 8 = 8*8/8 and 1558 + 620 = 2178 = 132*132/8.
     */
    private static int[] dataCapacities = new int[]{3, 5, 8, 12, 18, 22, 30, 36, 44, 62, 86, 114, 144, 174, 204, 280, 368, 456, 576, 696, 816, 1050, 1304, 1558, 5, 10, 16, 22, 32, 49};
    private static int[] errorCodewordCounts = new int[]{5, 7, 10, 12, 14, 18, 20, 24, 28, 36, 42, 48, 56, 68, 84, 112, 144, 192, 224, 272, 336, 408, 496, 620, 7, 11, 14, 18, 24, 28};

    /**
     * symbolIndex starts at 0, the 10x10 size, and decodeData enlarges it when needed. The lines
     * below set module width and height to 3, start and leading modes to automatic, trailing and
     * end modes on, and both leading and trailing values to zero.
     */
    public MatrixEncoder() {
        this.orientation = 102;
        this.moduleWidth = 3;
        this.moduleHeight = 3;
        this.startMode = MODE_AUTO;
        this.leadingMode = MODE_AUTO;
        this.trailingMode = MODE_ON;
        this.endMode = MODE_ON;
        this.leadingValue = 0;
        this.trailingValue = 0;
    }

    /**
     * Modes 1, 2, 3, 6 and any unlisted mode accept any byte value 0 to 255. Mode 4 accepts 32 to
     * 94. Mode 5 accepts digits, capital letters, carriage return, '*', '>' and space.
     */
    @Override // com.a.a.a.codec.BarcodeReader
    protected boolean isValidChar(int ch) {
        boolean valid = true;
        switch (this.encodingMode) {
            case 1:
                valid = ch >= 0 && ch <= 255;
                break;
            case 2:
                valid = ch >= 0 && ch <= 255;
                break;
            case 3:
                valid = ch >= 0 && ch <= 255;
                break;
            case 4:
                valid = ch >= 32 && ch <= 94;
                break;
            case 5:
                valid = (ch >= 48 && ch <= 57) || (ch >= 65 && ch <= 90) || ch == 13 || ch == 42 || ch == 62 || ch == 32;
                break;
            case 6:
                valid = ch >= 0 && ch <= 255;
                break;
            default:
                valid = ch >= 0 && ch <= 255;
                break;
        }
        return valid;
    }

    @Override // com.a.a.a.codec.BarcodeReader
    public int[] encodeData(int[] data) {
        return data;
    }

    @Override // com.a.a.a.codec.BarcodeReader
    public Symbol2[] buildSymbols(int[] data, boolean value) {
        return null;
    }

    /**
     * Returns null for null input. For example, with 20 codewords and symbolIndex 0 (capacity 3),
     * the scan passes capacities 3, 5, 8, 12 and 18, stops at index 5 (capacity 22), and yields 22
     * padded data codewords plus 18 error codewords in one block.
     */
    @Override // com.a.a.a.codec.BarcodeReader
    public final int[] decodeData(int[] data) {
        if (data == null) {
            return null;
        }
        // A size that already fits is kept, even if it is larger than needed or rectangular.
        if (dataCapacities[this.symbolIndex] < data.length) {
            // Pick the first symbol size whose capacity holds the data
            int index = 0;
            while (index < symbolCount) {
                if (data.length <= dataCapacities[index]) {
                    this.symbolIndex = index;
                    if (!flag) {
                        break;
                    }
                }
                index++;
                if (flag) {
                    break;
                }
            }
            // Index reaches symbolCount only when more than 1558 codewords were given, so no
            // square size fits.
            if (index >= symbolCount) {
                System.out.println(MESSAGE);
                return null;
            }
        }
        CodewordUtil codewordUtil = new CodewordUtil();
        return codewordUtil.encodeErrorCorrection(codewordUtil.padCodewords(data, dataCapacities[this.symbolIndex]), errorCodewordCounts[this.symbolIndex], blockCounts[this.symbolIndex]);
    }

    /**
     * Walks every symbol position and skips region border rows and columns. For the rest it reads
     * the placement matrix to decide whether the module is on. It always returns 0.
     */
    private int placeData(Settings2[][] modules, int[] codewords) {
        // The third argument is the matrix capacity in whole codewords, mapping rows times columns
        // divided by 8.
        int[][] placement = new GridFactory().createPlacement(mappingSizes[this.symbolIndex][0], mappingSizes[this.symbolIndex][1], mappingSizes[this.symbolIndex][0] * mappingSizes[this.symbolIndex][1] / 8);
        int row = 0;
        int rowBorders = 0;
        while (row < totalSizes[this.symbolIndex][0]) {
            rowBody:
            {
                // Border rows of each data region are drawn separately
                if (row % (regionSizes[this.symbolIndex][0] + 2) == 0 || row % (regionSizes[this.symbolIndex][0] + 2) == regionSizes[this.symbolIndex][0] + 1) {
                    // Counting skipped rows lets row - rowBorders index the placement matrix. In a
                    // 10x10 symbol row 0 is skipped, so row 1 reads placement row 0, and row 9 is
                    // skipped too.
                    rowBorders++;
                    if (!flag) {
                        break rowBody;
                    }
                }
                int column = 0;
                int columnBorders = 0;
                while (column < totalSizes[this.symbolIndex][1]) {
                    cellBody:
                    {
                        if (column % (regionSizes[this.symbolIndex][1] + 2) == 0 || column % (regionSizes[this.symbolIndex][1] + 2) == regionSizes[this.symbolIndex][1] + 1) {
                            // Same counting for columns, restarted for each row.
                            columnBorders++;
                            if (!flag) {
                                break cellBody;
                            }
                        }
                        // Cell value encodes codeword number * 10 + bit number
                        int cell = placement[row - rowBorders][column - columnBorders];
                        // Codeword numbers are 1-based, so any cell below 10 gives -1 and takes
                        // the else branch.
                        int codewordIndex = (cell / 10) - 1;
                        int value;
                        if (codewordIndex >= 0) {
                            // Bit 1 is the most significant. For example, cell 23 reads
                            // codewords[1] shifted right by 5.
                            int shift = 8 - (cell % 10);
                            value = ((codewords[codewordIndex] >> shift) & 1) != 0 ? moduleOn : moduleOff;
                            if (flag) {
                                value = cell != 0 ? moduleOn : moduleOff;
                            }
                        } else {
                            // Cells with no codeword turn the module on only when their value is
                            // nonzero.
                            value = cell != 0 ? moduleOn : moduleOff;
                        }
                        setModule(modules[row][column], value);
                    }
                    column++;
                    if (flag) {
                        break;
                    }
                }
            }
            row++;
            if (flag) {
                break;
            }
        }
        return 0;
    }

    /**
     * moduleOn gives variant 0 and anything else variant 1. Each call also sets horizontal scale 1
     * and disables the module.
     */
    private void setModule(Settings2 module, int value) {
        if (value == moduleOn) {
            module.setVariant(0);
            if (flag) {
                module.setVariant(1);
            }
        } else {
            module.setVariant(1);
        }
        module.setScaleX(moduleOn);
        module.setEnabled(false);
    }

    /**
     * Region (r, c) covers rows r*(h+2) to r*(h+2)+h+1 and the matching columns. The left and
     * bottom edges are solid, while the top and right edges alternate, the Data Matrix finder and
     * timing pattern.
     */
    private void drawRegionBorder(Settings2[][] modules, int regionRow, int regionColumn) {
        int top = regionRow * (regionSizes[this.symbolIndex][0] + 2);
        int left = regionColumn * (regionSizes[this.symbolIndex][1] + 2);
        int bottom = (top + (regionSizes[this.symbolIndex][0] + 2)) - 1;
        int right = (left + (regionSizes[this.symbolIndex][1] + 2)) - 1;
        int row = top;
        // Rows top to bottom-1 get the solid left edge and the right edge lit on odd rows. In a
        // 10x10 symbol that is rows 1, 3, 5 and 7.
        while (true) {
            if (row >= bottom) {
                break;
            }
            setModule(modules[row][left], moduleOn);
            setModule(modules[row][right], row % 2 != 0 ? moduleOn : moduleOff);
            row++;
            if (flag) {
                break;
            }
        }
        // Uses left as its cursor. Columns left to right-1 get the top edge lit on even columns
        // and a solid bottom edge.
        while (left < right) {
            int value = left % 2 == 0 ? moduleOn : moduleOff;
            setModule(modules[top][left], value);
            setModule(modules[bottom][left], moduleOn);
            left++;
            if (flag) {
                return;
            }
        }
    }

    /**
     * The encoder's codeword buffer may be longer than its count, so only the first
     * getCodewordCount values are copied. No codewords at all gives null.
     */
    @Override // com.a.a.a.codec.BarcodeReader
    public int[] readData(TextTokenizer tokenizer) {
        DataMatrixEncoder dataMatrixEncoder = new DataMatrixEncoder();
        dataMatrixEncoder.forcedMode = this.encodingMode;
        dataMatrixEncoder.encode(tokenizer);
        if (dataMatrixEncoder.getCodewordCount() == 0) {
            return null;
        }
        int[] codewords = dataMatrixEncoder.getCodewords();
        int[] result = new int[dataMatrixEncoder.getCodewordCount()];
        System.arraycopy(codewords, 0, result, 0, result.length);
        return result;
    }

    @Override // com.a.a.a.codec.BarcodeReader
    public Settings2[] buildSegments(int[] data) {
        return null;
    }

    /**
     * Allocates one Settings2 per module of the chosen size, draws the region borders, then fills
     * the data bits from the given codewords.
     */
    @Override // com.a.a.a.codec.BarcodeReader
    public Settings2[][] buildSegmentsGrid(int[] data) {
        int regionRows;
        int regionColumns;
        int[] dimensions = {totalSizes[this.symbolIndex][0], totalSizes[this.symbolIndex][1]};
        Settings2[][] modules = (Settings2[][]) Array.newInstance(Settings2.class, dimensions);
        for (int row = 0; row < modules.length; row++) {
            for (int column = 0; column < modules[row].length; column++) {
                modules[row][column] = new Settings2();
                if (flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        // Square example: index 15 has value 16, giving 4 by 4 regions of 14x14. A rectangular
        // size such as 8x32 gets 1 row of 2 regions.
        if (this.symbolIndex < symbolCount) {
            int sqrt = (int) Math.sqrt(totalCodewords[this.symbolIndex]);
            if (!flag) {
                regionColumns = sqrt;
                regionRows = sqrt;
            } else {
                regionColumns = totalCodewords[this.symbolIndex];
                regionRows = sqrt;
            }
        } else {
            regionRows = 1;
            regionColumns = totalCodewords[this.symbolIndex];
        }
        for (int regionRow = 0; regionRow < regionRows; regionRow++) {
            for (int regionColumn = 0; regionColumn < regionColumns; regionColumn++) {
                drawRegionBorder(modules, regionRow, regionColumn);
                if (flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        // Borders are drawn first. placeData skips border rows and columns, so it does not
        // overwrite them.
        placeData(modules, data);
        return modules;
    }

    static {
        // MESSAGE is built once at class load by XOR-ing each character with one of five values
        // chosen by its position modulo 5. decodeData prints it when no searched size holds the
        // data.
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        for (int index = 0; index < length; index++) {
            charArray[index] = (char) (charArray[index] ^ (index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 101 : 85 : 8 : 10 : 84));
        }
        MESSAGE = new String(charArray).intern();
    }
}
