/*
 * Chooses one of eight QR mask patterns and produces the masked module matrix. For each pattern, a
 * layout matrix is requested from QrMatrixBuilder. populateModules turns that layout into 0/1
 * modules using the codewords, computeMaskBits marks the cells the pattern flips, and applyMask
 * writes the masked result. Four penalty scores are then summed, and the pattern with the lowest
 * total wins. These steps share state only through the matrix fields, so dimension and codewords
 * must be set before chooseMaskPattern or buildMatrix, and the steps must run in that order.
 */
package com.a.a.a.qrcode;

/**
 * -----计算得到的掩模-----
 * false: do not apply
 * true: apply
 * ----------------------
 */
class MaskPatternSelector {

    private static final int BLOCK_PENALTY = 3;
    private static final int FINDER_PENALTY = 40;
    /**
     * Ten serves three roles below: the decimal base for decoding layout cells, the offset of the
     * last cell in an 11-cell finder window, and the factor that turns counts of 1 cells into a
     * percentage.
     */
    private static final int DIGIT_BASE = 10;
    /**
     * A run of exactly five equal cells scores this much, and each further cell in the same run
     * adds one more.
     */
    private static final int RULE1_BASE_PENALTY = 3;

    /**
     * Stays -1 until a pattern is set. After chooseMaskPattern it holds 7, the last pattern tried,
     * not the winner.
     */
    private int maskPattern = -1;
    private int dimension = 0;

    private int[] codewords = null;
    private boolean[][] maskBits = null;

    /**
     * Layout from QrMatrixBuilder: 0 and 1 are fixed function modules, values of 10 and above name
     * a codeword bit, and 2 to 9 are other cells that become 0 and are never flipped.
     */
    private int[][] sourceMatrix = null;
    private int[][] dataMatrix = null;
    private int[][] resultMatrix = null;

    public MaskPatternSelector() {
    }

    /**
     * A pattern outside 0 to 7 leaves every cell false, so applyMask would then change nothing.
     */
    private void computeMaskBits() {
        maskBits = new boolean[dimension][dimension];
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (sourceMatrix[i][j] < 2) {
                    maskBits[i][j] = false; // do not apply a mask to functional modules
                    continue;
                }
                if (maskPattern == 0) {
                    maskBits[i][j] = (i + j) % 2 == 0;
                    continue;
                }
                if (maskPattern == 1) {
                    maskBits[i][j] = i % 2 == 0;
                    continue;
                }
                if (maskPattern == 2) {
                    maskBits[i][j] = j % 3 == 0;
                    continue;
                }
                if (maskPattern == 3) {
                    maskBits[i][j] = (i + j) % 3 == 0;
                    continue;
                }
                if (maskPattern == 4) {
                    maskBits[i][j] = (i / 2 + j / 3) % 2 == 0;
                    continue;
                }
                if (maskPattern == 5) {
                    maskBits[i][j] = i * j % 2 + i * j % 3 == 0;
                    continue;
                }
                if (maskPattern == 6) {
                    maskBits[i][j] = (i * j % 2 + i * j % 3) % 2 == 0;
                    continue;
                }
                if (maskPattern == 7) {
                    maskBits[i][j] = (i * j % 3 + (i + j) % 2) % 2 == 0;
                }
            }
        }
    }

    private void populateModules(int version) {
        dataMatrix = new int[dimension][dimension];
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (sourceMatrix[i][j] < 2) {
                    dataMatrix[i][j] = sourceMatrix[i][j] % DIGIT_BASE;
                } else if (sourceMatrix[i][j] >= DIGIT_BASE) {
                    // tens digit selects the codeword (1-based), units digit the bit position (1-based)
                    int bitOrdinal = sourceMatrix[i][j] / DIGIT_BASE - 1;
                    int bitIndex = sourceMatrix[i][j] % DIGIT_BASE;
                    // Example: cell 123 reads codeword 11 (that is, 12 - 1) and shifts by 2,
                    // taking bit 2 counted from the least significant bit.
                    int bit = codewords[bitOrdinal] >> (bitIndex - 1) & 1;
                    dataMatrix[i][j] = bit == 1 ? 1 : 0;
                } else {
                    dataMatrix[i][j] = 0;
                }
            }
        }
    }

    /**
     * Only codeword cells are flipped where maskBits is true. Function modules and cells 2 to 9
     * are copied unchanged, even though computeMaskBits may have marked cells 2 to 9.
     */
    private void applyMask() {
        resultMatrix = new int[dimension][dimension];
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (sourceMatrix[i][j] < 2) {
                    resultMatrix[i][j] = dataMatrix[i][j];
                } else if (sourceMatrix[i][j] >= DIGIT_BASE) {
                    if (maskBits[i][j]) {
                        resultMatrix[i][j] = dataMatrix[i][j] == 1 ? 0 : 1;
                    } else {
                        resultMatrix[i][j] = dataMatrix[i][j];
                    }
                } else {
                    resultMatrix[i][j] = dataMatrix[i][j];
                }
            }
        }
    }

    /**
     * The total is only compared between patterns, so the scale of each term decides how much it
     * weighs in the choice.
     */
    private long totalPenalty() {
        long totalPenalty = 0;
        totalPenalty += runLengthPenalty();
        totalPenalty += blockPenalty();
        totalPenalty += finderPenalty();
        totalPenalty += balancePenalty();
        return totalPenalty;
    }

    private long runLengthPenalty() {

        long res = 0;
        // horizontal
        for (int i = 0; i < dimension; i++) {
            int last = resultMatrix[i][0];
            int count = 1;
            for (int j = 1; j < dimension; j++) {
                // A run is scored when the value changes or the row ends. A run of 5 adds 3 and a
                // run of 7 adds 5, while shorter runs add nothing.
                if (resultMatrix[i][j] != last || j == dimension - 1) {
                    res += count >= 5 ? count + RULE1_BASE_PENALTY - 5 : 0;
                    last = resultMatrix[i][j];
                    count = 1;
                } else {
                    count++;
                }
            }
        }

        // vertical
        for (int j = 0; j < dimension; j++) {
            int last = resultMatrix[0][j];
            int count = 1;
            for (int i = 1; i < dimension; i++) {
                if (resultMatrix[i][j] != last || i == dimension - 1) {
                    res += count >= 5 ? count + RULE1_BASE_PENALTY - 5 : 0;
                    last = resultMatrix[i][j];
                    count = 1;
                } else {
                    count++;
                }
            }
        }
        return res;
    }

    /**
     * Each 2x2 square of one value adds 3. Overlapping squares count separately, so a uniform 3x3
     * area contains 4 squares and adds 12.
     */
    private long blockPenalty() {
        long penalty = 0;
        for (int i = 0; i < dimension - 1; i++) {
            for (int j = 0; j < dimension - 1; j++) {
                if (resultMatrix[i][j] == resultMatrix[i][j + 1]
                        && resultMatrix[i][j] == resultMatrix[i + 1][j]
                        && resultMatrix[i][j] == resultMatrix[i + 1][j + 1]) {
                    penalty += BLOCK_PENALTY;
                }
            }
        }
        return penalty;
    }

    /**
     * Looks in an 11-cell window for the 1011101 pattern with four 0 cells directly before or
     * after it; each hit adds 40.
     */
    private long finderPenalty() {
        long penalty = 0;
        // horizontal
        for (int i = 0; i < dimension; i++) {
            // The loop stops at dimension - 11 so that j + 10 stays inside the row; for a 21-wide
            // matrix, windows start at 0 through 10.
            for (int j = 0; j < dimension - DIGIT_BASE; j++) {
                if (resultMatrix[i][j] == 0
                        && resultMatrix[i][j + 1] == 0
                        && resultMatrix[i][j + 2] == 0
                        && resultMatrix[i][j + 3] == 0) {
                    if (resultMatrix[i][j + 4] == 1 && resultMatrix[i][j + 5] == 0
                            && resultMatrix[i][j + 6] == 1 && resultMatrix[i][j + 7] == 1
                            && resultMatrix[i][j + 8] == 1 && resultMatrix[i][j + 9] == 0
                            && resultMatrix[i][j + 10] == 1) {
                        penalty += FINDER_PENALTY;
                    }
                }
                if (resultMatrix[i][j + 7] == 0
                        && resultMatrix[i][j + 8] == 0
                        && resultMatrix[i][j + 9] == 0
                        && resultMatrix[i][j + 10] == 0) {
                    if (resultMatrix[i][j] == 1 && resultMatrix[i][j + 1] == 0
                            && resultMatrix[i][j + 2] == 1 && resultMatrix[i][j + 3] == 1
                            && resultMatrix[i][j + 4] == 1 && resultMatrix[i][j + 5] == 0
                            && resultMatrix[i][j + 6] == 1) {
                        penalty += FINDER_PENALTY;
                    }
                }
            }
        }

        // vertical
        for (int j = 0; j < dimension; j++) {
            // The same two window checks are run down each column.
            for (int i = 0; i < dimension - DIGIT_BASE; i++) {
                if (resultMatrix[i][j] == 0
                        && resultMatrix[i + 1][j] == 0
                        && resultMatrix[i + 2][j] == 0
                        && resultMatrix[i + 3][j] == 0) {
                    if (resultMatrix[i + 4][j] == 1 && resultMatrix[i + 5][j] == 0
                            && resultMatrix[i + 6][j] == 1 && resultMatrix[i + 7][j] == 1
                            && resultMatrix[i + 8][j] == 1 && resultMatrix[i + 9][j] == 0
                            && resultMatrix[i + 10][j] == 1) {
                        penalty += FINDER_PENALTY;
                    }
                }
                if (resultMatrix[i + 7][j] == 0
                        && resultMatrix[i + 8][j] == 0
                        && resultMatrix[i + 9][j] == 0
                        && resultMatrix[i + 10][j] == 0) {
                    if (resultMatrix[i][j] == 1 && resultMatrix[i + 1][j] == 0
                            && resultMatrix[i + 2][j] == 1 && resultMatrix[i + 3][j] == 1
                            && resultMatrix[i + 4][j] == 1 && resultMatrix[i + 5][j] == 0
                            && resultMatrix[i + 6][j] == 1) {
                        penalty += FINDER_PENALTY;
                    }
                }
            }
        }

        return penalty;
    }

    /**
     * 黑模块白模块的平衡性获得的点数
     */
    private long balancePenalty() {
        int total = 0;
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (resultMatrix[i][j] == 1)
                    total += 1;
            }
        }
        // Takes the integer percentage of 1 cells, measures its distance from 50 in whole steps of
        // 5, and multiplies by 10. Example: 265 of 441 cells gives 26500/441 = 60, |60 - 50| = 10,
        // 10/5 = 2, so the penalty is 20.
        return Math.abs(total * DIGIT_BASE * 10 / (dimension * dimension) - DIGIT_BASE * 5) / 5 * DIGIT_BASE;
    }

    /**
     * 计算8个掩码中哪一个最好
     * 遍历不同的掩码模式，组合得出8个结果矩阵，取罚分最小的为最佳掩码
     */
    public int chooseMaskPattern(int version, int level) {

        QrMatrixBuilder rgen = new QrMatrixBuilder();
        // The value -1 marks that no pattern has been scored yet. The strict comparison keeps the
        // lowest index when totals tie.
        long penalty = -1;
        int pattern = 0;
        for (int i = 0; i < 8; i++) {
            maskPattern = i;
            // The layout is rebuilt for each pattern because the builder receives the pattern. The
            // table is indexed from version 1, so version must be at least 1.
            sourceMatrix = rgen.createMatrix(version, level, maskPattern, QrTables.ECC_BY_VERSION[version - 1]);

            //计算二进制01矩阵
            populateModules(version);

            //计算掩码矩阵
            computeMaskBits();

            //执行掩码
            applyMask();

            //计算当前矩阵罚分
            long currentPenalty = totalPenalty();

            //比较选出罚分较小的，最小的保存为最佳
            if ((currentPenalty < penalty) || (penalty == -1)) {
                penalty = currentPenalty;
                pattern = i;
            }
        }
        // After the loop the fields hold pattern 7's matrices, not the winner's, so call
        // buildMatrix with the returned pattern to get its matrix.
        return pattern;
    }

    /**
     * Must be set before chooseMaskPattern or buildMatrix, because populateModules reads it using
     * the codeword index held in each layout cell.
     */
    public void setCodewords(int[] codewords) {
        this.codewords = codewords;
    }

    /**
     * Both chooseMaskPattern and buildMatrix replace this with a newly built layout.
     */
    public void setSourceMatrix(int[][] sourceMatrix) {
        this.sourceMatrix = sourceMatrix;
    }

    /**
     * Runs the same pipeline as one pass of chooseMaskPattern, without scoring. Each call
     * allocates a new resultMatrix, so an array returned earlier is not altered by later calls.
     */
    public int[][] buildMatrix(int maskPattern, int version, int level) {
        this.maskPattern = maskPattern;
        QrMatrixBuilder builder = new QrMatrixBuilder();
        sourceMatrix = builder.createMatrix(version, level, this.maskPattern, QrTables.ECC_BY_VERSION[version - 1]);

        //计算二进制01矩阵
        populateModules(version);

        //计算掩码矩阵
        computeMaskBits();

        //执行掩码
        applyMask();
        return resultMatrix;
    }

    public void setMaskPattern(int maskPattern) {
        this.maskPattern = maskPattern;
    }

    /**
     * Must match the size of the builder's matrix, since every loop here runs over dimension in
     * both directions.
     */
    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public int getMaskPattern() {
        return maskPattern;
    }

    public int getDimension() {
        return dimension;
    }

    public int[] getCodewords() {
        return codewords;
    }

    public int[][] getSourceMatrix() {
        return sourceMatrix;
    }

}
