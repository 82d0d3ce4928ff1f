/*
 * Builds a labelled icon with a small count badge from two text views inflated out of a layout:
 * mText carries the label plus an optional top or right icon, and mCount is the badge. When the
 * view is created from XML, initial reads the label, icon, colours, sizes, badge text, background
 * and corner position by index from the view's styleable attributes. After that, callers change
 * either part through the setters and can play a bounce animation on the badge.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;

public class BadgeView extends RelativeLayout {
	/**
	 * Compared with the integer read from attribute index 9, where 1 is also the default when the
	 * attribute is absent.
	 */
	private final int POSITION_TOP_LEFT = 1;
	private final int POSITION_TOP_RIGHT = 2;

    private Context mContext;
    private SDMTextView mText;
    private SDMTextView mCount;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initial(context, attrs, defStyle);
    }

    /**
     * getCompoundDrawables is ordered left, top, right, bottom, so index 2 is the right icon and
     * is null when none is set.
     */
    public Drawable getRightIcon() {
        return mText.getCompoundDrawables()[2];
    }

    public Drawable getTopIcon() {
        return mText.getCompoundDrawables()[1];
    }

    public void initial(Context context, AttributeSet attrs, int defStyle) {
        // Passing this as the root attaches the layout's children to the badge and returns the
        // badge itself, so the wrap_content params below are set on this view.
        View view = View.inflate(context, R.layout.layout_badgeview, this);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        mText = (SDMTextView) findViewById(R.id.badge_icon);
        mCount = (SDMTextView) findViewById(R.id.badge_badge);

        // When built from code with no attributes, nothing below runs, and both text views keep
        // whatever the inflated layout gave them.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BadgeView, defStyle, defStyle);

            // Text attributes.
            CharSequence text = array.getText(1);
            int textColor = array.getColor(4, Color.BLACK);
            // The size is already resolved to pixels here, which is why it is applied with
            // COMPLEX_UNIT_PX further down instead of being scaled a second time.
            float textSize = array.getDimensionPixelSize(2,
                    getResources().getDimensionPixelSize(R.dimen.normal_text_size));
            int iconPadding = array.getDimensionPixelOffset(3,
                    getResources().getDimensionPixelSize(R.dimen.margin_3times));
            Drawable drawable = array.getDrawable(0);

            // An icon from XML always goes on top; without one, no compound drawable or padding is
            // touched.
            if (drawable != null) {
                mText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mText.setCompoundDrawablePadding(iconPadding);
            }

            mText.setText(text);
            mText.setTextColor(textColor);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Count attributes.
            CharSequence count = array.getText(5);
            int countColor = array.getColor(6, Color.BLACK);
            int countBackground = array.getResourceId(8, 0);
            float countSize = array.getDimensionPixelSize(7,
                    getResources().getDimensionPixelSize(R.dimen.small_text_size));

            // Only set the count name when it is not empty.
            if (!TextUtils.isEmpty(count)) {
                // setCount also makes the badge visible; when the attribute is missing, the badge
                // keeps the visibility set by the layout.
                setCount((String) count);
            }

            int position = array.getInt(9, POSITION_TOP_LEFT);
            LayoutParams params = null;

            // Only the top-right value changes the layout, adding ALIGN_PARENT_RIGHT with -1
            // (RelativeLayout.TRUE); top-left and any other value leave the badge where the layout
            // placed it.
            switch (position) {
            case POSITION_TOP_RIGHT:
            	params = (LayoutParams) mCount.getLayoutParams();
            	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            	mCount.setLayoutParams(params);
            	break;
            }

            mCount.setTextColor(countColor);
            // A missing background attribute yields 0, and setBackgroundResource(0) removes any
            // background.
            mCount.setBackgroundResource(countBackground);

            // Called after the last read, since the typed array must not be used once recycled.
            array.recycle();
        }
    }

    /**
     * Null or empty text hides the badge with GONE, so it takes no space; any other text shows it,
     * for example "3" makes a visible badge reading 3.
     */
    public void setCount(String countName) {
        if (countName == null || TextUtils.isEmpty(countName)) {
            mCount.setText("");
            mCount.setVisibility(View.GONE);
        } else {
            mCount.setText(countName);
            mCount.setVisibility(View.VISIBLE);
        }
    }

    public void setCountBackground(int resId) {
        mCount.setBackgroundResource(resId);
    }

    public void setCountColor(int count) {
        mCount.setTextColor(count);
    }

    /**
     * The cast requires mCount's params to be RelativeLayout.LayoutParams, and setting them again
     * is what makes the new margins take effect in layout.
     */
    public void setCountMargin(int left, int top, int right, int bottom) {
        LayoutParams layoutParams = (LayoutParams) mCount.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        mCount.setLayoutParams(layoutParams);
        invalidate();
    }

    public void setIconPadding(int padding) {
        mText.setCompoundDrawablePadding(padding);
    }

    /**
     * Replaces all four compound drawables, so setting a right icon clears a top icon, and
     * setTopIcon clears a right one.
     */
    public void setRightIcon(int resId) {
        mText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setText(int resId) {
        setText(getResources().getString(resId));
    }

    public void setText(String name) {
        mText.setText(name);
    }

    public void setTextBold(boolean bold) {
        // A null typeface with a style selects the default font family in bold or normal.
        mText.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setTextMargin(int left, int top, int right, int bottom) {
        LayoutParams layoutParams = (LayoutParams) mText.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        mText.setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * TextView.setTextSize(float) takes scaled sp, unlike the pixel size applied from XML, so 14
     * here means 14sp.
     */
    public void setTextSize(float size) {
        mText.setTextSize(size);
    }

    public void setTopIcon(int resId) {
        mText.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /**
     * Each call loads a fresh animation and forces an 800 ms duration; fillAfter holds the final
     * frame, but clearing the animation on end returns the badge to its normal state.
     */
    public void startCountBounceAnimation() {
        Animation bounceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        bounceAnimation.setDuration(800);
        bounceAnimation.setFillAfter(true);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mCount.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        mCount.startAnimation(bounceAnimation);
    }
}
