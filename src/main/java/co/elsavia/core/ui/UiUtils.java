package co.elsavia.core.ui;

import android.content.Context;
import android.graphics.Color;

/**
 * Conversions for the card views the Rover service describes.
 */
public class UiUtils {

    /** A "#AARRGGBB" or "#RRGGBB" colour as an int; transparent when missing. */
    public static int getARGBColor(String color) {
        return color == null ? Color.TRANSPARENT : Color.parseColor(color);
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
