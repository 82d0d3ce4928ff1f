package com.syderix.render.drawing;

/**
 * One human-readable text of a barcode (a group of digits under the bars, a digit beside the guards, a
 * title above), with the bars it stands under. The encoders name its fields in several ways; each pair
 * below is one value.
 */
public class Symbol2 extends Box {

    /** Placement: under the bars (0), before the start guard (1), after the end guard or, on layer 0, above the bars (2). */
    public static final int KIND_NORMAL = 0;
    public static final int KIND_SECONDARY = 1;
    public static final int KIND_PRIMARY = 2;
    public static final int TYPE_START = KIND_SECONDARY;
    public static final int TYPE_END = KIND_PRIMARY;

    /** The text, under one of its names. */
    public String text, data, packed, content, encoded;
    /** The space between the bars and the text, in pixels; below 0 the text reaches into the bars. */
    public int padding, pad, quietZone;
    /** The first and last element (bar or space) the text stands under. */
    public int startPos, start, endPos, end;
    /** 0: under or above the bars; 2: beside the guard bars. */
    public int layer, edge;
    public int kind, type;
    /** 1 for a title drawn above the bars. */
    public int extra;
    Bar[] bars;

    public String getText() {
        return first(text, data, packed, content, encoded);
    }

    public int getPadding() {
        return padding != 0 ? padding : pad != 0 ? pad : quietZone;
    }

    public int getStart() {
        return startPos != 0 ? startPos : start;
    }

    public int getEnd() {
        return endPos != 0 ? endPos : end;
    }

    public int getLayer() {
        return layer != 0 ? layer : edge;
    }

    public int getKind() {
        return kind != 0 ? kind : type;
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return "";
    }
}
