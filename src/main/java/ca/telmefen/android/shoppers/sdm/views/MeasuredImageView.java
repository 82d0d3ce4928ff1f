/*
 * An ImageView that measures exactly like its parent class, then logs the drawable's intrinsic
 * size, the size after applying the current image matrix scale, and the two scale factors.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanneto.joomo.utils.LogUtility;

public class MeasuredImageView extends ImageView {
    public MeasuredImageView(Context context) {
        super(context);
    }

    public MeasuredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Indices 0 and 4 of the 3x3 matrix values are the X and Y scale factors.
        float[] matrices = new float[9];
        getImageMatrix().getValues(matrices);
        float scaleX = matrices[0];
        float scaleY = matrices[4];

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();

        // For example, a 200x100 drawable with both scales at 1.5 logs [200,100] -> [300,150].
        // Nothing here changes the measured size.
        LogUtility.e("DBG", "[" + iw + "," + ih + "] -> [" + (Math.round((iw * scaleX))) + "," + (Math.round((ih * scaleY))) + "] & scales: x=" + scaleX + " y=" + scaleY);
    }
}
