/*
 * Base class for symbology encoders: it holds layout settings such as margins, scale, wide-bar
 * ratio and padding, and leaves character checks, data conversion and symbol and segment building
 * to subclasses. validate walks the tokenizer's compiled codes through the subclass's isValidChar
 * plus two extra code ranges, and render swaps the tokenizer's tokens for the subclass's
 * encodeData result. The four apply*Mode methods turn the per-subclass mode fields into a flag or
 * a substituted state value. Range-checked setters fall back to a fixed default, and several steps
 * read or raise the static counters instanceTotal and ReaderFactory.instanceCount shared by every
 * reader.
 */
package com.a.a.a.codec;

import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public abstract class BarcodeReader {
    public static int instanceTotal;
    /**
     * Mode values read by the apply*Mode methods: only OFF and AUTO get special handling, so ON
     * and the initial UNSET (-1) take the same path.
     */
    protected static int UNSET = -1;
    protected static int MODE_OFF = 0;
    protected static int MODE_ON = 1;
    protected static int MODE_AUTO = 2;
    protected int orientation = UNSET;
    protected float xOffset = 0f;
    protected float wideRatio = 2.0f;
    protected float scale = 1.0f;
    protected float leftMargin = 0.4f;
    protected float rightMargin = 0.4f;
    protected float gain = 1.0f;
    /**
     * Starts at 1.0, which setRatioLimit itself never stores because its accepted range is open
     * below 1.0.
     */
    protected float ratioLimit = 1.0f;
    protected boolean enabled = true;
    protected boolean verified = true;
    protected boolean inverted = false;
    protected boolean trimmed = true;
    protected boolean strict = false;
    protected boolean reverse = true;
    protected int padding = 0;
    protected boolean compact = true;
    protected int startMode = UNSET;
    protected int leadingMode = UNSET;
    protected int trailingMode = UNSET;
    protected int endMode = UNSET;
    /**
     * Values that applyLeadingMode and applyTrailingMode substitute for a -1 state, and for a 0
     * state under MODE_AUTO.
     */
    protected int leadingValue = 0;
    protected int trailingValue = 0;
    protected int retries = 1;
    protected int timeout = 60;

    public BarcodeReader() {
        int total = ReaderFactory.instanceCount;
        if (total != 0) {
            instanceTotal++;
        }
    }

    // Codes 0x1A0000..0x1AFFFF are accepted besides plain characters.
    private boolean isCompactRange(int code) {
        return code >= 0x1A0000 && code <= 0x1AFFFF;
    }

    // Codes from 0x2A0000 up are accepted besides plain characters.
    private boolean isHighRange(int code) {
        return code >= 0x2A0000;
    }

    public int getRetries() {
        return retries;
    }

    // 0 = valid, 1 = unsupported character, 2 = no data.
    public int validate(TextTokenizer tokenizer) {
        int total = ReaderFactory.instanceCount;
        int[] compiled = tokenizer.getCompiledTokens();
        // An empty compiled array is reported as 2 before any character is checked.
        if (compiled.length == 0) {
            return 2;
        }
        for (int i = 0; i < compiled.length; i++) {
            // A code passes if the subclass's isValidChar accepts it or it lies in either extra
            // range; e.g. {'5', 0x1A0003} gives 0 for a subclass that accepts '5', while an
            // unaccepted code below 0x1A0000 returns 1 at once.
            if (!isValidChar(compiled[i]) && !isCompactRange(compiled[i]) && !isHighRange(compiled[i])) {
                return 1;
            }
            if (total != 0) {
                break;
            }
        }
        return 0;
    }

    public void setXOffset(float value) {
        xOffset = value;
    }

    public void setReverse(boolean value) {
        reverse = value;
    }

    protected abstract boolean isValidChar(int code);

    public abstract int[] encodeData(int[] data);

    /**
     * Returns null unless a subclass overrides it; the same holds for buildSymbolsAt and
     * buildSegmentsGrid.
     */
    public Settings2[] buildSegmentsAt(int[] pixels, int origin) {
        return null;
    }

    public abstract Symbol2[] buildSymbols(int[] data, boolean inverted);

    public Symbol2[] buildSymbolsAt(int[] data, boolean inverted, int encoding) {
        return null;
    }

    public int getTimeout() {
        return timeout;
    }

    // 0 = encoded, 3 = nothing to encode.
    public int render(TextTokenizer tokenizer) {
        int total = ReaderFactory.instanceCount;
        int[] encoded = encodeData(tokenizer.getCompiledTokens());
        // The tokenizer keeps its tokens when encodeData returns null or an empty array, so a 3
        // result leaves the input untouched.
        if (encoded != null && encoded.length != 0) {
            tokenizer.setTokens(encoded);
            if (instanceTotal != 0) {
                ReaderFactory.instanceCount = total + 1;
            }
            return 0;
        }
        return 3;
    }

    public void setWideRatio(float value) {
        // Only a value in [2.0, 3.0] can stick, and only while ReaderFactory.instanceCount is
        // zero; every other path ends at the 2.0 default.
        boolean inRange = value >= 2.0f && value <= 3.0f;
        if (inRange) {
            wideRatio = value;
            if (ReaderFactory.instanceCount == 0) {
                return;
            }
        }
        wideRatio = 2.0f;
    }

    public boolean applyStartMode(boolean invert) {
        // AUTO forces true and OFF forces false; ON or UNSET return the caller's flag, so
        // CodabarReader (startMode OFF) always gets false here.
        if (startMode == MODE_AUTO) {
            return true;
        }
        if (startMode == MODE_OFF) {
            return false;
        }
        return invert;
    }

    public abstract int[] decodeData(int[] data);

    public void setScale(float value) {
        // The range is open at both ends, so 1.0 or 5.3 fall back to 1.0 just like out-of-range
        // input.
        boolean inRange = value > 1.0f && value < 5.3f;
        if (inRange) {
            scale = value;
            if (ReaderFactory.instanceCount == 0) {
                return;
            }
        }
        scale = 1.0f;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean applyEndMode(boolean invert) {
        if (endMode == MODE_AUTO) {
            return true;
        }
        if (endMode == MODE_OFF) {
            return false;
        }
        return invert;
    }

    public abstract int[] readData(TextTokenizer tokenizer);

    public abstract Settings2[] buildSegments(int[] data);

    /** A grid of one module per cell, row by row, from a matrix whose 1s are dark: variant 0 dark, 1 light. */
    protected static Settings2[][] toModules(byte[][] matrix) {
        // Rows are sized one by one, so a ragged matrix keeps its row lengths; any byte other than
        // 1 becomes variant 1, e.g. row {1, 0, 2} gives variants {0, 1, 1}.
        Settings2[][] modules = new Settings2[matrix.length][];
        for (int row = 0; row < matrix.length; row++) {
            modules[row] = new Settings2[matrix[row].length];
            for (int column = 0; column < matrix[row].length; column++) {
                modules[row][column] = new Settings2();
                modules[row][column].setVariant(matrix[row][column] == 1 ? 0 : 1);
                modules[row][column].setScaleX(1);
            }
        }
        return modules;
    }

    public int applyLeadingMode(int state) {
        // OFF discards the state and returns 0; AUTO swaps 0 or -1 for leadingValue; ON and UNSET
        // swap only -1. With CodabarReader's ON and leadingValue 2: -1 gives 2, 0 stays 0, 5 stays
        // 5.
        if (leadingMode == MODE_OFF) {
            return 0;
        }
        if (leadingMode == MODE_AUTO) {
            if (state == 0 || state == -1) {
                state = leadingValue;
            }
            return state;
        }
        if (state == -1) {
            state = leadingValue;
        }
        return state;
    }

    public void setLeftMargin(float value) {
        leftMargin = value;
    }

    public void setCompact(boolean value) {
        compact = value;
    }

    public boolean isVerified() {
        return verified;
    }

    public Settings2[][] buildSegmentsGrid(int[] pixels) {
        return (Settings2[][]) null;
    }

    public int applyTrailingMode(int state) {
        // Same rules as applyLeadingMode but with trailingValue; for CodabarReader (ON,
        // trailingValue 0) a -1 state becomes 0.
        if (trailingMode == MODE_OFF) {
            return 0;
        }
        if (trailingMode == MODE_AUTO) {
            if (state == 0 || state == -1) {
                state = trailingValue;
            }
            return state;
        }
        if (state == -1) {
            state = trailingValue;
        }
        return state;
    }

    public void setRightMargin(float value) {
        // Accepts only the open interval (0, 1); the fallback 0.4 matches the field's initial
        // value.
        boolean inRange = value > 0.0f && value < 1.0f;
        if (inRange) {
            rightMargin = value;
            if (ReaderFactory.instanceCount == 0) {
                return;
            }
        }
        rightMargin = 0.4f;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setGain(float value) {
        gain = value;
    }

    public void setOrientation(int value) {
        orientation = value;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    public void setRatioLimit(float value) {
        // Falls back to 0.8 rather than the initial 1.0, so one rejected value moves the limit
        // from 1.0 to 0.8.
        boolean inRange = value > 0.0f && value < 1.0f;
        if (inRange) {
            ratioLimit = value;
            if (ReaderFactory.instanceCount == 0) {
                return;
            }
        }
        ratioLimit = 0.8f;
    }

    public void setPadding(int value) {
        padding = value;
    }

    public boolean isStrict() {
        return strict;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getWideRatio() {
        return wideRatio;
    }

    public float getScale() {
        return scale;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public float getGain() {
        return gain;
    }

    public float getRatioLimit() {
        return ratioLimit;
    }
}
