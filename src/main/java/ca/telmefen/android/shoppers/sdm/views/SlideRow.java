/*
 * Shows a marketing slide card with a title, body text, a call-to-action button and an image. It
 * inflates its layout into itself and wires the button listener during construction. setData fills
 * the views and stores a link. Tapping the button opens that link: http or https addresses go to
 * the in-app web view activity, and any other address goes to an ACTION_VIEW intent. The listener
 * reads the stored link, so setData has to run before a tap.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.activities.BeaconWebViewActivity;

import com.squareup.picasso.Picasso;

public class SlideRow extends LinearLayout {

    private static final String TAG = SlideRow.class.getSimpleName();

    private TextView mTitle;
    private TextView mContent;
    private TextView mButton;
    private ImageView mImage;
    private ShadowLayout mShadow;
    private String mDeepLink;

    public SlideRow(Context context) {
        super(context);
        initialize();
    }

    public SlideRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SlideRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initListeners() {
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "https" also starts with "http", so every web address takes this branch and
                // opens in the web view with the toolbar and logo hidden and a close button shown.
                if (mDeepLink.startsWith("http") || mDeepLink.startsWith("https")) {
                    Intent intent = new Intent(getContext(), BeaconWebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL", mDeepLink);
                    intent.putExtra("SHOW_TOOLBAR_LOGO", false);
                    intent.putExtra("SHOW_TOOLBAR", false);
                    intent.putExtra("SHOW_CLOSE_BUTTON", true);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when getContext() is not
                    // an Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getContext().startActivity(intent);
                } else {
                    // Any other scheme is left for the system to resolve to a matching app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDeepLink));
                    getContext().startActivity(intent);
                }
            }
        });

    }

    private void initialize() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without being attached, then added as this layout's only child at
        // the end of initialize.
        View view = mInflater.inflate(R.layout.row_marketing_slider, null, false);

        mTitle = (TextView) view.findViewById(R.id.slider_title);
        mContent = (TextView) view.findViewById(R.id.slider_content);
        mButton = (TextView) view.findViewById(R.id.slider_cta);
        mImage = (ImageView) view.findViewById(R.id.slider_image);
        mShadow = (ShadowLayout) view.findViewById(R.id.shadow_layout);
        mShadow.setShadowDepth(0.1f);
        initListeners();

        addView(view);
    }

    public void setData(String title, String content, String cta, String image, String deeplink) {
        mTitle.setText(title);
        mContent.setText(content);
        if (!TextUtils.isEmpty(cta)) {
            mButton.setText(cta);
        } else {
            // A null or empty call-to-action hides the button completely instead of showing an
            // empty one.
            mButton.setVisibility(GONE);
        }
        // Only spaces are percent-encoded as %20 before loading; other characters in the URL pass
        // through unchanged.
        Picasso.with(getContext()).load(image.replaceAll(" ", "%20"))
                .placeholder(R.drawable.img_coupon_loading)
                .error(R.drawable.img_coupon_error).into(mImage);
        mDeepLink = deeplink;
    }
}
