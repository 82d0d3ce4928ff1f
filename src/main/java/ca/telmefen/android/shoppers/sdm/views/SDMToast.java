/*
 * Shows a short message centred on screen in a custom layout, optionally with an image beside the
 * text. A makeText factory stores the context, text, duration and optional image resource, and
 * show then inflates the layout, fills it and hands it to a platform Toast. String resource ids
 * are turned into text at once inside makeText.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ca.telmefen.android.shoppers.sdm.R;

public class SDMToast {
    private Context mContext;
    private CharSequence mText;
    private int mImageRes;
    private int mDuration;
    /**
     * Chooses in show whether the image view is shown; set by the factory used, never by the image
     * value itself.
     */
    private boolean withImage = false;

    /**
     * These equal the platform Toast's short and long values (0 and 1), so they can go straight to
     * setDuration.
     */
    public static int LENGTH_SHORT = 0;
    public static int LENGTH_LONG = 1;

    public static SDMToast makeText(Context context, int resId, int duration) {
        // The text is resolved now, so the context must be able to reach the app's resources when
        // makeText is called.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static SDMToast makeText(Context context, int resId,
                                    int imageRes, int duration) {
        return makeText(context, context.getResources().getText(resId), imageRes, duration);
    }

    public static SDMToast makeText(Context context, CharSequence text, int duration) {
        SDMToast result = new SDMToast();

        result.mContext = context;
        result.mText = text;
        result.mDuration = duration;
        result.withImage = false;

        return result;
    }

    public static SDMToast makeText(Context context, CharSequence text,
                                    int imageRes, int duration) {
        SDMToast result = new SDMToast();

        result.mContext = context;
        result.mText = text;
        result.mDuration =duration;
        result.mImageRes = imageRes;
        result.withImage = true;

        return result;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A fresh layout and Toast are built on each call, so show can be called more than once on
        // the same object.
        View layout = inflater.inflate(R.layout.sdm_toast_layout, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.toast_image);

        if (withImage) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(mImageRes);
        } else {
            // GONE rather than hidden, so the empty image takes no room and the text stays
            // centred.
            imageView.setVisibility(View.GONE);
        }

        TextView textView = (TextView) layout.findViewById(R.id.toast_text);
        textView.setText(mText);

        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(mDuration);
        toast.setView(layout);
        toast.show();
    }
}
