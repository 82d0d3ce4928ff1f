/*
 * Builds the DataMatrix placement map: createPlacement walks the grid along diagonals, handing
 * each next codeword number to utah or to one of the corner shapes, all of which write through
 * module. The fields rows, columns and cells are shared state set at the start of createPlacement,
 * so the helpers work only inside that call, and each call replaces the previous grid. Cells start
 * at -1, meaning not yet placed; the walk skips any filled cell, and a lower right corner still at
 * -1 at the end gets the fixed pattern.
 */
package com.syderix.engine.core.codec.datamatrix;

/**
 * Where each bit of each codeword goes in a DataMatrix (ECC 200) mapping matrix, as the standard's
 * placement places them: codewords in "utah" shapes along diagonals, the four special corner shapes, and
 * the fixed pattern of an unfilled lower right corner. A cell holds codeword number (from 1) * 10 + bit
 * number (1 = most significant); a fixed cell holds 1 (dark) or 0 (light).
 */
class GridFactory {

    private int[][] cells;
    private int rows;
    private int columns;

    public int[][] createPlacement(int rows, int columns, int codewordCount) {
        this.rows = rows;
        this.columns = columns;
        // -1 marks an empty cell, apart from the fixed values 0 and 1 and from codeword values,
        // the smallest of which is 11 (codeword 1, bit 1).
        cells = new int[rows][columns];
        for (int[] row : cells) {
            java.util.Arrays.fill(row, -1);
        }
        // Numbers rise by one for each shape placed, in walk order, so codeword n in the grid is
        // the n-th codeword of the stream.
        int codeword = 1;
        int row = 4;
        int column = 0;
        do {
            // Each corner shape fires only at one point of the walk and only for the sizes that
            // need it: corner2 when columns is not a multiple of 4, corner3 when columns % 8 is 4,
            // corner4 when columns is a multiple of 8.
            if (row == rows && column == 0) {
                corner1(codeword++);
            }
            if (row == rows - 2 && column == 0 && columns % 4 != 0) {
                corner2(codeword++);
            }
            if (row == rows - 2 && column == 0 && columns % 8 == 4) {
                corner3(codeword++);
            }
            if (row == rows + 4 && column == 2 && columns % 8 == 0) {
                corner4(codeword++);
            }
            // upward to the right
            do {
                // Positions off the grid are stepped through but not placed, so the diagonal may
                // leave the grid and come back into it.
                if (row < rows && column >= 0 && cells[row][column] < 0) {
                    utah(row, column, codeword++);
                }
                row -= 2;
                column += 2;
            } while (row >= 0 && column < columns);
            // Moves to the start of the next diagonal before the walk turns downward.
            row += 1;
            column += 3;
            // downward to the left
            do {
                if (row >= 0 && column < columns && cells[row][column] < 0) {
                    utah(row, column, codeword++);
                }
                row += 2;
                column -= 2;
            } while (row < rows && column >= 0);
            row += 3;
            column += 1;
        } while (row < rows || column < columns);
        // Sizes whose walk leaves the lower right cell empty get a 2x2 checker there: dark on the
        // corner and its diagonal neighbour, light on the other two.
        if (cells[rows - 1][columns - 1] < 0) {
            cells[rows - 1][columns - 1] = 1;
            cells[rows - 2][columns - 2] = 1;
            cells[rows - 1][columns - 2] = 0;
            cells[rows - 2][columns - 1] = 0;
        }
        return cells;
    }

    private void module(int row, int column, int codeword, int bit) {
        // Wraps a position above the grid to the bottom with a column shift: for rows = 10, row -1
        // becomes 9 and the column moves by 4 - (14 % 8) = -2, which the column rule below may
        // then wrap as well.
        if (row < 0) {
            row += rows;
            column += 4 - ((rows + 4) % 8);
        }
        if (column < 0) {
            column += columns;
            row += 4 - ((columns + 4) % 8);
        }
        // Codeword 12, bit 5 gives 125; because bits run 1 to 8, each codeword and bit pair gets
        // its own value.
        cells[row][column] = codeword * 10 + bit;
    }

    private void utah(int row, int column, int codeword) {
        // The shape's reference cell (row, column) is its lower right cell, which takes bit 8; bit
        // 1 lies two rows up and two columns left.
        module(row - 2, column - 2, codeword, 1);
        module(row - 2, column - 1, codeword, 2);
        module(row - 1, column - 2, codeword, 3);
        module(row - 1, column - 1, codeword, 4);
        module(row - 1, column, codeword, 5);
        module(row, column - 2, codeword, 6);
        module(row, column - 1, codeword, 7);
        module(row, column, codeword, 8);
    }

    private void corner1(int codeword) {
        module(rows - 1, 0, codeword, 1);
        module(rows - 1, 1, codeword, 2);
        module(rows - 1, 2, codeword, 3);
        module(0, columns - 2, codeword, 4);
        module(0, columns - 1, codeword, 5);
        module(1, columns - 1, codeword, 6);
        module(2, columns - 1, codeword, 7);
        module(3, columns - 1, codeword, 8);
    }

    private void corner2(int codeword) {
        module(rows - 3, 0, codeword, 1);
        module(rows - 2, 0, codeword, 2);
        module(rows - 1, 0, codeword, 3);
        module(0, columns - 4, codeword, 4);
        module(0, columns - 3, codeword, 5);
        module(0, columns - 2, codeword, 6);
        module(0, columns - 1, codeword, 7);
        module(1, columns - 1, codeword, 8);
    }

    private void corner3(int codeword) {
        module(rows - 3, 0, codeword, 1);
        module(rows - 2, 0, codeword, 2);
        module(rows - 1, 0, codeword, 3);
        module(0, columns - 2, codeword, 4);
        module(0, columns - 1, codeword, 5);
        module(1, columns - 1, codeword, 6);
        module(2, columns - 1, codeword, 7);
        module(3, columns - 1, codeword, 8);
    }

    private void corner4(int codeword) {
        module(rows - 1, 0, codeword, 1);
        module(rows - 1, columns - 1, codeword, 2);
        module(0, columns - 3, codeword, 3);
        module(0, columns - 2, codeword, 4);
        module(0, columns - 1, codeword, 5);
        module(1, columns - 3, codeword, 6);
        module(1, columns - 2, codeword, 7);
        module(1, columns - 1, codeword, 8);
    }
}
