/*
 * Corrects symbol errors in an interleaved codeword array using Reed-Solomon arithmetic over
 * GF(256), with exponent and log tables built from polynomial 301. decode passes a block index to
 * decodeBlock, which handles each column in turn: loadMatrix computes syndromes and a syndrome
 * system, gaussianEliminate and computeErrorValues give the error count and locator coefficients,
 * chienSearch finds error positions, and fillErrorMatrix sets up a second system whose solution
 * gives the error values XORed into the array. These steps share the instance arrays matrix,
 * syndromes, errorValues and errorPositions and the field position, so they must run in that
 * order. Each loop also breaks early when Uint128.loopGuard is set.
 */
package com.solronia;

import com.a.a.a.codec.BarcodeReader;

class ReedSolomonDecoder {

    ReedSolomonDecoder() {
        boolean flag = Uint128.loopGuard;
        primitivePolynomial = 301;
        wrapThreshold = 254;
        order = 255;
        fieldSize = 256;
        maxSymbols = 37;
        tableSize = fieldSize;
        expTable = new int[order];
        logTable = new int[fieldSize];
        for(int i = 0; i < fieldSize; i++) {
            logTable[i] = 0;
            if(flag)
                break;
        }

        // Each step doubles x and XORs in the polynomial once x passes 255, so exp[7]=128 and
        // exp[8]=256^301=45; logTable is the inverse, and logTable[0] stays 0 because no power is
        // zero.
        int x = 1;
        for(int i = 0; i < order; i++) {
            expTable[i] = x;
            logTable[x] = i;
            x <<= 1;
            if(x > order)
                x ^= primitivePolynomial;
            if(flag)
                break;
        }

        exponents = new int[tableSize];
        scratch = new int[tableSize];
        syndromes = new int[tableSize];
        // The matrix is row-major with row stride maxSymbols (37): entry (row, col) sits at col +
        // 37*row, and column `unknowns` holds the right-hand side.
        matrix = new int[maxSymbols * (maxSymbols + 1 + 9 + 0)];
        errorValues = new int[maxSymbols];
        errorPositions = new int[maxSymbols];
        if(BarcodeReader.instanceTotal != 0)
            Uint128.loopGuard = !flag;
    }

    /**
     * Forward elimination over GF(256) on the first `unknowns` rows, leaving upper-triangular
     * form, and returns the number of pivot rows (the rank).
     */
    private int gaussianEliminate(int unknowns) {
        boolean flag = Uint128.loopGuard;

        int eq = 0;
        for(int x = 0; x < unknowns; x++) {

            eliminate: {
                if(matrix[x + maxSymbols * eq] == 0) {

                    // Find a lower row with a non-zero entry in this column and swap it up
                    int pivotRow = eq + 1;
                    while(true) {
                        if(pivotRow < unknowns || flag) {
                            if(matrix[x + maxSymbols * pivotRow] != 0) {

                                for(int k = x; k <= unknowns; k++) {

                                    int temp = matrix[k + maxSymbols * pivotRow];
                                    matrix[k + maxSymbols * pivotRow] = matrix[k + maxSymbols * eq];
                                    matrix[k + maxSymbols * eq] = temp;
                                    if(flag)
                                        break;
                                }
                                if(!flag)
                                    break;
                            }
                            pivotRow++;
                            if(!flag)
                                continue;
                        }

                        // No pivot in this column: skip it
                        if(pivotRow == unknowns) {
                            // When no row has a nonzero entry in this column, eq steps back and
                            // the eq++ below restores it, so the same row is the pivot row for the
                            // next column and the column is left out of the returned count.
                            eq--;
                            if(!flag)
                                break eliminate;
                        }
                        break;
                    }
                }

                // XORing the scaled pivot row into each lower row is subtraction in characteristic
                // 2 and clears that row's entry in column x.
                for(int row = eq + 1; row < unknowns; row++) {

                   if(matrix[x + maxSymbols * row] != 0 || flag) {

                       int quotient = gfDivide(matrix[x + maxSymbols * row], matrix[x + maxSymbols * eq]);
                       matrix[x + maxSymbols * row] = 0;

                       for(int j = x + 1; j <= unknowns; j++) {
                           matrix[j + maxSymbols * row] ^= gfMultiply(quotient, matrix[j + maxSymbols * eq]);
                           if(flag)
                               break;
                       }
                   }
                   if(flag)
                       break;
                }
            }

            eq++;
            if(flag)
                break;
        }

        return eq;
    }

    /**
     * Adds logs modulo 255: 2*128 gives logs 1+7=8, which is exp[8]=45; a zero operand gives 0.
     */
    private int gfMultiply(int a, int b) {

        int product = 0;
        if(a != 0 && b != 0) {
            product = logTable[a] + logTable[b];
            if(product > wrapThreshold)
                product -= order;
            product = expTable[product];
        }
        return product;
    }

    /**
     * Reads column `row` of a table that is colHeight entries wide. Symbol i gets a starting
     * exponent of log(value) + (numUnknowns - i), so syndrome j is the XOR of value_i *
     * α^((numUnknowns - i)(j+1)).
     */
    private void loadMatrix(int ecc[], int numUnknowns, int eccCount, int colHeight, int row) {
        boolean flag = Uint128.loopGuard;
        System.out.println(strings[1] + ecc.length + strings[4] + numUnknowns + strings[2] + eccCount + strings[0] + colHeight + strings[3] + row);

        int pos = 0;
        for(int i = 0; i < numUnknowns; i++) {

            // Zero symbols get the sentinel exponent 255, so they add nothing to any syndrome.
            if(ecc[i * colHeight + row] != 0)
                pos = (logTable[ecc[i * colHeight + row]]);
            else
                pos = order;

            if(pos != order) {
               pos += numUnknowns - i;
               if(pos > wrapThreshold)
                   pos -= order;
            }
            exponents[i] = pos;
            if(flag)
                break;
        }

        // After each syndrome, every exponent advances by its own weight. For example, with
        // numUnknowns=3 and symbol 0 equal to 2, the exponent starts at 4, giving 16 in the first
        // syndrome and 128 in the second.
        for(int i = 0; i < eccCount * 2; i++) {

            syndromes[i] = 0;
            for(int x = 0; x < numUnknowns; x++) {
                if(exponents[x] != order) {

                    syndromes[i] ^= expTable[exponents[x]];
                    exponents[x] += (numUnknowns - x);
                    if(exponents[x] > wrapThreshold)
                        exponents[x] -= order;
                }
                if(flag)
                    break;
            }
            if(flag)
                break;
        }

        // Builds eccCount rows with eccCount+1 entries each; row j holds syndromes j through
        // j+eccCount, the last one acting as the right-hand side.
        for(int i = 0, j = 0; i < maxSymbols * eccCount; i += maxSymbols, j++) {

           for(int k = 0; k <= eccCount; k++) {
               matrix[i + k] = syndromes[j + k];
               if(flag)
                   break;
           }
           if(flag)
               return;
        }
    }

    /**
     * Runs decode on an empty array with argument 26 and prints each entry of the array.
     */
    public static void main(String args[]) {
        boolean flag = Uint128.loopGuard;

        int[] ecc = {};
        ReedSolomonDecoder reedsolomondecoder = new ReedSolomonDecoder();
        reedsolomondecoder.decode(ecc, 26);

        for(int i = 0; i < ecc.length; i++) {
            System.out.println((i + 1) + strings[5] + ecc[i]);
            if(flag) {
                BarcodeReader.instanceTotal++;
                break;
            }
        }
    }

    /**
     * Subtracts logs modulo 255: 45/2 gives 8-1=7, which is exp[7]=128; a zero operand gives 0.
     */
    private int gfDivide(int a, int b) {

        int quotient = 0;
        if (a != 0 && b != 0) {

            quotient = (logTable[a] - logTable[b]);
            if (quotient < 0)
                quotient += order;
            if (quotient > wrapThreshold)
                quotient -= order;

            quotient = expTable[quotient];
        }
        return quotient;
    }

    /**
     * Returns the total number of errors corrected across all columns of the block, or -1 as soon
     * as a column cannot be resolved. Block parameters come from startOffsets, blockOffsets and
     * blockLengths at blockIndex.
     */
    private int decodeBlock(int[] ecc, int blockIndex) {
        boolean flag = Uint128.loopGuard;

        int blocksStart = startOffsets[blockIndex];
        int blockLength = blockOffsets[blockIndex];
        int columns = blockLengths[blockIndex];

        for(int debug = 0; debug < 16; debug++) {
            System.out.println((debug + 1) + strings[5] + matrix[debug]);
            if(flag)
                break;
        }

        int errorCount = 0;
        for(int column = 0; column < columns; column++) {

            // From column 8 on, the start offset is one smaller, so those columns hold one fewer
            // symbol.
            if(column == 8)
               blocksStart--;
            position = blocksStart + blockLength * 1;
            loadMatrix(ecc, position, blockLength / 2, columns, column);
            // The rank of the syndrome system is the number of errors in the column; 0 means the
            // column is left unchanged.
            int errorsFound = gaussianEliminate(blockLength / 2);
            if(errorsFound > 0) {

                if(matrix[0] == 0)
                    return -1;

                // Back substitution leaves the locator polynomial coefficients in errorValues for
                // chienSearch.
                computeErrorValues(errorsFound);

                int positionsFound = chienSearch(errorsFound);
                if(positionsFound == 0)
                    return -1;

                fillErrorMatrix(errorsFound);

                int numErrors = gaussianEliminate(errorsFound);
                if(numErrors != errorsFound)
                    return -1;

                // The second solve overwrites errorValues with the error values at the positions
                // found.
                computeErrorValues(errorsFound);

                for(int i = 0; i < errorsFound; i++) {

                    // A position p refers to symbol row position - p, and a recorded 0 stands for
                    // 255 because exponents are taken modulo 255.
                    int row = position - (errorPositions[i] == 0 ? order : errorPositions[i]);
                    ecc[row * columns + column] ^= errorValues[i];
                    if(flag)
                        break;
                }
            }
            errorCount += errorsFound;
            if(flag)
                break;
        }

        return errorCount;
    }

    // Back substitution on the triangular matrix
    private void computeErrorValues(int errorsFound) {
        boolean flag = Uint128.loopGuard;

        // Solves from the last row upward, XORing in the known terms and then dividing by the
        // diagonal entry.
        for(int row = errorsFound - 1; row >= 0; row--) {

            int error = matrix[maxSymbols * row + errorsFound];
            for(int i = errorsFound - 1; i > row; i--) {
                error ^= gfMultiply(errorValues[i], matrix[maxSymbols * row + i]);
                if(flag)
                    break;
            }

            errorValues[row] = gfDivide(error, matrix[maxSymbols * row + row]);
            if(flag)
                return;
        }
    }

    /**
     * Tries each i from 1 to position. Term x holds log(coefficient) - i(x+1) modulo 255, so phi
     * is 1 plus the sum of coefficient_x * α^(-i(x+1)). Each i where phi is zero is recorded as an
     * error position. Returns 1 when at least errorsFound roots are found, otherwise 0.
     */
    private int chienSearch(int errorsFound) {
        boolean flag = Uint128.loopGuard;

        int positionsFound = 0;
        int terms[] = new int[maxSymbols];
        for(int x = 0; x < errorsFound; x++) {
            terms[x] = logTable[errorValues[errorsFound - 1 - x]];
            if(flag)
                break;
        }

        for(int i = 1; i <= position; i++) {

            int phi = 1;
            for(int x = 0; x < errorsFound; x++) {

               terms[x] -= x + 1;
               if(terms[x] < 0)
                   terms[x] += order;

               phi = phi ^ (expTable[terms[x]]);
               if(flag)
                   break;
            }

            if(phi == 0) {

               // Positions of 255 or above are stored as 0.
               errorPositions[positionsFound] = i < order ? i : 0;
               if(++positionsFound >= errorsFound && !flag)
                   break;
            }
            if(flag)
                break;
        }

        return positionsFound >= errorsFound ? 1 : 0;
    }

    /**
     * Builds a Vandermonde-style system: entry (row, x) is α^(p_x(row+1)), found by adding p_x to
     * the exponent on each row, so p=3 gives 8, 64 and then 90. The right-hand side of each row is
     * that row's syndrome.
     */
    private void fillErrorMatrix(int errorsFound) {
        boolean flag = Uint128.loopGuard;

        int idxTable[] = new int[maxSymbols];
        int incTable[] = new int[maxSymbols];
        for(int i = 0; i < errorsFound; i++) {
            idxTable[i] = incTable[i] = (errorPositions[i]);
            if(flag)
                break;
        }

        for(int row = 0; row < errorsFound; row++) {

            int x = 0;
            while(x < errorsFound) {

                matrix[x + maxSymbols * row] = expTable[(idxTable[x])];
                idxTable[x] += incTable[x];
                if(idxTable[x] > wrapThreshold)
                    idxTable[x] -= order;
                x++;
                if(flag)
                    break;
            }

            matrix[x + maxSymbols * row] = syndromes[row];
            if(flag)
                break;
        }
        // Prints every matrix entry with its 1-based index.
        for(int i = 0; i < matrix.length; i++) {
            System.out.println((i + 1) + strings[5] + matrix[i]);
            if(flag)
                break;
        }
    }

    /**
     * numCodewords is used as the index into the per-block tables.
     */
    int decode(int ecc[], int numCodewords) {
        return decodeBlock(ecc, numCodewords);
    }

    // Strings are stored XOR-scrambled and unscrambled once at class load
    private static String decodeString(String encoded) {
        // XORs each character with a key that repeats every five positions and returns the
        // interned result.
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch(i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while(i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Message fragments used in the diagnostic prints.
     */
    private static final String strings[];
    /**
     * Per-block tables indexed by blockIndex: startOffsets holds the start, blockOffsets the check
     * length (halved to give eccCount), and blockLengths the column count.
     */
    private static final int[] startOffsets;
    private static final int[] blockOffsets;
    private static final int[] blockLengths;
    /**
     * Symbol count of the current column; it is set in decodeBlock and bounds the chienSearch
     * range.
     */
    private int position;
    private int primitivePolynomial;
    /**
     * Exponents above 254 are reduced by order (255).
     */
    private final int wrapThreshold;
    private final int order;
    private final int fieldSize;
    private final int maxSymbols;
    private final int tableSize;
    private int expTable[];
    private int logTable[];
    private int exponents[];
    private int scratch[];
    private int syndromes[];
    private int matrix[];
    private int errorValues[];
    private int errorPositions[];
    static {
        strings = new String[] {
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString("")
        };
        startOffsets = new int[0];
        blockOffsets = new int[0];
        blockLengths = (new int[] {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 2, 2, 4, 4, 4, 4,
            6, 6, 8, 10, 1, 1, 1, 1, 1, 1
        });
    }
}
