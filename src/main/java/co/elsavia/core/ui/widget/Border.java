package co.elsavia.core.ui.widget;

/**
 * A border: the width of each side, in pixels, and its colour.
 */
public class Border {

    public final int color;
    public final int top;
    public final int right;
    public final int bottom;
    public final int left;

    public Border(BoxModelDimens widths, int color) {
        this.color = color;
        this.top = widths.top;
        this.right = widths.right;
        this.bottom = widths.bottom;
        this.left = widths.left;
    }
}
