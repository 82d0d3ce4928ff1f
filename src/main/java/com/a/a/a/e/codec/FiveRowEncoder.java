/*
 * Draws the digits accepted by Itf14Encoder as a five-row grid rather than a single row.
 * buildSegmentsGrid allocates five rows of 50 Settings2 entries and five rows of 50 ints.
 * PatternBuilder.fillPatternsWithMask fills the int rows from the SegmentEncoder.encode output,
 * and writeRow then turns each int row into drawing settings. buildSegments returns null, so only
 * the grid form yields segments.
 */
package com.a.a.a.e.codec;

import com.syderix.render.drawing.Settings2;

import java.lang.reflect.Array;

public class FiveRowEncoder extends Itf14Encoder {
    private static int ROW_COUNT = 5;

    public FiveRowEncoder() {
        orientation = 50;
        enabled = false;
        startMode = MODE_OFF;
        leadingMode = MODE_ON;
        trailingMode = MODE_OFF;
        endMode = MODE_OFF;
        leadingValue = 0;
        trailingValue = 0;
    }

    /**
     * A cell of 1 gets variant 0 and any other value gets variant 1. Every module has x scale 1,
     * and bl adds an offset of 1.
     */
    private int writeRow(Settings2[] settings, int n, int[] nArray, boolean bl) {
        boolean checkLoop = skipLoops;
        int i = 0;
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
    public Settings2[] buildSegments(int[] nArray) {
        return null;
    }

    @Override
    public Settings2[][] buildSegmentsGrid(int[] nArray) {
        boolean checkLoop = skipLoops;
        Settings2[][] settings2Array = (Settings2[][])Array.newInstance(Settings2.class, new int[]{ROW_COUNT, 50});
        int[][] nArray2 = (int[][])Array.newInstance(Integer.TYPE, new int[]{ROW_COUNT, 50});
        int i = 0;
        while (i < ROW_COUNT) {
            // Each row array is filled with objects before writeRow runs, because writeRow calls
            // setters on every entry it reaches.
            settings2Array[i] = new Settings2[50];
            int j = 0;
            while (j < settings2Array[i].length) {
                settings2Array[i][j] = new Settings2();
                ++j;
                if (checkLoop) break;
            }
            nArray2[i] = new int[50];
            ++i;
            if (checkLoop) break;
        }
        PatternBuilder.fillPatternsWithMask(nArray2, SegmentEncoder.encode(nArray));
        // The outer rows 0 and 4 are written without the offset, the three inner rows with it.
        this.writeRow(settings2Array[0], 0, nArray2[0], false);
        this.writeRow(settings2Array[1], 0, nArray2[1], true);
        this.writeRow(settings2Array[2], 0, nArray2[2], true);
        this.writeRow(settings2Array[3], 0, nArray2[3], true);
        this.writeRow(settings2Array[4], 0, nArray2[4], false);
        return settings2Array;
    }
}
