/*
 * Shows the signed-in member's digital loyalty card and lets the user flip it to a barcode side
 * for scanning at the till. When the card is flipped to the back, the screen brightness is raised
 * to full and the previous level is saved in currentBrightness; flipping back or pressing Back
 * restores it. On the Pharmaprix build with a logged-in user, the points balance is shown right
 * away from the cached Profile, and a GetPointsRequest then refreshes it. goOffline falls back to
 * the balance stored in preferences only while isPointInfoSet is still false.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.GetPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.utils.AssetManager;
import ca.telmefen.android.shoppers.sdm.utils.HtmlParser;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.utils.ZxingUtils;
import ca.telmefen.android.shoppers.sdm.views.LetsGetStartedOptimumLayout;
import ca.telmefen.android.shoppers.sdm.views.NewLoginCardView;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Receives its own button clicks, the network state callbacks and the API error callbacks, the
 * last of these because requestGetPoints passes this activity as the error listener.
 */
public class NewDigitalCardActivity extends BaseActivity
        implements View.OnClickListener, OfflineCapableActivity, APIResponseErrorListener {

    private final String TAG = NewDigitalCardActivity.class.getSimpleName();

    private View digitalCard;
    private View cardFace;
    private View cardBack;
    private SDMTextView tapToScanBtn, copyCardNumBtn, pointsT, pointsTitleT;
    private ScrollView mScrollView;
    private SDMPreference preference = SDMPreference.getInstance(this);
    private TextView mLoggedOutTitleSecondText;
    private LetsGetStartedOptimumLayout mGetStartedLayout;

    /**
     * Becomes true once any balance has been shown (cached profile, server response or stored
     * preference value), so that goOffline does not overwrite a balance already on screen.
     */
    private boolean isPointInfoSet = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_digital_card);

        // initView must run before initListener, because initCardHeader (called from initView) is
        // what looks up tapToScanBtn and copyCardNumBtn; otherwise setOnClickListener would be
        // called on null fields.
        initView();
        initListener();
        configureView();

        // The cached profile total is shown at once so the label does not stay on "refreshing"
        // while the request runs; the response listener then replaces it with the server balance.
        if (preference.isLogin() && getResources().getBoolean(R.bool.isPharmaprix) ) {
            requestGetPoints();
            Profile loginProfile = ((SDMApplication) getApplication()).getProfile();
            if(loginProfile != null){
                setPointInfo(loginProfile.TotalPoints);
                isPointInfoSet = true;
            }
        }

        SDMAnalytics.getInstance(this).screen("Optimum Card View");

    }
    /**
     * Binds the card face, the welcome line, the action buttons and the balance views, and stores
     * the three views that flipCard animates.
     */
    private void initCardHeader() {

        NewLoginCardView cardView = (NewLoginCardView) findViewById(R.id.digital_card_view);
        cardView.setCardNumber(preference.getCardNumber());


        TextView welcomeUser = (TextView) findViewById(R.id.digital_welcome_user);
        welcomeUser.setText(String.format(getString(R.string.new_digital_card_welcome_user), preference.getProfileFirstName()));

        tapToScanBtn = (SDMTextView) findViewById(R.id.digital_card_tap_to_scan);
        copyCardNumBtn = (SDMTextView) findViewById(R.id.digital_card_copy_card_num);
        copyCardNumBtn.setText(Html.fromHtml(getString(R.string.new_digital_card_copy_card_num)));
        // French text gets the medium text size and other languages the large one, applied in
        // pixels because getDimension already returns a pixel value.
        if(SDMUtils.isFrench() ) {
            float fontSize = getResources().getDimension(R.dimen.medium_text_size);
            copyCardNumBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }else{
            float fontSize =  getResources().getDimension(R.dimen.large_text_size);
            copyCardNumBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        pointsTitleT = (SDMTextView) findViewById(R.id.card_balance_title);
        pointsT = (SDMTextView) findViewById(R.id.card_balance);
        // The balance starts with the pull-to-refresh "refreshing" label until a cached, stored or
        // server value replaces it.
        pointsT.setText(getString(R.string.pull_to_refresh_refreshing_label));
        if (getResources().getBoolean(R.bool.isPharmaprix)) {
            pointsTitleT.setVisibility(View.VISIBLE);
            pointsT.setVisibility(View.VISIBLE);
        } else {
            pointsTitleT.setVisibility(View.GONE);
            pointsT.setVisibility(View.GONE);
        }



        digitalCard = findViewById(R.id.digital_card);
        cardFace = findViewById(R.id.digital_card_view);
        cardBack = findViewById(R.id.digital_card_back);

        // The barcode side is only built for a logged-in user; otherwise the back of the card
        // keeps its layout defaults.
        if(preference.isLogin()){
            setTapToScanLayout();
        }
    }






    private void initListener() {
        tapToScanBtn.setOnClickListener(this);
        copyCardNumBtn.setOnClickListener(this);

    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        initCardHeader();

        Typeface boldRobotoFont = AssetManager.getTypeface(this, "roboto_medium.ttf");
        mLoggedOutTitleSecondText = (TextView) findViewById(R.id.logged_out_title_second_text);
        mLoggedOutTitleSecondText.setVisibility(View.GONE);
        mLoggedOutTitleSecondText.setText(HtmlParser.parseStringTagsWithBoldSize(boldRobotoFont, getString(R.string.logged_out_title_second)));

        mGetStartedLayout = (LetsGetStartedOptimumLayout) findViewById(R.id.get_started_layout);
        // Posted to the layout's queue, so the mode is set after onCreate returns rather than
        // while the view tree is still being inflated.
        mGetStartedLayout.post(new Runnable() {
            @Override
            public void run() {
                if(getResources().getBoolean(R.bool.isPharmaprix) ) {
                    mGetStartedLayout.setPHXLoggedInMode();
                } else {
                    mGetStartedLayout.setSDMLoggedInMode();
                }
            }
        });
    }

    private void configureView() {

    }


    @Override
    public void onClick(View v) {
        // Only the tap-to-scan and copy-number ids are handled; the copy case falls through into
        // default, which only breaks.
        switch (v.getId()) {
            case R.id.digital_card_tap_to_scan:
                flipCardToScan();
                break;
            case R.id.digital_card_copy_card_num:
                copyCardNumberToClipBoard();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the barcode side is showing, Back flips the card to the face, restores the saved
        // brightness and resets the button label instead of leaving the screen.
        if (cardBack != null && cardBack.getVisibility() == View.VISIBLE) {
            flipCard();
            SDMUtils.setBrightness(this, currentBrightness);
            if (tapToScanBtn != null) {
                tapToScanBtn.setText(R.string.digital_card_tap_to_scan);
            }

            // ga
            SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Scan Complete");
            SDMAnalytics.getInstance(this).screen("Optimum Card View");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void goOffline() {

        // Does nothing once a balance has been shown. Otherwise it shows the balance saved in
        // preferences, or a formatted 0 when none is saved; isPointInfoSet stays false in the zero
        // case, so a later call can still replace it.
        if(pointsT != null && !isPointInfoSet) {
            if (preference.getProfilePoints() != null) {
                pointsT.setText(String.format(getString(R.string.new_digital_card_balance), SDMUtils.addCommaAsNumber(preference.getProfilePoints())));
                isPointInfoSet = true;
            } else {
                pointsT.setText(String.format(getString(R.string.new_digital_card_balance), SDMUtils.addCommaAsNumber(0)));
            }
        }

    }

    @Override
    public void goOnline() {
        // Uses the same steps as onCreate: a fresh server request plus an immediate display of the
        // cached profile total.
        if (preference.isLogin() && getResources().getBoolean(R.bool.isPharmaprix)) {
            requestGetPoints();
            Profile loginProfile = ((SDMApplication) getApplication()).getProfile();
            if(loginProfile != null) {
                setPointInfo(loginProfile.TotalPoints);
                isPointInfoSet = true;
            }
        }
    }

    /**
     * The request carries the stored auth token and the current local time. Success goes to
     * mGetPointsListener, and failures go to this activity as the APIResponseErrorListener.
     */
    private void requestGetPoints() {
        Calendar currentCalendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        currentCalendar.setTimeZone(tz);
        GetPointsRequest req = new GetPointsRequest();
        req.setAuthToken(preference.getAuthToken());
        req.setLocalTimeStamp(currentCalendar.getTime());
        req.request(mGetPointsListener, this);
    }

    /**
     * Parses the JSON body into GetPointsResponse, then shows the balance and saves it both as the
     * preference string and through SDMUtils.savePointInfo. A null parse result leaves the display
     * unchanged.
     */
    private APIResponseListener mGetPointsListener = new APIResponseListener() {
        @Override
        public void onResponse(String response) {
            GetPointsResponse pointResponse =
                    (GetPointsResponse) new JsonParser(GetPointsResponse.class).parse(response);
            if (pointResponse != null) {
                setPointInfo(pointResponse);
                // re-saving points
                preference.setProfilePoints(pointResponse.PointBalance + "");
                SDMUtils.savePointInfo(NewDigitalCardActivity.this, pointResponse);
            }

            isPointInfoSet = true;
        }
    };

    private void setPointInfo(GetPointsResponse pointResponse) {
        if (pointsT != null) {

            pointsT.setText(String.format(getString(R.string.new_digital_card_balance), SDMUtils.addCommaAsNumber(pointResponse.PointBalance)));
        }
    }

    /**
     * Formats the string balance with thousands separators through SDMUtils; an empty or null
     * string clears the label instead of showing an empty formatted value.
     */
    private void setPointInfo(String pointString) {
        if (pointsT != null) {
            if(!TextUtils.isEmpty(pointString)) {
                pointsT.setText(String.format(getString(R.string.new_digital_card_balance), SDMUtils.addCommaAsNumber(pointString)));
            }else{
                pointsT.setText("");
            }
        }
    }


    /**
     * Fills the back of the card with the formatted card number and a UPC-A barcode, and does
     * nothing when no card number is stored.
     */
    private void setTapToScanLayout() {

        String cardNumber = preference.getCardNumber();

        if (!TextUtils.isEmpty(cardNumber)) {
            SDMTextView cardNumberTextView = (SDMTextView) findViewById(R.id.digital_card_back_card_num);
            cardNumberTextView.setText(getString(R.string.card_num_head) + " " + SDMUtils.formatCardNumber(cardNumber));

            ImageView digitalCardInfoBtn = (ImageView) findViewById(R.id.digital_card_info_btn);
            digitalCardInfoBtn.setOnClickListener(this);

            ImageView barcodeImage = (ImageView) findViewById(R.id.digital_card_barcode);
            // The barcode fills the screen width, and its height is the barcode_height integer
            // read as dp and converted to pixels; for example, 100 dp at a density of 2.0 gives
            // 200 px.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(R.integer.barcode_height), getResources().getDisplayMetrics());
            // The barcode_num_head string is prefixed to the card number with its spaces removed
            // before encoding. If the generator returns null, the image view keeps whatever it
            // showed before.
            Bitmap barcodeBmp = ZxingUtils.generateUPCABitmap(getString(R.string.barcode_num_head) +
                    cardNumber.replace(" ", ""), screenWidth, screenHeight);
            if (barcodeBmp != null) {
                barcodeImage.setImageBitmap(barcodeBmp);
            }

        }

    }

    private void copyCardNumberToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // The raw stored card number is copied without the spacing that formatCardNumber adds for
        // display, and a dialog then confirms the copy.
        ClipData clip = ClipData.newPlainText("cardnumber", preference.getCardNumber());
        clipboard.setPrimaryClip(clip);

        SDMDialog _sdmDialog = new SDMDialog(this);
        _sdmDialog.setContentText(getString(R.string.new_digital_card_number_copied_msg));
        _sdmDialog.setPositiveButton(getString(R.string.ok));
        _sdmDialog.show();
    }

    /**
     * When the face is already invisible, the back is showing, so the animation is reversed to
     * swap its source and target and turn the other way.
     */
    private void flipCard() {
        final FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

        if (cardFace.getVisibility() == View.INVISIBLE) {
            flipAnimation.reverse();
        }
        digitalCard.startAnimation(flipAnimation);
    }

    /**
     * Scrolls to the top so the whole card is in view during the flip.
     */
    private void flipCardToScan() {

        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0,0);
            }
        });
        flipCard();

        // The visibility swap happens inside the animation's applyTransformation, which runs after
        // this method returns, so this check still sees the state from before the flip. A visible
        // back therefore means the card is returning to its face.
        if (cardBack.getVisibility() == View.VISIBLE) {
            tapToScanBtn.setText(R.string.new_digital_card_tap_to_scan);
            mScrollView.setEnabled(true);

            // revert back to original brightness
            SDMUtils.setBrightness(this, currentBrightness);

            // ga
            SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Scan Complete");
            SDMAnalytics.getInstance(this).screen("Optimum Card View");

        } else {
            tapToScanBtn.setText(R.string.done);
            mScrollView.setEnabled(false);
            // The current brightness is saved before it is forced to full, so that both the Done
            // path and onBackPressed can restore it.
            currentBrightness = SDMUtils.getCurrentBrightness(this);
            SDMUtils.setBrightness(this, 1.0f);

            // ga
            SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Scan Intent");
            SDMAnalytics.getInstance(this).screen("Optimum Card Scan Mode");

        }

    }
    /**
     * Holds the brightness saved on entering scan mode; -1 until the first flip to the back.
     */
    float currentBrightness = -1f;



    /**
     * Rotates the container 180 degrees around its vertical centre axis over 700 ms. At the
     * halfway point it hides fromView and shows toView, so each view is only drawn while it faces
     * the viewer.
     */
    public class FlipAnimation extends Animation {
        private Camera camera;

        private View fromView;
        private View toView;

        private float centerX;
        private float centerY;

        private boolean forward = true;

        /**
         * Creates a 3D flip animation between two views.
         *
         * @param fromView First view in the animation sequence.
         * @param toView   Second view in the animation sequence.
         */
        public FlipAnimation(View fromView, View toView) {
            this.fromView = fromView;
            this.toView = toView;

            setDuration(700);
            setFillAfter(false);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        /**
         * Swaps the two views and clears forward, which flips the sign of the rotation angle so
         * the reverse flip turns the opposite way.
         */
        public void reverse() {
            forward = false;
            View switchView = toView;
            toView = fromView;
            fromView = switchView;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Integer division: a 301 px wide view gives centerX 150.
            centerX = (width / 2);
            centerY = (height / 2);
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Angle around the y-axis of the rotation at the given time
            // calculated both in radians and in the range of 0 to 180.
            final double radians = Math.PI * interpolatedTime;
            float degrees = (float) (180.0 * radians / Math.PI);

            // Once we reach the midpoint in the animation, we need to hide the
            // source view and show the destination view. We also need to change
            // the angle by 180 degrees so that the destination does not come in
            // flipped around.
            if (interpolatedTime >= 0.5f) {
                // Shifting by 180 keeps the incoming view from appearing mirrored. For example,
                // time 0.75 gives 135 degrees, which becomes -45, and forward then turns it into
                // 45, so the view is rotating back to face-on. Time 0.25 gives 45, or -45 when
                // forward.
                degrees -= 180.f;
                fromView.setVisibility(View.INVISIBLE);
                toView.setVisibility(View.VISIBLE);
            }

            if (forward)
                degrees = -degrees; //determines direction of rotation when flip begins

            final Matrix matrix = t.getMatrix();
            camera.save();
            // The view is pushed away from the camera in proportion to the angle, farthest at the
            // 90 degree midpoint (540 units), which gives the flip its depth.
            camera.translate(0, 0, Math.abs(degrees) * 6);
            camera.getMatrix(matrix);
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving to the origin before the rotation and back after it makes the flip turn
            // around the view's centre instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }


}
