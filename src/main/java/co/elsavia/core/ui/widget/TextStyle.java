/*
 * Mutable holder for one text style, filled field by field by UiBlock; margin may stay null.
 */
package co.elsavia.core.ui.widget;

public class TextStyle {
    public static final String TAG = TextStyle.class.getSimpleName();

    public String align;
    public int color;
    public String font;
    public Integer lineHeight;
    public BoxModelDimens margin;
    public Float size;
    public String type;
}
