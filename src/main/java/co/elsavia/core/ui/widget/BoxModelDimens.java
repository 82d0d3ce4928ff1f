package co.elsavia.core.ui.widget;

import android.content.Context;

import co.elsavia.core.ui.UiUtils;

/**
 * The four sides of a box (margin, padding or border), in pixels.
 */
public class BoxModelDimens {

    public final int top;
    public final int right;
    public final int bottom;
    public final int left;

    /** Sides in dp; a missing side is 0. */
    public BoxModelDimens(Context context, Integer top, Integer right, Integer bottom, Integer left) {
        this.top = px(context, top);
        this.right = px(context, right);
        this.bottom = px(context, bottom);
        this.left = px(context, left);
    }

    private static int px(Context context, Integer dp) {
        return dp == null ? 0 : UiUtils.convertDpToPx(context, dp);
    }
}
