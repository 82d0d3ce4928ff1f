/*
 * Builds a get-started panel of tappable rows, each opening a web page or the app download flow,
 * and switches which rows show for logged-in or logged-out users in the PHX and SDM variants.
 * Every constructor runs initViews before initListeners, because the click handlers are set on
 * views found in initViews. The four mode methods only change visibility and text and never undo
 * what another mode set. Calling one after another therefore leaves the union of their changes.
 * The exception is mDivider, which every mode hides.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.utils.AssetManager;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.HtmlParser;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

public class LetsGetStartedOptimumLayout extends LinearLayout {

    private Context mContext;
    private View mHeaderLayout;
    private TextView mGetStartedBelowText;
    private View mDivider0;
    private LinearLayout mDownloadBtnLayout;
    private LinearLayout mStoreFinderBtnLayout;
    private View mDivider2;
    private View mVisitWebsiteBtnLayout;
    private View mDivider3;
    private View mIntroduceCardBtnLayout;

    private TextView mDownloadTitle;
    private TextView mVisitStoreTitle;


    private View mSdmLoggedinSectionLayout;
    private TextView mLoggedInIntroText;
    private View mDiscoverBenefitsBtnLayout;

    private TextView mBetterTogetherBtnTextLoggedOut;
    private TextView mVisitWebsiteTitle;

    private TextView mIntroduceCardTitle;
    private TextView mIntroduceCardDes;
    private View mDivider;

    public LetsGetStartedOptimumLayout(Context context) {
        super(context);
        this.mContext = context;
        this.initViews();
        this.initListeners();
    }

    public LetsGetStartedOptimumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initViews();
        this.initListeners();
    }

    public LetsGetStartedOptimumLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.initViews();
        this.initListeners();
    }

    /**
     * Requires initViews first; each of these views must exist in the inflated layout.
     */
    private void initListeners() {
        mDownloadBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the clicked view's context, while the other rows use the context passed to
                // the constructor.
                SDMUtils.downloadPCPlusFromPlayStore(v.getContext());
            }
        });

        mStoreFinderBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDMUtils.openWebURL(mContext, mContext.getString(R.string.store_finder_url));
            }
        });

        // Opens the same URL as the discover benefits row below.
        mIntroduceCardBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDMUtils.openWebURL(mContext, mContext.getString(R.string.discover_benefit_url));
            }
        });

        mVisitWebsiteBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A boolean resource picks which of two website URLs to open.
                String visitWebsiteURL = mContext.getString(getResources().getBoolean(R.bool.isPharmaprix) ? R.string.visit_website_url_phx : R.string.visit_website_url_sdm);
                SDMUtils.openWebURL(mContext, visitWebsiteURL);
            }
        });

        mDiscoverBenefitsBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDMUtils.openWebURL(mContext, mContext.getString(R.string.discover_benefit_url));
            }
        });
    }

    private void initViews() {

        // Loaded once and passed to each HtmlParser call, so the bold parts of every title share
        // this typeface.
        Typeface sdmBoldTypeface = AssetManager.getTypeface(mContext, "roboto_bold.ttf");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with this as root attaches the layout here, so the returned view and this view
        // search the same tree.
        View view = inflater.inflate(R.layout.layout_lets_get_started, this);

        mHeaderLayout = view.findViewById(R.id.header_layout);

        mGetStartedBelowText = (TextView) view.findViewById(R.id.get_started_below_text);
        mDivider0 = view.findViewById(R.id.divider0);
        mDownloadBtnLayout = (LinearLayout) view.findViewById(R.id.download_button_layout);
        mStoreFinderBtnLayout = (LinearLayout) view.findViewById(R.id.store_finder_button_layout);
        mDivider2 = view.findViewById(R.id.divider_2);
        mVisitWebsiteBtnLayout = view.findViewById(R.id.visit_website_button_layout);
        mDivider3 = view.findViewById(R.id.divider_3);
        mIntroduceCardBtnLayout = view.findViewById(R.id.introduce_card_button_layout);

        mDownloadTitle = (TextView) view.findViewById(R.id.download_title_text);
        mDownloadTitle.setText(HtmlParser.parseStringTagsWithBoldSize(sdmBoldTypeface, mContext.getString(R.string.new_intro_download_title_lets_get_started)));

        mVisitStoreTitle = (TextView) view.findViewById(R.id.visit_store_title_text);
        mVisitStoreTitle.setText(HtmlParser.parseStringTagsWithBoldSize(sdmBoldTypeface, mContext.getString(R.string.new_intro_visit_store_title)));

        // connected
        mSdmLoggedinSectionLayout = view.findViewById(R.id.sdm_loggedin_section_layout);
        mLoggedInIntroText = (TextView) view.findViewById(R.id.logged_in_intro_text);

        mDiscoverBenefitsBtnLayout = view.findViewById(R.id.discover_benefits_btn_layout);
        // Starts hidden. None of the mode methods here show it, so its click handler fires only if
        // other code makes it visible.
        mDiscoverBenefitsBtnLayout.setVisibility(GONE);

        // not connected
        mBetterTogetherBtnTextLoggedOut = (TextView) findViewById(R.id.better_together_btn_text_logged_out);
        mBetterTogetherBtnTextLoggedOut.setText(HtmlParser.parseStringTagsWithBoldSize(sdmBoldTypeface, mContext.getString(R.string.new_intro_better_together_btn_title_logged_out)));

        mVisitWebsiteTitle = (TextView) view.findViewById(R.id.visit_website_title_text);
        mVisitWebsiteTitle.setText(HtmlParser.parseStringTagsWithBoldSize(sdmBoldTypeface, mContext.getString(R.string.new_intro_visit_website_title)));


        mIntroduceCardTitle = (TextView) view.findViewById(R.id.introduce_card_title_text);
        // When the date config is present, its value replaces the built-in default date used in
        // the intro card title.
        Config PCOptimumDateConfig = DatabaseUtils.getConfig(mContext, ConfigKey.PC_OPTIMUM_DATE.toString());

        String date = "May 2, 2018";

        if (PCOptimumDateConfig != null) {
            date = PCOptimumDateConfig.Value;
        }
        // The string resource is formatted with the date as its argument and then rendered as
        // HTML.
        mIntroduceCardTitle.setText(Html.fromHtml(mContext.getString(R.string.new_intro_introduce_card_title, date)));

        mIntroduceCardDes = (TextView) view.findViewById(R.id.introduce_card_btn_text);
        mIntroduceCardDes.setText(Html.fromHtml(mContext.getString(R.string.new_intro_introduce_card_btn_title)));

        mDivider = view.findViewById(R.id.divider);
    }

    /**
     * Same visibility changes as setSDMLoggedInMode, but it leaves the logged-in intro text as the
     * layout set it.
     */
    public void setPHXLoggedInMode() {
        mGetStartedBelowText.setText(Html.fromHtml(mContext.getString(R.string.logged_out_title_second)));
        mGetStartedBelowText.setVisibility(VISIBLE);
        mDivider0.setVisibility(VISIBLE);

        mDivider3.setVisibility(VISIBLE);
        mIntroduceCardBtnLayout.setVisibility(VISIBLE);
        mDivider2.setVisibility(VISIBLE);
        mVisitWebsiteBtnLayout.setVisibility(VISIBLE);
        mDivider.setVisibility(GONE);
    }

    /**
     * Unlike setSDMLoggedOutMode, it also shows the intro card row and its divider. The
     * get-started text is left as it was.
     */
    public void setPHXLoggedOutMode() {
        mDivider2.setVisibility(VISIBLE);
        mVisitWebsiteBtnLayout.setVisibility(VISIBLE);

        mDivider3.setVisibility(VISIBLE);
        mIntroduceCardBtnLayout.setVisibility(VISIBLE);
        mDivider.setVisibility(GONE);
    }

    public void setSDMLoggedInMode() {
        mGetStartedBelowText.setText(Html.fromHtml(mContext.getString(R.string.logged_out_title_second)));
        mGetStartedBelowText.setVisibility(VISIBLE);
        mDivider0.setVisibility(VISIBLE);

        // Only this mode fills the logged-in intro text.
        mLoggedInIntroText.setText(Html.fromHtml(mContext.getString(R.string.new_intro_first_desc)));

        mDivider3.setVisibility(VISIBLE);
        mIntroduceCardBtnLayout.setVisibility(VISIBLE);
        mDivider2.setVisibility(VISIBLE);
        mVisitWebsiteBtnLayout.setVisibility(VISIBLE);
        mDivider.setVisibility(GONE);
    }

    /**
     * Touches only the website row, its divider and mDivider. Rows shown by an earlier mode call,
     * including the intro card, stay visible.
     */
    public void setSDMLoggedOutMode() {
        mDivider2.setVisibility(VISIBLE);
        mVisitWebsiteBtnLayout.setVisibility(VISIBLE);
        mDivider.setVisibility(GONE);
    }
}
