/*
 * Builds one row of a shopping list, choosing one of three layouts from the item given to the
 * constructor, then lets callers fill it as a coupon, a coupon history entry, an offer or a plain
 * named item. The constructor stores the item, or a new item typed "normal" when given null, and
 * calls initialize. initialize inflates the layout and caches its child views in fields. The
 * setAs, show and hide methods then only change text, visibility, images and foreground overlays
 * on those cached views. Date text comes from two helpers that put the day first or the month
 * first depending on whether the default locale string starts with "fr".
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.ShoppingList;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

import com.android.volley.toolbox.ImageLoader;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShoppingListRow extends LinearLayout {

    private Context mContext;
    public ViewGroup rootView;
    public SDMTextView section;
    public View sectionBorder;
    public FrameLayout contentLayout;
    public SDMTextView flag;
    public CheckBox checkbox;
    public FrameLayout priceLayout;
    public ImageView thumbnail;
    public SDMTextView title;
    public SDMTextView desc;
    public SDMTextView validDate;
    public FrameLayout nameOnlyLayout;
    public SDMTextView name;
    public EditText editText;
    public LinearLayout bgLayout;
    private ProgressBar progressBar;
    private TextView progressValue;
    private TextView requiredAmount;
    private LinearLayout progressBarHolder;
    private VerticalTextView verticalText;
    private LinearLayout verticalTextHolder;

    /**
     * Never null after construction; its coupon flag and type pick the layout in initialize, and
     * setChecked reads the same coupon flag again.
     */
    private ShoppingList mItem;
    private ImageLoader imageLoader;

    public ShoppingListRow(Context context, ShoppingList item) {
        super(context);
        mContext = context;

        // A null item is replaced by a fresh one typed "normal", so the type check in initialize
        // has a value to compare and picks the normal layout.
        if (item != null) {
            mItem = item;
        } else {
            mItem = new ShoppingList();
            mItem.type = "normal";
        }

        imageLoader = JoomoManager.getInstance().getmImageLoader();
        initialize();
    }

    /**
     * Formats the date as full month name and day, day first for "fr" locales. isReward takes
     * priority and gives the bare date. Otherwise isExpDate picks the prefix: false gives the
     * offer-ends text and true gives the reward-expires-on text. Example: English locale, March 5,
     * isReward false and isExpDate true gives the expires-on text, a space, then "March 5".
     */
    private String getDateString(Date date, boolean isReward, boolean isExpDate) {

        SimpleDateFormat sdf;
        if (Locale.getDefault().toString().startsWith("fr")) {
            sdf = new SimpleDateFormat("d MMMM");
        } else {
            sdf = new SimpleDateFormat("MMMM d");
        }

        String dateString;

        if (isReward)
            dateString = sdf.format(date);
        else if (!isExpDate)
            dateString = mContext.getString(R.string.cont_offer_optin_home_offer_ends) + " " + sdf.format(date);
        else
            dateString = mContext.getString(R.string.cont_offer_reward_expires_on) + " " + sdf.format(date);

        return dateString;
    }

    /**
     * Gives the valid label plus "Unknown" when either date is missing. Gives the last-days label
     * when the end date's day of year is today's. Otherwise gives the valid label with one date,
     * or with a start-to-end range.
     */
    private String getValidDateString(Date startDate, Date endDate) {
        String result;

        if (startDate == null || endDate == null) {
            result = mContext.getString(R.string.slist_valid) + " Unknown";
        } else {
            Calendar sCal = Calendar.getInstance();
            sCal.setTime(startDate);

            Calendar eCal = Calendar.getInstance();
            eCal.setTime(endDate);

            Calendar currentCal = Calendar.getInstance();

            // The end date falls on today in both day of year and year, so the result is the
            // last-days label with no date text.
            if ((eCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) && (eCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR))) {
                SimpleDateFormat sdf;
                if (Locale.getDefault().toString().startsWith("fr")) {
                    sdf = new SimpleDateFormat("EEE dd MMM");
                } else {
                    sdf = new SimpleDateFormat("EEE MMM dd");
                }

                result = mContext.getString(R.string.slist_last_days);
            } else {
                // Reached when the year differs; the day of year alone is compared with today's,
                // and a match gives the same last-days label.
                if (eCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) {
                    SimpleDateFormat sdf;
                    if (Locale.getDefault().toString().startsWith("fr")) {
                        sdf = new SimpleDateFormat("EEE dd MMM");
                    } else {
                        sdf = new SimpleDateFormat("EEE MMM dd");
                    }

                    result = mContext.getString(R.string.slist_last_days);
                } else {
                    SimpleDateFormat sdf;
                    if (Locale.getDefault().toString().startsWith("fr")) {
                        sdf = new SimpleDateFormat("dd MMM");
                    } else {
                        sdf = new SimpleDateFormat("MMM dd");
                    }

                    // The start is an abbreviated month and a two-digit day, ordered by locale,
                    // for example "Mar 03" in English.
                    String startDateString = sdf.format(startDate.getTime());
                    String endDateString;

                    // Only the month fields are compared. When they match, the end date drops its
                    // month, so English gives "Mar 03 - 10" instead of "Mar 03 - Mar 10".
                    if (sCal.get(Calendar.MONTH) == eCal.get(Calendar.MONTH)) {
                        sdf = new SimpleDateFormat("dd");
                    }

                    endDateString = sdf.format(endDate.getTime());

                    // The same day of year for start and end collapses the range to the single
                    // start date, for example the valid label followed by "Mar 03".
                    if ((eCal.get(Calendar.DAY_OF_YEAR) == sCal.get(Calendar.DAY_OF_YEAR))) {
                        result = mContext.getString(R.string.slist_valid) + " " + startDateString;
                    } else {
                        result = mContext.getString(R.string.slist_valid) + " " + startDateString + " - " + endDateString;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Layout priority is a highlighted continuity coupon first, then type "normal", then the
     * generic row layout. The view is inflated without a parent, so the LayoutParams set below
     * decide how it fills this LinearLayout.
     */
    private void initialize() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mItem.coupon != null && mItem.coupon.ContinuityOfferHighlighted) {
            rootView = (ViewGroup) mInflater.inflate(R.layout.row_shopping_list_optin, null);
        } else if (mItem.type.equals("normal")) {
            rootView = (ViewGroup) mInflater.inflate(R.layout.row_shopping_list_normal, null);
        } else {
            rootView = (ViewGroup) mInflater.inflate(R.layout.row_shopping_list, null);
        }

        // Every lookup runs against whichever layout was inflated, and findViewById returns null
        // for an id that layout lacks. setAsCoupon and setAsOffer null-check verticalTextHolder
        // before using it.
        section = (SDMTextView) rootView.findViewById(R.id.slist_section);
        sectionBorder = rootView.findViewById(R.id.slist_section_border);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.slist_content_layout);
        flag = (SDMTextView) rootView.findViewById(R.id.slist_flag);
        checkbox = (CheckBox) rootView.findViewById(R.id.slist_checkbox);
        priceLayout = (FrameLayout) rootView.findViewById(R.id.slist_price_layout);
        thumbnail = (ImageView) rootView.findViewById(R.id.slist_thumbnail);
        title = (SDMTextView) rootView.findViewById(R.id.slist_price);
        desc = (SDMTextView) rootView.findViewById(R.id.slist_desc);
        validDate = (SDMTextView) rootView.findViewById(R.id.slist_valid_date);
        nameOnlyLayout = (FrameLayout) rootView.findViewById(R.id.slist_name_only_layout);
        name = (SDMTextView) rootView.findViewById(R.id.slist_name);
        editText = (EditText) rootView.findViewById(R.id.slist_edittext);

        // Reward program views
        bgLayout = (LinearLayout) rootView.findViewById(R.id.bg_color_layout);
        // These reward views are read only inside setAsCoupon.
        progressValue = (TextView) rootView.findViewById(R.id.continuity_optin_progress_value);
        progressBar = (ProgressBar) rootView.findViewById(R.id.continuity_optin_progress);
        requiredAmount = (TextView) rootView.findViewById(R.id.cont_coupon_required_amount_text);
        progressBarHolder = (LinearLayout) rootView.findViewById(R.id.progressbar_holder);
        verticalText = (VerticalTextView) rootView.findViewById(R.id.vertical_text);
        verticalTextHolder = (LinearLayout) rootView.findViewById(R.id.vertical_text_holder);

        // The inflated row fills the width of this view and wraps its content in height.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        rootView.setLayoutParams(rootLayoutParams);
        addView(rootView);
    }

    /**
     * Takes the saving value, unit and offer type from the promotion while the current time lies
     * strictly between its start and end. Otherwise it takes them from the offer's own fields, if
     * SavingValue is not null. It then builds a title by offer type; any other type, including 0
     * when neither source applied, returns SavingText.
     */
    public String getShoppingListTitle(Offer meta) {
        String title = "";
        int offerType = 0;
        String savingValue = "";
        String savingDecimalValue = "";
        String savingUnit = "";
        boolean useOfferStartDateEndDate = false;

        // check if it is in promo
        if (meta.Promotion != null && meta.Promotion.StartDate.before(new Date()) && meta.Promotion.EndDate.after(new Date())) {
            // it is in promotion
            DecimalFormat decimalFormat = new DecimalFormat();
            // A default DecimalFormat follows the default locale and drops a zero fraction, so
            // "5.0" gives "5" and "2.50" gives "2.5" in English. Double.valueOf throws
            // NumberFormatException on text that is not a number.
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            savingValue = decimalFormat.format(Double.valueOf(meta.Promotion.SavingValue));

            decimalFormat = new DecimalFormat();
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            // This is built exactly like savingValue, so both variables hold the same text.
            savingDecimalValue = decimalFormat.format(Double.valueOf(meta.Promotion.SavingValue));

            savingUnit = meta.Promotion.SavingUnit;

            offerType = meta.Promotion.OfferType;
            // Setting this flag also skips the offer fallback below, so the promotion's values win
            // while it is active.
            useOfferStartDateEndDate = true;
        }

        //change default value when use the default saving value in offer instead of from promo
        if (meta.SavingValue != null && !useOfferStartDateEndDate) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            savingValue = decimalFormat.format(Double.valueOf(meta.SavingValue));

            decimalFormat = new DecimalFormat();
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            savingDecimalValue = decimalFormat.format(Double.valueOf(meta.SavingValue));

            savingUnit = meta.SavingUnit;

            offerType = meta.OfferType; // default offer type, if it is not in promotion
        }

        // Example: type 3 with unit "2" and value "10" in English gives "2/", then the dollar
        // string, then "10". French puts the amount before the dollar string.
        switch (offerType) {
            case 1: // 10 percentage off
                title = savingValue + getResources().getString(R.string.percent_off); //this is a percentage off deal
                break;
            case 2: // 5$ each
                // This French test reads only the language code, while the date helpers test the
                // prefix of the whole locale string.
                if (Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
                    title = savingDecimalValue + " " + getResources().getString(R.string.dollar) + " " + getResources().getString(R.string.each).toLowerCase(); //this is a price based deal
                } else {
                    title = getResources().getString(R.string.dollar) + savingDecimalValue + " " + getResources().getString(R.string.each).toLowerCase(); //this is a price based deal
                }
                break;
            case 3: // 2/10$
                if (Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
                    title = savingUnit + "/" + savingDecimalValue + " " + getResources().getString(R.string.dollar); //this is a multi price based deal
                } else {
                    title = savingUnit + "/" + getResources().getString(R.string.dollar) + savingDecimalValue; //this is a multi price based deal
                }
                break;
            case 4: // 50 cents
                title = savingValue + getResources().getString(R.string.cent) + " " + getResources().getString(R.string.each).toLowerCase(); //this is a cent off deal
                break;
            case 5: //Buy 1 get x bonus points
                // Type 5 reuses savingUnit as an integer argument to the buy string.
                // Integer.parseInt throws NumberFormatException if the unit is not whole-number
                // text.
                savingUnit = Utils.capitalizeFirstChar(getResources().getString(R.string.buy_2_get, Integer.parseInt(savingUnit)).toLowerCase());

                title = savingUnit + " " + savingValue + " " + getResources().getString(R.string.slist_bonus_points);
                break;
            case 6: //Your free gift with purchase
                title = getResources().getString(R.string.your_free_gift);
                break;
            case 7: // x the points
                if (Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
                    title = savingValue + " " + getResources().getString(R.string.slist_x_the_points); //this is a points based deal
                } else {
                    title = savingValue + getResources().getString(R.string.slist_x_the_points); //this is a points based deal
                }
                break;
            case 8: // x bonus points
                title = savingValue + " " + getResources().getString(R.string.slist_bonus_points); //this is a points based deal
                break;
            case 9: // Value Pricing - Starting at x $ each.
                if (Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
                    title = Utils.capitalizeFirstChar(getResources().getString(R.string.offer_starting_at).toLowerCase()) + savingDecimalValue + " " + getResources().getString(R.string.dollar) + " " + getResources().getString(R.string.each).toLowerCase(); //this context must be capitalized
                } else {
                    title = Utils.capitalizeFirstChar(getResources().getString(R.string.offer_starting_at).toLowerCase()) + getResources().getString(R.string.dollar) + savingDecimalValue + " " + getResources().getString(R.string.each).toLowerCase(); //this context must be capitalized
                }
                break;
            default:
                // Offer type 0 lands here when neither the promotion nor the offer's SavingValue
                // applied.
                title = meta.SavingText; //get the default text or the offer
                break;
        }

        return title;
    }

    /**
     * INVISIBLE keeps the edit field's space in the layout while the name shows again; this undoes
     * showEditText.
     */
    public void hideEditText() {
        editText.setVisibility(View.INVISIBLE);
        editText.setClickable(false);
        name.setVisibility(View.VISIBLE);
    }

    public void hideSection() {
        section.setVisibility(View.GONE);
        sectionBorder.setVisibility(View.GONE);
    }

    public boolean isChecked() {
        return checkbox.isChecked();
    }

    /**
     * Starts from a red coupon flag, then applies one of three styles. A reward coupon gets a
     * taller thumbnail, a gradient background and no flag. A highlighted continuity coupon gets
     * progress and required-amount text. Any other coupon hides the vertical text holder. Title,
     * description, date and image follow, and the price layout is shown even when meta is null.
     */
    public void setAsCoupon(Coupon meta) {
        flag.setText(mContext.getString(R.string.slist_coupon_vertical));
        flag.setBackgroundResource(R.color.sdm_red);
        flag.setVisibility(View.VISIBLE);

        // This stays 0 outside the continuity branch. A value of 100 later stops the description
        // from being overwritten.
        int percentSpentValue = 0;
        if (meta != null) {
            if (meta.ShowRewardCoupon) {
                ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
                // 140 dp is converted to pixels, so the thumbnail keeps the same physical height
                // on every screen density.
                params.height = (int) SDMUtils.convertDipToPixel(mContext, 140);
                thumbnail.setLayoutParams(params);

                flag.setVisibility(View.GONE);
                bgLayout.setBackgroundResource(R.drawable.bg_cont_reward_gradient_without_border);
                title.setTextColor(mContext.getResources().getColor(R.color.cont_offer_reward_title_text_color));
                desc.setAllCaps(true);
                if (SDMUtils.isFrench())
                    verticalText.setTextSize(9);
            } else if (meta.ContinuityOfferHighlighted) {
                if (SDMUtils.isFrench())
                    verticalText.setTextSize(9);
                flag.setText("");
                flag.setBackgroundResource(R.color.cont_offer_coupon_reward_title_bar);

                if (meta.ContinuityData != null) {
                    // PercentSpent is parsed as a float and truncated, so "99.9" gives 99 and
                    // takes the in-progress branch, not the reached one.
                    percentSpentValue = (int) Float.valueOf(meta.ContinuityData.PercentSpent).intValue();

                    if (percentSpentValue == 100) {
                        // shopper reach the rewards
                        requiredAmount.setVisibility(View.VISIBLE);
                        // Spaces keep the text non-empty when there is no reward date; the next
                        // block replaces them when a date exists.
                        requiredAmount.setText("   ");

                        if (meta.ContinuityData.RewardAvaiableDate != null) {
                            String dateString = getDateString(meta.ContinuityData.RewardAvaiableDate, true, false);
                            // The reward date is wrapped in a font color tag and rendered by
                            // Html.fromHtml inside the localized message.
                            requiredAmount.setText(Html.fromHtml(mContext.getString(R.string.cont_offer_reward_message1, "<font color=#35b6e9>" + dateString + "</font>")));
                            validDate.setVisibility(View.GONE);
                        }

                        progressBarHolder.setBackgroundResource(R.drawable.bg_gradient_border_rounded);
                        progressValue.setTextColor(mContext.getResources().getColor(R.color.cont_offer_instore_percentage_color));

                        // Once the reward is reached, the title is hidden and the description
                        // holds up to three lines of bold, upper-cased congratulations. dateString
                        // is empty when no reward date is set.
                        title.setVisibility(View.GONE);
                        desc.setMaxLines(3);
                        String dateString = meta.ContinuityData.RewardAvaiableDate != null ? getDateString(meta.ContinuityData.RewardAvaiableDate, true, false) : "";
                        String description = "<b>" + mContext.getString(R.string.cont_offer_reward_congrats1).toUpperCase() + "</b> " + mContext.getString(R.string.cont_offer_reward_congrats2, "<b>" + dateString + "</b>").toUpperCase();
                        desc.setText(Html.fromHtml(description));
                    } else if (percentSpentValue > 0) {
                        // shopper more than 1%
                        requiredAmount.setVisibility(View.VISIBLE);
                        String required = "<b>" + meta.ContinuityData.TotalRequired + "</b>";
                        requiredAmount.setText(Html.fromHtml(mContext.getString(R.string.cont_offer_optin_you_are_away, required)));
                        progressValue.setTextColor(mContext.getResources().getColor(R.color.cont_offer_instore_percentage_color));
                    } else {
                        // shopper 0%
                        if (percentSpentValue == 0) {
                            // have at least 3% progress value
                            percentSpentValue += 3;

                            // Example: PercentSpent "0" raises the bar value to 3, while the label
                            // below still reads "0%".
                            requiredAmount.setVisibility(View.VISIBLE);
                            String required = "<b>" + meta.ContinuityData.TotalRequired + "</b>";
                            requiredAmount.setText(Html.fromHtml(mContext.getString(R.string.cont_offer_optin_you_are_away, required)));
                        }
                    }

                    // The label shows the truncated real percentage, while the bar receives
                    // percentSpentValue, which may have been raised to 3.
                    progressValue.setText(Float.valueOf(meta.ContinuityData.PercentSpent).intValue() + "%");
                    progressBar.setProgress(percentSpentValue);
                } else {
                    // uninitialized rewardData
                    percentSpentValue = 3;
                    // Missing continuity data looks like zero progress: "0%" on the label and 3 on
                    // the bar.
                    progressValue.setText("0%");
                    progressBar.setProgress(percentSpentValue);
                }

                // Every highlighted coupon hides its title, and setChecked skips showing it again
                // for opt-in rows.
                title.setVisibility(View.GONE);
            } else {
                if (verticalTextHolder != null) {
                    verticalTextHolder.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(meta.Title)) {
                title.setText(meta.Title.toUpperCase());
            }

            // This is skipped once the reward is reached, so the congratulations text stays.
            // RequirementDescription is preferred over Description.
            if (percentSpentValue != 100) {
                if (!TextUtils.isEmpty(meta.RequirementDescription)) {
                    desc.setText(meta.RequirementDescription);
                } else if (!TextUtils.isEmpty(meta.Description)) {
                    desc.setText(meta.Description);
                }
            }

            // This check runs in the reverse order of the style branch above. A coupon with both
            // flags gets the reward style but the offer-ends date; otherwise reward coupons get
            // the expires-on date and the rest get a valid range.
            if (meta.ContinuityOfferHighlighted) {
                String dateString = getDateString(meta.DisplayEndDate, false, false);
                validDate.setText(dateString);
            } else if (meta.ShowRewardCoupon) {
                String dateString = getDateString(meta.DisplayEndDate, false, true);
                validDate.setText(dateString);
            } else {
                validDate.setText(getValidDateString(meta.StartDate, meta.EndDate));
            }

            // Picasso loads the image asynchronously, showing the loading image meanwhile and the
            // error image on failure. An empty URL sets the error image at once.
            if (!TextUtils.isEmpty(meta.ImageUrl)) {
                Picasso.with(mContext).load(meta.ImageUrl)
                        .placeholder(R.drawable.img_coupon_loading)
                        .error(R.drawable.img_coupon_error)
                        .into(thumbnail);
            } else {
                thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_coupon_error));
            }
        }
        showPriceLayout(true);
    }

    /**
     * Fills the row like a live coupon, then hides the checkbox and washes the row out with its
     * checkbox checked and unclickable.
     */
    public void setAsCouponHistory(Coupon meta) {
        setAsCoupon(meta);
        checkbox.setVisibility(View.GONE);
        setWashedOut(true);
    }

    /**
     * A null value leaves the current name text unchanged, which showEditText relies on before
     * clearing it itself.
     */
    public void setAsNormal(String value) {
        flag.setVisibility(View.GONE);

        if (value != null) {
            name.setText(value);
        }
        showPriceLayout(false);
    }

    /**
     * Mass offers get a purple event flag and use Title for both the title and the description.
     * Other offers get a blue flag and a title from getShoppingListTitle. The date range comes
     * from the promotion only while it is active. The thumbnail tries ThumbnailUrl, then ImageUrl,
     * then the error image.
     */
    public void setAsOffer(Offer meta) {
        if (meta != null) {
            if (meta.IsMassOffer) {
                flag.setText(mContext.getString(R.string.slist_event_vertical));
                flag.setBackgroundResource(R.color.coupon_purple);
                flag.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(meta.Title))
                    title.setText(meta.Title.toUpperCase());
                desc.setText(meta.Title);
                desc.setVisibility(View.VISIBLE);
            } else {
                flag.setText(mContext.getString(R.string.slist_eflyer_vertical));
                flag.setBackgroundResource(R.color.blue);
                flag.setVisibility(View.VISIBLE);
                title.setText(getShoppingListTitle(meta).toUpperCase());

                if (meta.CatId.equals("Selected")) {
                    desc.setText(meta.Title);
                } else {
                    desc.setText(meta.Title);
                }
            }

            // This is the same active-promotion test as in getShoppingListTitle, so the date range
            // matches the saving shown in the title.
            if (meta.Promotion != null
                    && meta.Promotion.StartDate.before(new Date())
                    && meta.Promotion.EndDate.after(new Date())) {
                validDate.setText(getValidDateString(meta.Promotion.StartDate, meta.Promotion.EndDate)); // set date from Promotion
            } else {
                validDate.setText(getValidDateString(meta.StartDate, meta.EndDate));
            }

            if (TextUtils.isEmpty(meta.ThumbnailUrl)) {
                if (!TextUtils.isEmpty(meta.ImageUrl)) {
                    Picasso.with(mContext).load(meta.ImageUrl)
                            .placeholder(R.drawable.img_coupon_loading)
                            .error(R.drawable.img_coupon_error)
                            .into(thumbnail);
                } else {
                    thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_coupon_error));
                }
            } else {
                Picasso.with(mContext).load(meta.ThumbnailUrl)
                        .placeholder(R.drawable.img_coupon_loading)
                        .error(R.drawable.img_coupon_error)
                        .into(thumbnail);
            }
        }
        showPriceLayout(true);

        if (verticalTextHolder != null) {
            verticalTextHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Rows that are not opt-in show their title again, for example after setWashedOut hid it.
     * Checked rows get a translucent white overlay on both the price and name layouts, and
     * unchecking removes both.
     */
    public void setChecked(boolean checked) {
        boolean isOptin = (mItem.coupon != null && mItem.coupon.ContinuityOfferHighlighted) ? true : false;
        if (!isOptin)
            title.setVisibility(View.VISIBLE);
        checkbox.setChecked(checked);
        if (checked) {
            priceLayout.setForeground(new ColorDrawable(mContext.getResources().getColor(R.color.white_transparent)));
            nameOnlyLayout.setForeground(new ColorDrawable(mContext.getResources().getColor(R.color.white_transparent)));
        } else {
            priceLayout.setForeground(null);
            nameOnlyLayout.setForeground(null);
        }
    }

    /**
     * The row takes focus only if no descendant, such as the edit field, wants it.
     */
    public void setEditTextFocusable() {
        rootView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    public void setName(String value) {
        name.setText(value);
    }

    /**
     * The argument sets the checkbox state. The overlay here is on contentLayout, and no method in
     * this class removes it or makes the checkbox clickable again.
     */
    public void setWashedOut(boolean isChecked) {
        title.setVisibility(View.GONE);
        desc.setVisibility(View.VISIBLE);
        checkbox.setChecked(isChecked);
        checkbox.setClickable(false);
        contentLayout.setForeground(new ColorDrawable(mContext.getResources().getColor(R.color.white_transparent)));
    }

    /**
     * setAsNormal(null) switches to the name-only layout without touching the name. The name is
     * then cleared and hidden with its space kept, so the edit field can take its place.
     */
    public void showEditText() {
        setAsNormal(null);
        editText.setVisibility(View.VISIBLE);
        editText.setClickable(true);
        name.setVisibility(View.INVISIBLE);
        name.setText(null);
    }

    /**
     * Exactly one of the price layout and the name-only layout is visible after each call.
     */
    public void showPriceLayout(boolean value) {
        if (value) {
            priceLayout.setVisibility(View.VISIBLE);
            nameOnlyLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.GONE);
            nameOnlyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the header text and its border together, the reverse of hideSection.
     */
    public void showSection(String value) {
        section.setText(value);
        section.setVisibility(View.VISIBLE);
        sectionBorder.setVisibility(View.VISIBLE);
    }

}
