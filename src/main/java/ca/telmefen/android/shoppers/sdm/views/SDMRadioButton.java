/*
 * Radio button that applies a typeface loaded through AssetManager, chosen by an integer tag read
 * from the first SDMTextView styleable attribute or later from setFontFace. When created from code
 * with no attributes on a screen whose smaller side is at least 600dp, it also switches to the
 * middle_text_size dimension.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RadioButton;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.utils.AssetManager;

public class SDMRadioButton extends RadioButton
{

    /**
     * Font tags; each value matches a case in getFontName.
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

    public SDMRadioButton(Context context)
    {
        super(context);
        init(null);
    }

    public SDMRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public SDMRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Maps a tag to an asset file name; any tag outside 0 to 8 falls back to roboto_regular.ttf,
     * the same as tag 5.
     */
    public String getFontName(int tag)
    {
        String fontName = "roboto_regular.ttf";
        switch (tag)
        {
            case 0:
                fontName = "vermont_std.otf";
                break;
            case 1:
                fontName = "trade_gothic.ttf";
                break;
            case 2:
                fontName = "trade_gothic_bold.ttf";
                break;
            case 3:
                fontName = "trade_gothic_bold_condensed.ttf";
                break;
            case 4:
                fontName = "trade_gothic_condensed.ttf";
                break;
            case 5:
                fontName = "roboto_regular.ttf";
                break;
            case 6:
                fontName = "roboto_medium.ttf";
                break;
            case 7:
                fontName = "roboto_bold.ttf";
                break;
            case 8:
                fontName = "roboto_condensed_bold.ttf";
                break;
        }
        return fontName;
    }

    protected void init(AttributeSet attrs)
    {
        if (attrs == null)
        {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Converts the screen size to dp and takes the smaller side. For example, 1200x1920 px
            // at density 2.0 gives 600x960 dp, a minimum of 600, so the larger text size is
            // applied.
            float dp_w = dm.widthPixels / dm.density;
            float dp_h = dm.heightPixels / dm.density;
            float dp_size = Math.min(dp_w, dp_h);
            if (dp_size >= 600)
            {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.middle_text_size));
            }
        }
        // In the layout editor no typeface is loaded, so previews render without asset access.
        if (!isInEditMode())
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SDMTextView);
            if (a != null)
            {
                // Reads index 0 of the SDMTextView styleable with a default of 5, so a button
                // without the attribute uses roboto_regular.ttf.
                String fontName = getFontName(a.getInt(0, 5));
                setTypeface(AssetManager.getTypeface(getContext(), fontName));
                a.recycle();
            }
            else 
            {
                setTypeface(AssetManager.getDefaultFont(getContext()));
            }
        }
    }

    /**
     * Lets code change the font after inflation, using the same tag-to-file mapping as the XML
     * attribute.
     */
    public void setFontFace(int fontTag)
    {
        String fontName = getFontName(fontTag);
        setTypeface(AssetManager.getTypeface(getContext(), fontName));
    }
}
