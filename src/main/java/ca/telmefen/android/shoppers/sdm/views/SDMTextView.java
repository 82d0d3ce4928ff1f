/*
 * Applies a bundled font to every text view it builds, chosen from an integer code that comes
 * either from the view's XML attribute or from a later setFontFace call. Each constructor runs
 * init, which reads the code, maps it through getFontName to an asset file name and loads the
 * typeface through the project's AssetManager. Views built in code without attributes also get a
 * larger text size on screens at least 600dp wide on their smaller side.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.utils.AssetManager;

/**
 * Redefined TextView to automate injection of the project's default font
 */
public class SDMTextView extends TextView {

    /**
     * Font codes read from the first SDMTextView styleable attribute and accepted by getFontName
     * and setFontFace; each maps to one asset file name.
     */
    public static final int VERMONT = 0;
    public static final int TRADE_GOTHIC = 1;
    public static final int TRADE_GOTHIC_BOLD = 2;
    public static final int TRADE_GOTHIC_BOLD_CONDENSED = 3;
    public static final int TRADE_GOTHIC_CONDENSED = 4;
    public static final int ROBOTO_REGULAR = 5;
    public static final int ROBOTO_MEDIUM = 6;
    public static final int ROBOTO_BOLD = 7;
    public static final int ROBOTO_CONDENSED_BOLD = 8;

    public SDMTextView(Context context) {
        super(context);
        init(null);
    }

    public SDMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SDMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Any code outside 0–8, such as 9 or -1, falls through to the default branch and gives the
     * Roboto regular file, so an unknown code never yields a null name.
     */
    public String getFontName(int attribute) {
        String fontName;
        switch (attribute) {
            case VERMONT:
                fontName = "vermont_std.otf";
                break;
            case TRADE_GOTHIC:
                fontName = "trade_gothic.ttf";
                break;
            case TRADE_GOTHIC_BOLD:
                fontName = "trade_gothic_bold.ttf";
                break;
            case TRADE_GOTHIC_BOLD_CONDENSED:
                fontName = "trade_gothic_bold_condensed.ttf";
                break;
            case TRADE_GOTHIC_CONDENSED:
                fontName = "trade_gothic_condensed.ttf";
                break;
            case ROBOTO_REGULAR:
                fontName = "roboto_regular.ttf";
                break;
            case ROBOTO_MEDIUM:
                fontName = "roboto_medium.ttf";
                break;
            case ROBOTO_BOLD:
                fontName = "roboto_bold.ttf";
                break;
            case ROBOTO_CONDENSED_BOLD:
                fontName = "roboto_condensed_bold.ttf";
                break;
            default:
                fontName = "roboto_regular.ttf";
        }
        return fontName;
    }

    protected void init(AttributeSet attrs) {
        // Only views built without attributes are resized; XML views keep the size from their
        // layout.
        if (attrs == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            // Converting both pixel sizes to dp and taking the smaller gives the width in
            // portrait: 1200x1920 px at density 2.0 gives 600 and 960 dp, so 600 passes the check
            // below.
            int smallestWidth = (int) (Math.min(metrics.widthPixels / density, metrics.heightPixels / density));
            if (smallestWidth >= 600) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.middle_text_size));
            }
        }
        // The size step runs before this return, so layout previews show the larger size but skip
        // the font loading below.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SDMTextView);
        // Without styled attributes, fall back to the default font
        if (a != null) {
            // When the attribute is absent, the default of ROBOTO_REGULAR is used, so such views
            // still get Roboto regular.
            int attributeValue = a.getInt(0, ROBOTO_REGULAR);
            String fontName = getFontName(attributeValue);
            setTypeface(AssetManager.getTypeface(getContext(), fontName));
            // Recycling comes after the value is read, because the array may not be used once it
            // is returned.
            a.recycle();
        } else {
            setTypeface(AssetManager.getDefaultFont(getContext()));
        }
    }

    /**
     * The value goes through the same mapping as the XML attribute, so it must be one of the font
     * codes above, and any other value gives Roboto regular.
     */
    public void setFontFace(int fontResId) {
        String fontName = getFontName(fontResId);
        setTypeface(AssetManager.getTypeface(getContext(), fontName));
    }
}
