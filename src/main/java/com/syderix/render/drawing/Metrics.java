package com.syderix.render.drawing;

/**
 * A box with margins around what it holds (the quiet zone around the bars).
 */
class Metrics extends Box {

    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;

    /** Grows the side margins by one factor and the top and bottom margins by another. */
    public void scaleMargins(int horizontal, int vertical) {
        leftMargin *= horizontal;
        rightMargin *= horizontal;
        topMargin *= vertical;
        bottomMargin *= vertical;
    }
}
