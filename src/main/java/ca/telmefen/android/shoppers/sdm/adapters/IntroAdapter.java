/*
 * Supplies the onboarding ViewPager with one page per IntroPageEnum constant, inflating that
 * constant's layout and filling it according to which page it is. The first page shows an HTML
 * description. The second page shows a title, a description and an image. The third page shows a
 * hint and two tappable areas, one starting an app download and one opening the store finder URL.
 * A boolean resource switches brand-specific strings, images and text sizes, and a bold typeface
 * loaded once in the constructor styles every HtmlParser-built text.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.utils.AssetManager;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.HtmlParser;
import ca.telmefen.android.shoppers.sdm.utils.IntroPageEnum;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.GifOptimumView;

/**
 * View fields are overwritten each time their page is instantiated, so they always refer to the
 * most recently built instance of that page.
 */
public class IntroAdapter extends PagerAdapter {

    private Context mContext;

    /**
     * Loaded once and passed to every HtmlParser call, so all parsed titles and hints share the
     * same bold font.
     */
    private Typeface   typeface;

    /**
     * Assigned only when the first page is instantiated; removeAnimationListener dereferences it.
     */
    private GifOptimumView  mGifOptimumView;

    private LinearLayout    mDownloadBtnLayout;
    private LinearLayout    mStoreFinderBtnLayout;

    private TextView        mFirstIntroContent;

    private TextView        mSecondIntroTitle;
    private TextView        mSecondIntroContent;
    private ImageView       mSecondImageView;

    private TextView        mThirdIntroGetStartedHint;

    private TextView        mDownloadTitle;
    private TextView        mDownloadnow;

    private TextView        mVisitStoreTitle;

    public IntroAdapter(Context context) {

        mContext = context;

        typeface = AssetManager.getTypeface(mContext, "roboto_bold.ttf");
    }

    @Override
    public int getCount() {

        // One page per enum constant; instantiateItem indexes values() by position, so declaration
        // order of the enum is the page order.
        return IntroPageEnum.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        IntroPageEnum introPage = IntroPageEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because the view is added to the container explicitly, after it
        // has been filled in.
        ViewGroup layout = (ViewGroup) inflater.inflate(introPage.mLayoutResId, collection, false);

        if (introPage == IntroPageEnum.INTRO_FIRST_PAGE) {

            mGifOptimumView = (GifOptimumView) layout.findViewById(R.id.gif_optimum_view);
            mFirstIntroContent = (TextView) layout.findViewById(R.id.first_intro_desc_content);
            int resId;
            // The brand boolean resource picks which description string the first page shows.
            if (mContext.getResources().getBoolean(R.bool.isPharmaprix)) {
                resId = R.string.new_phx_intro_first_desc;
            } else {
                resId = R.string.new_intro_first_desc;
            }
            // The resource text is wrapped in an HTML skeleton before Html.fromHtml, so markup
            // inside the string becomes styled spans.
            String content = "<html><head></head><body>" + mContext.getString(resId) + "</body></html>";
            mFirstIntroContent.setText(Html.fromHtml(content));
        } else if (introPage == IntroPageEnum.INTRO_SECOND_PAGE) {
            mSecondIntroTitle = (TextView) layout.findViewById(R.id.new_second_intro_title);
            mSecondIntroTitle.setText(HtmlParser.parseStringTagsWithBoldSize(typeface, mContext.getString(R.string.new_intro_third_title)));
            mSecondIntroContent = (TextView) layout.findViewById(R.id.new_second_intro_desc);
            mSecondImageView = (ImageView) layout.findViewById(R.id.new_second_intro_image);
            if (mContext.getResources().getBoolean(R.bool.isPharmaprix)) {
                // The date inserted into the description comes from the config table under
                // PC_OPTIMUM_DATE, and a fixed literal is used when no such row exists.
                Config expDate = DatabaseUtils.getConfig(mContext, ConfigKey.PC_OPTIMUM_DATE.toString());
                String strDate = expDate == null ? "May 2, 2018" : expDate.Value;
                // The date string fills the format argument of the description resource before
                // HTML parsing.
                mSecondIntroContent.setText(Html.fromHtml(mContext.getString(R.string.new_intro_third_desc, strDate)));
                mSecondImageView.setImageResource(R.drawable.intro_second_phx);
            } else {
                // Only this branch forces the title visible and resizes the description;
                // getDimension returns pixels, hence COMPLEX_UNIT_PX.
                mSecondIntroTitle.setVisibility(View.VISIBLE);
                mSecondIntroContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.intro_second_content_text_size));
                mSecondIntroContent.setText(HtmlParser.parseStringTagsWithBoldSize(typeface, mContext.getString(R.string.new_intro_third_desc)));
                mSecondImageView.setImageResource(R.drawable.intro_second_sdm);
            }
        } else if (introPage == IntroPageEnum.INTRO_THIRD_PAGE) {

            mThirdIntroGetStartedHint = (TextView) layout.findViewById(R.id.intro_third_get_started_hint);
            mThirdIntroGetStartedHint.setText(HtmlParser.parseStringTagsWithBoldSize(typeface, mContext.getString(R.string.new_intro_get_started_hint)));

            mDownloadBtnLayout = (LinearLayout) layout.findViewById(R.id.download_button_layout);
            mDownloadTitle = (TextView) layout.findViewById(R.id.download_title_text);
            mDownloadTitle.setText(HtmlParser.parseStringTagsWithBoldSize(typeface, mContext.getString(R.string.new_intro_download_title)));
            mDownloadnow = (TextView) layout.findViewById(R.id.download_btn_text);
            mDownloadnow.setText(R.string.new_intro_get_started_title);

            mStoreFinderBtnLayout = (LinearLayout) layout.findViewById(R.id.store_finder_button_layout);
            mVisitStoreTitle = (TextView) layout.findViewById(R.id.visit_store_title_text);
            mVisitStoreTitle.setText(HtmlParser.parseStringTagsWithBoldSize(typeface, mContext.getString(R.string.new_intro_visit_store_title)));

            // The whole button layout, not just its text, receives the tap.
            mDownloadBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SDMUtils.downloadPCPlusFromPlayStore(mContext);
                }
            });

            mStoreFinderBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SDMUtils.openWebURL(mContext, mContext.getString(R.string.store_finder_url));
                }
            });

        }

        // The same view is added to the container and returned as the page key, which
        // isViewFromObject compares by identity.
        collection.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

        // Position 0 is the first page, the only one holding the GIF view, so its listeners are
        // removed before the view leaves the container.
        if (position == 0) {
            removeAnimationListener();
        }
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * Acts on the GIF view from the latest first-page instantiation; the field is null until
     * position 0 has been instantiated.
     */
    public void removeAnimationListener() {

        mGifOptimumView.removeListeners();
    }

}
