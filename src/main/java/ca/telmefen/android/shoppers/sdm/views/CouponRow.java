/*
 * Displays one coupon as a row: setStyle inflates one of seven layouts into this LinearLayout and
 * stores its child views in the public fields, and setCouponInfo then fills those views from a
 * Coupon, choosing the date text, titles, colours, continuity progress and button state.
 * setClipped, setLoadBtnText, showCouponInfo and showLoadedMessage switch the row between showing
 * coupon details and a loaded message, and between button labels, and callers can also use them
 * directly for interim states such as loading or removing. The view fields are null until setStyle
 * runs, so it must be called first. setShowClippedCouponInfo should be called before
 * setCouponInfo, because setClipped reads that flag.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Coupon;

import com.android.volley.toolbox.ImageLoader;
import com.lanneto.joomo.joomo.JoomoManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * None of the constructors inflate anything, so the row stays empty until setStyle is called.
 */
public class CouponRow extends LinearLayout {
    /**
     * Values for the clipType argument of setClipped; only TYPE_CLIPPED and TYPE_USED pick a
     * button label there.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CLIPPED = 1;
    public static final int TYPE_USED = 2;

    /**
     * Codes for setLoadBtnText: only BTN_LOAD_TO_CARD gets the blue button with an icon, and every
     * other code gets the gray button without one.
     */
    public static final int BTN_LOAD_TO_CARD = 0;
    public static final int BTN_REMOVE_FROM_CARD = 1;
    public static final int BTN_LOADING = 2;
    public static final int BTN_REMOVING = 3;
    public static final int BTN_REDEEMED = 4;

    private static final String TAG = CouponRow.class.getSimpleName();

    public ImageView thumbnail;
    public LinearLayout thumbnailLayout;
    public SDMTextView expireDate;
    public SDMTextView flashSaleTag;
    public SDMTextView preTitle;
    public SDMTextView title;
    public SDMTextView postTitle;
    public SDMTextView desc;
    public SDMTextView tag;
    public SDMTextView loadToCardBtn;
    public ProgressBar contProgressBar;
    public SDMTextView contProgressValue;
    public SDMTextView contRequiredAmountMessage;
    public RelativeLayout topPartHolder;
    public RelativeLayout rootView;
    public LinearLayout contentsLayout;
    public LinearLayout loadedMsgLayout;
    public View topDivider;
    public View bottomDivider;
    /**
     * Each style inflates its own layout in initialize, and the three home-style variants plus
     * CONTINUITY_REWARD_HOME also get a shadow depth.
     */
    public enum COUPON_STYLE {HOME, REGULAR, HERO, CONTINUITY_OPTIN , CONTINUITY_OPTIN_HOME, CONTINUITY_REWARD, CONTINUITY_REWARD_HOME};
    private COUPON_STYLE style;
    /**
     * When true, a clipped coupon keeps its details visible and only the button label changes;
     * when false, the details are replaced by the loaded message.
     */
    private boolean showClippedCouponInfo;

    private Context mContext;
    private ImageLoader imageLoader;

    /**
     * Delegates with defStyle 0 so that both XML constructors store the context the same way.
     */
    public CouponRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponRow(Context context) {
        super(context);
        mContext = context;
    }

    public CouponRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Every enum value has a branch, so rowView is set for any non-null style; the findViewById
     * calls after the chain run for all styles and leave a field null when the chosen layout lacks
     * that id.
     */
    private void initialize(COUPON_STYLE style) {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;
        if (style == COUPON_STYLE.HOME) {
            // Inflating with a null parent means the layout_* attributes on the XML root are not
            // applied; this wrapper LinearLayout supplies default layout params when the row is
            // added.
            rowView = li.inflate(R.layout.row_coupon_home, null);
            ((ShadowLayout) rowView.findViewById(R.id.shadow_layout)).setShadowDepth(0.1f);
        }
        else if (style == COUPON_STYLE.HERO) {
            rowView = li.inflate(R.layout.row_coupon_hero, null);
        }
        else if (style == COUPON_STYLE.REGULAR) {
            rowView = li.inflate(R.layout.row_coupon, null);
        }
        else if(style == COUPON_STYLE.CONTINUITY_OPTIN){
            rowView = li.inflate(R.layout.row_coupon_cont_optin, null);
            // The continuity views are assigned only for the two opt-in styles, and the progress
            // and percentage code in setCouponInfo depends on them.
            contProgressBar = (ProgressBar) rowView.findViewById(R.id.continuity_optin_progress);
            contProgressValue = (SDMTextView) rowView.findViewById(R.id.continuity_optin_progress_value);
            contRequiredAmountMessage = (SDMTextView) rowView.findViewById(R.id.cont_coupon_required_amount_text);
            topPartHolder = (RelativeLayout) rowView.findViewById(R.id.top_part_holder);
        }
        else if(style == COUPON_STYLE.CONTINUITY_OPTIN_HOME){
            rowView = li.inflate(R.layout.row_coupon_cont_optin_home, null);
            ((ShadowLayout) rowView.findViewById(R.id.shadow_layout)).setShadowDepth(0.1f);
            contProgressBar = (ProgressBar) rowView.findViewById(R.id.continuity_optin_progress);
            contProgressValue = (SDMTextView) rowView.findViewById(R.id.continuity_optin_progress_value);
            contRequiredAmountMessage = (SDMTextView) rowView.findViewById(R.id.cont_coupon_required_amount_text);
            topPartHolder = (RelativeLayout) rowView.findViewById(R.id.top_part_holder);
        }
        else if(style == COUPON_STYLE.CONTINUITY_REWARD){
            rowView = li.inflate(R.layout.row_coupon_cont_reward, null);
        }
        else if(style == COUPON_STYLE.CONTINUITY_REWARD_HOME){
            rowView = li.inflate(R.layout.row_coupon_cont_rewards, null);
            ((ShadowLayout) rowView.findViewById(R.id.shadow_layout)).setShadowDepth(0.1f);
        }
        this.style = style;
        thumbnailLayout = (LinearLayout) rowView.findViewById(R.id.coupon_thumbnail_layout);
        thumbnail = (ImageView) rowView.findViewById(R.id.coupon_thumbnail);
        expireDate = (SDMTextView) rowView.findViewById(R.id.coupon_expire_date);
        tag = (SDMTextView) rowView.findViewById(R.id.coupon_tag);
        flashSaleTag = (SDMTextView) rowView.findViewById(R.id.coupon_flash_sale);
        preTitle= (SDMTextView) rowView.findViewById(R.id.coupon_pre_title);
        title = (SDMTextView) rowView.findViewById(R.id.coupon_title);
        postTitle= (SDMTextView) rowView.findViewById(R.id.coupon_post_title);
        desc = (SDMTextView) rowView.findViewById(R.id.coupon_desc);
        loadToCardBtn = (SDMTextView) rowView.findViewById(R.id.coupon_load_btn);
        rootView = (RelativeLayout) rowView.findViewById(R.id.coupon_root);
        contentsLayout = (LinearLayout) rowView.findViewById(R.id.coupon_layout);
        loadedMsgLayout = (LinearLayout) rowView.findViewById(R.id.coupon_loaded_msg_layout);
        topDivider = (View) rowView.findViewById(R.id.coupon_top_divider);
        bottomDivider = (View) rowView.findViewById(R.id.coupon_bottom_divider);

        // Clearing first lets setStyle be called again on a reused row, swapping the layout
        // instead of stacking a second one.
        removeAllViews();
        addView(rowView);

        imageLoader = JoomoManager.getInstance().getmImageLoader();
    }

    public View getLoadToCardBtn() {
        return loadToCardBtn;
    }

    public void hideLoadedMsg() {
        loadedMsgLayout.setVisibility(View.GONE);
    }

    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    /**
     * Only hides the button; passing true leaves its visibility as it was, so a button hidden
     * earlier stays hidden.
     */
    public void setButtonStatus(boolean isEnabled) {
        if (!isEnabled)
            loadToCardBtn.setVisibility(View.GONE);
    }

    /**
     * For a clipped coupon with clipType 0 (TYPE_NORMAL), as the continuity path passes, no label
     * branch matches, so the button text is left unchanged and only the loaded message is hidden.
     */
    public void setClipped(boolean isClipped, int clipType, boolean optin) {
        if (isClipped) {
            if (showClippedCouponInfo) {
                if (clipType == TYPE_CLIPPED)
                    setLoadBtnText(BTN_REMOVE_FROM_CARD, optin);
                else if (clipType == TYPE_USED)
                    setLoadBtnText(BTN_REDEEMED, optin);
                loadedMsgLayout.setVisibility(View.GONE);
            }
            else
                showLoadedMessage();
        }
        else {
            // An unclipped coupon always goes back to the details view with the load label,
            // undoing an earlier showLoadedMessage on a recycled row.
            showCouponInfo();
            setLoadBtnText(BTN_LOAD_TO_CARD, optin);
        }
    }

    /**
     * Requires setStyle to have run. It also writes back to the coupon, adding a leading # to
     * CouponColor, BadgeBackgroundColor and TagColor when missing.
     */
    public void setCouponInfo(Coupon coupon) {
        int percentSpent = 0;
        if(!TextUtils.isEmpty(coupon.ImageUrl)) {
            // Spaces are encoded by hand, so "my img.png" is requested as "my%20img.png".
            Picasso.with(mContext)
                    .load(coupon.ImageUrl.replaceAll(" ", "%20"))
                    .placeholder(R.drawable.img_coupon_loading)
                    .error(R.drawable.img_coupon_error)
                    .into(thumbnail);
        }
        else {
            thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_coupon_error));
        }

        boolean isFlashSale = coupon.ShowFlashSale;
        boolean isOnPreview = false;
        // A coupon is in preview when its display window opens before its start date and the
        // current time is still before the start; for example, displayed from the 1st, starting
        // the 5th, viewed on the 3rd.
        if (coupon.DisplayStartDate!=null && coupon.DisplayStartDate.before(coupon.StartDate)) {
            if (new Date().before(coupon.StartDate))
                isOnPreview = true;
        }

        if (coupon.StartDate!= null && coupon.EndDate != null) {
            // Flash sale and preview both pass true here, which switches to the short format that
            // shows a start-to-end range.
            expireDate.setText(getDateString(coupon.StartDate, coupon.EndDate, isFlashSale || isOnPreview, coupon.ContinuityOfferHighlighted));
            if(coupon.ContinuityOfferHighlighted) {
                // Continuity offers overwrite the text just set, using DisplayEndDate instead of
                // EndDate as the end.
                expireDate.setText(getDateString(coupon.StartDate, coupon.DisplayEndDate, isFlashSale || isOnPreview, coupon.ContinuityOfferHighlighted));

                // The percentage is truncated to an int, so "99.9" becomes 99 and does not reach
                // the completed branch below; a missing value counts as 0.
                percentSpent = coupon.ContinuityData != null && coupon.ContinuityData.PercentSpent != null ? Float.valueOf(coupon.ContinuityData.PercentSpent).intValue() : 0;
                // At exactly 100 the offer is complete: the top part gets a gradient border, the
                // desc shows a congratulation message and the date line is cleared. This relies on
                // topPartHolder and contProgressValue, which only the opt-in styles set.
                if (percentSpent == 100){
                    topPartHolder.setBackgroundResource(R.drawable.bg_gradient_border_rounded);
                    // ContinuityData is certainly non-null here, since percentSpent can only be
                    // 100 when it was present.
                    if(coupon.ContinuityData.RewardAvaiableDate != null) {
                        contRequiredAmountMessage.setVisibility(View.VISIBLE);
                        // The date is wrapped in a font tag so Html.fromHtml colours it inside the
                        // surrounding string.
                        contRequiredAmountMessage.setText(Html.fromHtml(mContext.getString(R.string.cont_offer_reward_message1, "<font color=#35b6e9>" + getDateString(coupon.ContinuityData.RewardAvaiableDate, true) + "</font>" )));
                    }
                    else if(contRequiredAmountMessage != null)
                        contRequiredAmountMessage.setVisibility(View.GONE);
                    contProgressValue.setTextColor(mContext.getResources().getColor(R.color.cont_offer_instore_percentage_color));
                    desc.setMaxLines(3);
                    // The bold date part is empty when RewardAvaiableDate is null, leaving the
                    // rest of the congratulation text.
                    desc.setText(Html.fromHtml("<b>" + mContext.getString(R.string.cont_offer_reward_congrats1).toUpperCase() + "</b> " + mContext.getString(R.string.cont_offer_reward_congrats2, "<b>" + (coupon.ContinuityData.RewardAvaiableDate != null ? getDateString(coupon.ContinuityData.RewardAvaiableDate,true) : "") + "</b>").toUpperCase()));
                    expireDate.setText("");
                }
                else if (percentSpent != 0 || coupon.Clipped){
                    // Reached when some spending is recorded or the offer is loaded; the message
                    // shows TotalRequired in bold and is skipped when that amount is missing.
                    if(contRequiredAmountMessage != null && coupon.ContinuityData != null && coupon.ContinuityData.TotalRequired != null) {
                        contRequiredAmountMessage.setVisibility(View.VISIBLE);
                        contRequiredAmountMessage.setText(Html.fromHtml(mContext.getString(R.string.cont_offer_optin_you_are_away, "<b>" + coupon.ContinuityData.TotalRequired + "</b>")));
                    }

                    // Only a positive percentage changes the colour, so a clipped offer at 0%
                    // keeps the layout's default colour.
                    if(percentSpent > 0)
                        contProgressValue.setTextColor(mContext.getResources().getColor(R.color.cont_offer_instore_percentage_color));
                }
                else if(contRequiredAmountMessage != null)
                    contRequiredAmountMessage.setVisibility(View.GONE);
            }
            else if (coupon.ShowRewardCoupon) {
                // Reward coupons keep the default date styling
            }
            else if (isFlashSale) {
                expireDate.setTextColor(mContext.getResources().getColor(R.color.white));
                flashSaleTag.setVisibility(View.VISIBLE);
            }
            else if (isOnPreview) {
                expireDate.setTextColor(mContext.getResources().getColor(R.color.white));
                flashSaleTag.setVisibility(View.VISIBLE);
                flashSaleTag.setText(R.string.coupon_preview);
            }
            else {
                expireDate.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                flashSaleTag.setVisibility(View.GONE);
            }
        }
        // Skipping at 100 keeps the congratulation text set above from being overwritten by the
        // requirement text.
        if(!TextUtils.isEmpty(coupon.RequirementDescription))
            if(percentSpent !=100)
                desc.setText(coupon.RequirementDescription);

        boolean hasPreTitle = false;
        boolean hasPostTitle = false;
        // The null checks are redundant with TextUtils.isEmpty, which already treats null as
        // empty.
        if (coupon.PreTitle !=null && !TextUtils.isEmpty(coupon.PreTitle))
            hasPreTitle = true;
        if (coupon.PostTitle !=null && !TextUtils.isEmpty(coupon.PostTitle))
            hasPostTitle = true;

        // With no pre- or post-title on a regular offer, postTitle is INVISIBLE rather than GONE
        // so it still holds its space; on small screens with the HOME style it collapses and desc
        // gets two lines to fit.
        if (!hasPreTitle && !hasPostTitle && !coupon.ContinuityOfferHighlighted) {
            preTitle.setVisibility(View.GONE);
            postTitle.setVisibility(View.INVISIBLE);
            if (style == COUPON_STYLE.HOME && getContext().getResources().getBoolean(R.bool.isSmall)){
                postTitle.setVisibility(View.GONE);
                desc.setMaxLines(2);
            }
        }
        else if (!hasPreTitle && hasPostTitle) {
            preTitle.setVisibility(View.GONE);
            postTitle.setVisibility(View.VISIBLE);
            postTitle.setText(coupon.PostTitle);
        }
        else if (hasPreTitle && !hasPostTitle) {
            preTitle.setText(coupon.PreTitle);
            preTitle.setVisibility(View.VISIBLE);
            postTitle.setVisibility(View.GONE);
        }
        else if (hasPreTitle && hasPostTitle) {
            preTitle.setText(coupon.PreTitle);
            preTitle.setVisibility(View.VISIBLE);
            postTitle.setText(coupon.PostTitle);
            postTitle.setVisibility(View.VISIBLE);
        }

        if (coupon.Title !=null && title!=null) {
            // A title containing an x keeps its case, while others are upper-cased; runs of spaces
            // collapse, so " Buy  2 " becomes "BUY 2" and "2x  Points" becomes "2x Points".
            if (coupon.Title.toLowerCase().contains("x"))
                title.setText(coupon.Title.trim().replaceAll(" +", " "));
            else
                title.setText(coupon.Title.toUpperCase().trim().replaceAll(" +", " "));
        }

        // Adding # lets Color.parseColor accept bare hex such as "FF0000"; the startsWith check
        // prevents a second # when the same coupon is bound again.
        if(!TextUtils.isEmpty(coupon.CouponColor) && !coupon.CouponColor.startsWith("#")) {
            coupon.CouponColor = "#" + coupon.CouponColor;
        }

        // Continuity and reward coupons keep the title colours from their layouts; others use
        // CouponColor, and a null or unparsable value falls back to blue through the catch.
        if (preTitle != null && title != null && postTitle != null && !coupon.ContinuityOfferHighlighted && !coupon.ShowRewardCoupon) {
            try {
                preTitle.setTextColor(Color.parseColor(coupon.CouponColor));
                title.setTextColor(Color.parseColor(coupon.CouponColor));
                postTitle.setTextColor(Color.parseColor(coupon.CouponColor));
            } catch (Exception e) {
                preTitle.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                postTitle.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            }
        }

        if(!TextUtils.isEmpty(coupon.BadgeBackgroundColor) && !coupon.BadgeBackgroundColor.startsWith("#")) {
            coupon.BadgeBackgroundColor = "#" + coupon.BadgeBackgroundColor;
        }

        if (tag!=null) {
            // The badge gets a colour only when both a tag and a badge colour are present;
            // otherwise its background is cleared so a recycled row shows no stale badge.
            if (!TextUtils.isEmpty(coupon.SelectedTag) && !TextUtils.isEmpty(coupon.BadgeBackgroundColor)) {
                tag.setBackgroundColor(Color.parseColor(coupon.BadgeBackgroundColor));
            }
            else {
                tag.setBackgroundResource(android.R.color.transparent);
            }
            if (!TextUtils.isEmpty(coupon.SelectedTag)) {
                tag.setText(coupon.SelectedTag);
            }
            else {
                tag.setText("");
            }

            if(!TextUtils.isEmpty(coupon.TagColor) && !coupon.TagColor.startsWith("#")) {
                coupon.TagColor = "#" + coupon.TagColor;
            }

            // A missing or malformed TagColor makes parseColor throw, which the catch turns into
            // the blue fallback.
            try {
                tag.setTextColor(Color.parseColor(coupon.TagColor));
            } catch (Exception e) {
                tag.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            }
        }

        // Reward coupons get the plain load label and opt-in offers get the offer label; the clip
        // type 0 matches neither clipped label in setClipped.
        if(coupon.ContinuityOfferHighlighted) {
            if(coupon.ShowRewardCoupon){
                setClipped(coupon.Clipped, 0, false);
            }
            else {
                setClipped(coupon.Clipped, 0, true);
            }

            // contProgressValue is used without its own check here; it is assigned together with
            // contProgressBar in the opt-in styles.
            if (coupon.ContinuityData != null && coupon.ContinuityData.PercentSpent != null && contProgressBar != null) {
                int progress = Float.valueOf(coupon.ContinuityData.PercentSpent).intValue();
                // keep a sliver of the bar visible when nothing has been spent yet
                if(progress == 0)
                    progress = progress + 3;
                contProgressBar.setProgress(progress);
                contProgressValue.setText(Float.valueOf(coupon.ContinuityData.PercentSpent).intValue() + "%");
            }
            else if (contProgressBar != null)
                contProgressBar.setProgress(3);

            // A loaded continuity offer hides its button entirely instead of showing a remove
            // label.
            if (coupon.Clipped)
                loadToCardBtn.setVisibility(View.GONE);
        }
        else if (coupon.Used) {
            // A used coupon is treated as clipped with the redeemed label, whatever its Clipped
            // flag.
            setClipped(coupon.Used, TYPE_USED, false);
        }
        else {
            setClipped(coupon.Clipped, TYPE_CLIPPED, false);
        }
    }

    /**
     * Builds the date line. Flash-sale and preview coupons get a short range, for example "Mar 05"
     * to "Mar 12" between the valid and valid-to strings; others get only the end date after the
     * expires or offer-ends text.
     */
    private String getDateString(Date start, Date date, boolean isFlashSale, boolean onContinuityOffer) {
        SimpleDateFormat sdf;
        String result;
        boolean isStartDateNeeded = isFlashSale;

        if (isStartDateNeeded) {
            // The locale check matches any French locale such as fr_CA, which puts the day first;
            // month names come from the default locale because no locale is passed to
            // SimpleDateFormat.
            if (Locale.getDefault().toString().startsWith("fr"))
                sdf = new SimpleDateFormat("dd MMM");
            else
                sdf = new SimpleDateFormat("MMM dd");

            // getDate returns the day of the month, so a start and end that fall on the same day
            // number give the single "valid on" form.
            if (start.getDate() != date.getDate())
                result = mContext.getString(R.string.coupon_valid) + " " + sdf.format(start) + " " + mContext.getString(R.string.coupon_valid_to) + " " + sdf.format(date);
            else
                result = mContext.getString(R.string.coupon_valid_on) + " " + sdf.format(start);
        } else {
            if (Locale.getDefault().toString().startsWith("fr"))
                sdf = new SimpleDateFormat("d MMMM");
            else
                sdf = new SimpleDateFormat("MMMM d");
            if (onContinuityOffer)
                result = mContext.getString(R.string.cont_offer_optin_home_offer_ends) + " " + sdf.format(date);
            else
                result = mContext.getString(R.string.expires) + " " + sdf.format(date);
        }
        return result;
    }

    /**
     * With simplified true only the formatted date is returned, for embedding in other strings;
     * otherwise the offer-ends-on prefix is added.
     */
    private String getDateString(Date date, boolean simplified){
        SimpleDateFormat sdf;
        if (Locale.getDefault().toString().startsWith("fr"))
            sdf = new SimpleDateFormat("d MMMM");
        else
            sdf = new SimpleDateFormat("MMMM d");
        String dateString;
        if(simplified)
            dateString = sdf.format(date);
        else
            dateString = mContext.getString(R.string.cont_offer_optin_offer_ends_on) + " " + sdf.format(date);
        return dateString;
    }

    /**
     * The saturation level follows ColorMatrix.setSaturation: 0 renders the image in grayscale and
     * 1 leaves its colours unchanged.
     */
    public void setGrayScale(ImageView view, int level) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(level);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        view.setColorFilter(filter);
    }

    public void setHomeStyle() {
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * Labels are looked up on each call, so the text follows the current language; an unknown code
     * in the else branch keeps the old text but still gets the gray styling.
     */
    public void setLoadBtnText(int btnFunction, boolean optin) {
        if (btnFunction == BTN_LOAD_TO_CARD) {
            if (optin)
                loadToCardBtn.setText(mContext.getString(R.string.cont_offer_button_load_offer));
            else
                loadToCardBtn.setText(mContext.getString(R.string.coupon_load_to_card));
            // Padding is set again in both branches so that it stays the same whichever background
            // drawable is applied, since a background drawable's own padding can replace the
            // view's padding.
            loadToCardBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_5times), getResources().getDimensionPixelSize(R.dimen.margin_2times), getResources().getDimensionPixelSize(R.dimen.margin_5times), getResources().getDimensionPixelSize(R.dimen.margin_2times));
            loadToCardBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_load_to_card, 0, 0, 0);
            loadToCardBtn.setBackgroundResource(R.drawable.btn_blue);
        }
        else {
            if (btnFunction == BTN_LOADING)
                loadToCardBtn.setText(mContext.getString(R.string.loading));
            else if (btnFunction == BTN_REMOVING)
                loadToCardBtn.setText(mContext.getString(R.string.removing));
            else if (btnFunction == BTN_REMOVE_FROM_CARD)
                loadToCardBtn.setText(mContext.getString(R.string.coupon_remove_from_card));
            else if (btnFunction == BTN_REDEEMED)
                loadToCardBtn.setText(mContext.getString(R.string.coupon_redeemed));
            loadToCardBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_5times), getResources().getDimensionPixelSize(R.dimen.margin_2times), getResources().getDimensionPixelSize(R.dimen.margin_5times), getResources().getDimensionPixelSize(R.dimen.margin_2times));
            loadToCardBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            loadToCardBtn.setBackgroundResource(R.drawable.btn_gray);
        }
    }

    public void setShowClippedCouponInfo(boolean showClippedCouponInfo) {
        this.showClippedCouponInfo = showClippedCouponInfo;
    }

    public void setStyle(COUPON_STYLE style) {
        initialize(style);
    }

    /**
     * Home-style rows get a bordered background and other rows plain white, reversing the gray
     * background from showLoadedMessage.
     */
    public void showCouponInfo() {
        if (style == COUPON_STYLE.HOME || style == COUPON_STYLE.CONTINUITY_OPTIN_HOME)
            setBackground(R.drawable.bg_white_with_border);
        else
            setBackground(R.color.white);
        contentsLayout.setVisibility(View.VISIBLE);
        loadedMsgLayout.setVisibility(View.GONE);
    }

    /**
     * The contents are made INVISIBLE rather than GONE so the row keeps its height while the
     * loaded message is shown.
     */
    public void showLoadedMessage() {
        setBackground(R.color.gray_light_bg);
        contentsLayout.setVisibility(View.INVISIBLE);
        loadedMsgLayout.setVisibility(View.VISIBLE);
    }
}
