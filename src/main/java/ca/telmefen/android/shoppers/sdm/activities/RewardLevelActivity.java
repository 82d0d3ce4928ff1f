/*
 * Shows the user's point balance as physics-driven bubbles over a ladder of reward tiers. onCreate
 * builds the bubble engine's Config and mounts a BubblesView. The first layout pass places one row
 * per tier and sets tierTotalHeight and tierSpacing, which the bubble math reads. When the engine
 * reports it is ready, the profile's points become a fill height and a bubble area, bubbles are
 * added, and a points tab slides to that height. Accelerometer readings steer gravity, and touch
 * interaction sets a flag that a repeating timer turns into tab fades on the UI thread; reaching
 * the top tier instead schedules a congratulations panel.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.RewardTier;
import ca.telmefen.android.shoppers.sdm.utils.RewardManager;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.RewardLevelView;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.lanneto.bubblesview.BubblesView;
import com.lanneto.bubblesview.BubblesViewListener;
import com.lanneto.bubblesview.Config;
import com.lanneto.bubblesview.Util;
import com.lanneto.glkit.FontChar;
import com.lanneto.glkit.Rect;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RewardLevelActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, BubblesViewListener {
    public static final boolean BUBBLE_TEXTURE_NO_AA_METHOD = true;

    /**
     * Grey at roughly half alpha (127 of 255).
     */
    public static final int REWARDS_TIER_SEPARATOR_COLOR = Color.argb(127, 204, 204, 204);
    public static final float REWARDS_TIER_SEPARATOR_HEIGHT = 1;
    public static final float REWARDS_TIER_SIDE_PAD = 6;
    public static final float REWARDS_TIER_TOP_PAD = 0;
    public static final float REWARDS_TIER_SEPARATOR_CONTENT_PAD = 3;
    public static final float REWARDS_TIER_LABEL_OVERLAY_WIDTH_PCT = 0.6f;

    /**
     * Pixels kept free at the top of the mount view above the tier ladder; subtracted from the
     * room for beyond-max progress, from the tab position and from the ladder shift after the
     * congratulations panel.
     */
    public static float REWARDS_TIER_TOP_OVERLAY_OFFSET = 150.0f;

    /**
     * Seconds, passed to BubblesView.addTargetFillProcessTimeout.
     */
    public static final float BUBBLE_PROCESS_TIMEOUT = 3.0f;
    /**
     * Packing density runs from LOW at the start of a tier to HIGH at its end, so LOW is the
     * larger value here.
     */
    public static final float EXPECTED_PACKING_DENSITY_LOW = 0.9f;
    public static final float EXPECTED_PACKING_DENSITY_HIGH = 0.75f;

    public static final float REWARDS_TAB_REVEAL_TIME = 0.45f;
    public static final float REWARDS_TAB_DELAY_REVEAL_TIME = 0.25f;
    /**
     * Seconds before the congratulations panel appears; like the other times, multiplied by 1000
     * to get milliseconds.
     */
    public static final float MAX_TIER_MESSAGE_TIMEOUT = 2.5f;
    public static final float PROCESS_REWARDS_LEVEL_TAB_VISIBILITY_TIMER_RATE = 0.3f;

    View fixedOverlayView;
    View overlayView;

    SDMTextView rewardsLevelTabView;
    /**
     * Becomes true only when the slide-in animation ends, and both fade methods require it, so no
     * fade can interrupt the slide.
     */
    boolean rewardsLevelTabViewIntroduced;

    RelativeLayout rewardsLevelView;
    FrameLayout mountView;

    int screenWidth;
    int screenHeight;
    int mountViewHeight;

    int pointAmount;

    //bubble area
    BubblesView bubblesView;
    /**
     * Overlay size captured on the first layout; the base for moving rewardsLevelView down after
     * the congratulations panel closes.
     */
    Rect originalOverlayViewFrame;

    //tiers
    float tierTotalHeight;
    float tierSpacing;

    View emptyBalanceLabel;
    View beyondMaxTierView;
    /**
     * Set by presentMaxTierMessage; onComingBackFromCongratsOverlay only rearranges the views when
     * it is true.
     */
    boolean showBeyondMaxTier;

    View fullCongratView;
    View fullCongratCloseBtn;

    private SensorManager senSensorManager;
    private Sensor senAccelerometer;

    /**
     * Milliseconds of the last gravity update; throttles onSensorChanged.
     */
    private long lastSensorUpdate;
    /**
     * Null until startLevelTabVisibilityTimer first runs, so onResume restarts the timer only if
     * it had been started before.
     */
    private Timer mTimer;
    /**
     * The state the tab should reach (false while the user touches the bubbles);
     * showingRewardsLevelTab is the state it has faded to.
     */
    boolean targetShowRewardsLevelTab;
    boolean showingRewardsLevelTab;
    /**
     * Guards setupTierLevels so tier rows are added only once even if the layout listener fires
     * again.
     */
    boolean isLevelLayoutSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_level);
        SDMApplication application = (SDMApplication)getApplication();
        // Card view stays disabled for this screen's lifetime and is enabled again in onDestroy.
        application.setCardViewEnabled(false);

        init();
        SDMAnalytics.getInstance(this).screen("Optimum Reward Levels");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDMApplication application = (SDMApplication)getApplication();
        application.setCardViewEnabled(true);
    }

    private void init() {
        actionBar = (ActionBar)findViewById(R.id.actionbar);

        actionBar.setTitle(getString(R.string.my_optimum_reward_levels));
        actionBar.setLeftImgBtn(R.drawable.arrow_black_left);
        actionBar.setBackgroundWhite();
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int id) {
                // The left button reports its drawable id, so the back arrow is matched by that
                // id.
                if(id == R.drawable.arrow_black_left){
                    SDMAnalytics.getInstance(RewardLevelActivity.this).event("My Optimum: Reward Levels","Tap","Back");
                    onBackPressed();
                }
            }
        });
        actionBar.setBackgroundWhite();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mountViewHeight = screenHeight - actionBar.getHeight();

        mountView = (FrameLayout)findViewById(R.id.opengl_container);

        // Collects the images, font glyphs and touch radius the BubblesView engine needs.
        Config config = new Config();

        config.overlayWhiteImageName = R.drawable.rewards_overlay_white;
        config.overlayBlackImageName = R.drawable.rewards_overlay_black;

        Vector<Integer> bubbleImageNames = new Vector<Integer>();

        // Five bubble images; the transparent-colour list below holds five entries in the same
        // order.
        bubbleImageNames.add(R.drawable.rewards_bubble_blue_noaa);
        bubbleImageNames.add(R.drawable.rewards_bubble_pink_noaa);
        bubbleImageNames.add(R.drawable.rewards_bubble_orange_noaa);
        bubbleImageNames.add(R.drawable.rewards_bubble_green_noaa);
        bubbleImageNames.add(R.drawable.rewards_bubble_purple_noaa);

        config.bubbleImageNames = bubbleImageNames;

        Vector<Integer> bubbleImageTransparentPixelColors = new Vector<Integer>();
        bubbleImageTransparentPixelColors.add(0);
        bubbleImageTransparentPixelColors.add(0);
        bubbleImageTransparentPixelColors.add(0);
        bubbleImageTransparentPixelColors.add(0);
        bubbleImageTransparentPixelColors.add(0);
        config.bubbleImageTransparentPixelColors = bubbleImageTransparentPixelColors;

        config.bubbleDigitFontImageName = R.drawable.rewards_digits;
        config.bubbleDigitFontTransparentPixelColor = 0xFFFFFF;

        Vector<FontChar> chars = new Vector<FontChar>();
        chars.add(new FontChar(20.0f, 20.0f, 28.0f, 53.0f));
        chars.add(new FontChar(70.0f, 20.0f, 18.0f, 53.0f));
        chars.add(new FontChar(117.0f, 20.0f, 26.0f, 53.0f));
        chars.add(new FontChar(165.0f, 20.0f, 28.0f, 53.0f));
        chars.add(new FontChar(213.0f, 20.0f, 31.0f, 53.0f));
        chars.add(new FontChar(263.0f, 20.0f, 27.0f, 53.0f));
        chars.add(new FontChar(312.0f, 20.0f, 28.0f, 53.0f));
        chars.add(new FontChar(361.0f, 20.0f, 26.0f, 53.0f));
        chars.add(new FontChar(410.0f, 20.0f, 27.0f, 53.0f));
        chars.add(new FontChar(458.0f, 20.0f, 28.0f, 53.0f));
        chars.add(new FontChar(504.0f, 20.0f, 26.0f, 53.0f));
        config.bubbleDigitFontChars = chars;
        config.bubbleDigitFontCharAdvance = 1.0f;
        config.bubbleDigitFontScale = 0.95f;

        Vector<Integer> particleImageNames = new Vector<Integer>();
        particleImageNames.add(R.drawable.rewards_particle_blue);
        particleImageNames.add(R.drawable.rewards_particle_pink);
        particleImageNames.add(R.drawable.rewards_particle_orange);
        particleImageNames.add(R.drawable.rewards_particle_green);
        particleImageNames.add(R.drawable.rewards_particle_purple);
        config.particleImageNames = particleImageNames;

        Vector<Integer> particleImageTransparentPixelColors = new Vector<Integer>();
        // One entry per particle image, in the same order as particleImageNames.
        particleImageTransparentPixelColors.add(0x4FC6E0);
        particleImageTransparentPixelColors.add(0xEE3F75);
        particleImageTransparentPixelColors.add(0xF7941E);
        particleImageTransparentPixelColors.add(0x8DC63F);
        particleImageTransparentPixelColors.add(0x8552A1);
        config.particleImageTransparentPixelColors = particleImageTransparentPixelColors;

        config.msgCongratulationsImageName = R.drawable.rewards_congratulations;
        config.msgReachedNextTier1ImageName = R.drawable.rewards_reached_next_tier_1;
        config.msgReachedNextTier2ImageName = R.drawable.rewards_reached_next_tier_2;

        // Integer math gives 3/8 of the screen width in pixels, e.g. 1080 wide gives 405.
        config.touchForceEffectiveRadius = getResources().getDisplayMetrics().widthPixels * 3 / 8;

        overlayView = findViewById(R.id.reward_overlay);
        rewardsLevelView = (RelativeLayout)findViewById(R.id.reward_level_layout);
        fixedOverlayView = findViewById(R.id.reward_fixed_layout);

        rewardsLevelTabView = (SDMTextView)findViewById(R.id.reward_indicator);
        // Hidden until a points amount is known; addBubblesForPointsAmount shows it only for a
        // non-zero balance.
        rewardsLevelTabView.setVisibility(View.INVISIBLE);

        emptyBalanceLabel = findViewById(R.id.reward_empty_balance_label);
        emptyBalanceLabel.setVisibility(View.GONE);

        beyondMaxTierView = findViewById(R.id.reward_beyond_max_layout);

        fullCongratView = findViewById(R.id.reward_full_congrat_layout);
        fullCongratView.setVisibility(View.GONE);
        fullCongratCloseBtn = findViewById(R.id.reward_full_cougrat_close_btn);
        fullCongratCloseBtn.setOnClickListener(this);

        final Rect mountViewFrame = new Rect(0,0, mountView.getWidth(), mountView.getHeight());
        config.setFrame(mountViewFrame);

        // The accelerometer may be absent (null), which onResume checks before registering.
        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // This activity is the listener, so onBubblesViewListenerInit starts the bubble fill once
        // the engine is ready.
        bubblesView = new BubblesView(getApplicationContext(), config);
        bubblesView.setListener(this);

        mountView.addView(bubblesView);

        //Init
        beyondMaxTierView.setVisibility(View.INVISIBLE);

        // Tier rows need the real height of rewardsLevelView, which is only known after layout,
        // hence the global layout listener.
        final ViewTreeObserver observer = rewardsLevelView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (!isLevelLayoutSet) {
                    setupTierLevels(mountViewFrame);

                    originalOverlayViewFrame = new Rect(0, 0, overlayView.getWidth(), overlayView.getHeight());
                    isLevelLayoutSet = true;
                }

                // The captured observer can be replaced by a new one; calling remove on a dead
                // observer throws IllegalStateException.
                if (observer.isAlive()) {
                    observer.removeGlobalOnLayoutListener(this);
                }
            }
        };

        observer.addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer cannot be reused, so startLevelTabVisibilityTimer always makes a new
        // one; mTimer stays non-null after cancel so onResume knows to restart it.
        if(mTimer != null )mTimer.cancel();
        if(senSensorManager != null) senSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(senSensorManager != null && senAccelerometer != null) {
            // Registered here and unregistered in onPause, so sensor events only arrive while the
            // screen is in the foreground.
            senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if(mTimer!=null){
            startLevelTabVisibilityTimer();
        }
    }

    private void startLevelTabVisibilityTimer() {
        mTimer = new Timer();
        // First run after 300 ms and then every 300 ms (0.3 s times 1000).
        mTimer.schedule(getTimerTask(), (int)(PROCESS_REWARDS_LEVEL_TAB_VISIBILITY_TIMER_RATE *1000), (int)(PROCESS_REWARDS_LEVEL_TAB_VISIBILITY_TIMER_RATE *1000));
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                processRewardsLevelTabVisibility();
            }
        };
    }

    /**
     * TimerTask runs on the timer's background thread, so the fade decision is posted to the UI
     * thread where view animations must start.
     */
    public void processRewardsLevelTabVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (targetShowRewardsLevelTab == true) {
                    showRewardsLevelTabByFading();
                } else {
                    hideRewardsLevelTabByFading();
                }
            }
        });
    }

    public float calcAreaForPointsAmount(int pointsAmount) {
        return calcAreaForPointsAmount(pointsAmount, null, null);
    }

    /**
     * Converts points to a water height and area. Within the tiers the height is linear inside the
     * bracket containing the amount: tiers at 1000 and 3000, spacing 200, width 500 and 2000
     * points give frac (2000-1000)/(3000-1000)=0.5, h=1.5*200=300, area 150000 and progress 1.5.
     * The optional one-element arrays receive the progress and the height.
     */
    public float calcAreaForPointsAmount(int pointsAmount, float[] tierProgress, float[] overHeight) {
        RewardManager rm = RewardManager.sharedInstance();
        int tierCount = rm.getTierCount();
        float width = bubblesView.getWidth();
        float area = width * bubblesView.getHeight();

        boolean foundBucket = false;

        int lastTierPoints = 0;
        for (int i = 0; i < tierCount; ++i) {
            RewardTier tier = rm.getTier(i);

            // FIXME: we are making a naive assumption of linear progression between tiers:
            // Consider that a larger jump in amount percentage-wise between two consecutive tiers is supposed to generate a larger area of water
            int points = tier.getPoints();
            // An amount equal to a tier's points falls in that tier with frac 1; zero points with
            // a first tier above zero gives height 0.
            if (points >= pointsAmount) {
                float frac = (float)(pointsAmount - lastTierPoints) / (float)(points - lastTierPoints);
                float h = (float)(i + frac) * tierSpacing;
                area = width * h;
                foundBucket = true;

                if (tierProgress != null) {
                    tierProgress[0] = (float)i + frac;
                }

                if (overHeight != null) {
                    overHeight[0] = h;
                }

                break;
            }

            lastTierPoints = tier.getPoints();
        }

        // Past the last tier, progress is tierCount plus the amount as a fraction of
        // getMaxBeyondPoints, and the height adds the beyond-max room above the ladder.
        if (foundBucket == false) {
            float overAmountFrac = pointsAmount / rm.getMaxBeyondPoints();
            float overHeightFrac = getOverHeightForTierProgress(overAmountFrac);
            area = width * (tierTotalHeight + overHeightFrac);

            if (tierProgress != null) {
                tierProgress[0] = (float)tierCount + overAmountFrac;
            }

            if (overHeight != null) {
                overHeight[0] = tierTotalHeight + overHeightFrac;
            }
        }

        return area;
    }

    /**
     * Scales the room above the ladder by a fraction: mount 1600, beyond view 200 and offset 150
     * leave 1250, so progress 0.4 gives 500.
     */
    public float getOverHeightForTierProgress(float tierProgress) {
        float overHeight = mountView.getHeight() - beyondMaxTierView.getHeight() - REWARDS_TIER_TOP_OVERLAY_OFFSET;
        return tierProgress * overHeight;
    }

    /**
     * Adds bubbles until their area reaches the target area, sets the target fill height, places
     * the tab, then either starts the fade timer or begins the top-tier message.
     */
    public void addBubblesForPointsAmount(final int pointsAmount) {
        Util util = Util.sharedInstance();
        RewardManager rm = RewardManager.sharedInstance();
        int tierCount = rm.getTierCount();

        float boundsHeight = mountView.getHeight();
        float[] tierProgressArr = new float[1];
        float[] heightArr = new float[1];
        float area = calcAreaForPointsAmount(pointsAmount, tierProgressArr, heightArr);
        float tierProgress = tierProgressArr[0];
        float height = heightArr[0];

        // Splits progress into a tier index and a fraction: 1.5 gives prefix 1 and postfix 0.5;
        // the prefix is capped at tierCount.
        float tierPrefix = (float)Math.floor(tierProgress);
        float tierPostfix = tierProgress - tierPrefix;
        tierPrefix = Math.min(tierCount, tierPrefix);

        // FIXME: scaling bubbles
        float scaleFactor = bubblesView.getHeight() / 1008.0f;

        // Bubbles grow with tier: at prefix 1 and scale 1 the range is 8.8 to 27.
        float minSize = (6.0f + tierPrefix * 2.8f) * scaleFactor;
        float maxSize = (20.0f + tierPrefix * 7.0f) * scaleFactor;

        // Lower bound of 2% of the mount height, e.g. 32 for 1600.
        float minHeight = boundsHeight * 0.02f;
        if (minSize < minHeight) {
            minSize = minHeight;
        }

        // Postfix 0.5 gives a density of 0.9 + 0.5*(0.75-0.9) = 0.825 of the area to cover.
        float expectedPackingDensity = EXPECTED_PACKING_DENSITY_LOW + tierPostfix * (EXPECTED_PACKING_DENSITY_HIGH - EXPECTED_PACKING_DENSITY_LOW);
        float leftOverArea = area * expectedPackingDensity;
        // Each bubble removes pi*sz*sz, treating sz as a radius; zero area adds no bubbles.
        while (leftOverArea > 0.0f) {
            float sz = util.randRange(minSize, maxSize);
            bubblesView.addBubbleInTopExtra((int)sz, sz).setDensity(64.0f / sz);

            leftOverArea -= (float)((sz * sz) * Math.PI);
        }

        // Visibility changes are posted to the UI thread, where view state may be changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyBalanceLabel.setVisibility(pointsAmount > 0 ? View.GONE : View.VISIBLE);
                rewardsLevelTabView.setVisibility(pointsAmount == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // With zero points or no tiers no target fill is set.
        if (pointsAmount > 0 && tierCount > 0.0) {
            if (tierProgress <= tierCount) {
                bubblesView.setTargetFill(height / boundsHeight);
            } else {
                // Overflow beyond the top tier is clamped to 0..1 before it is turned into extra
                // height above the ladder.
                float overTierAmount = tierProgress - tierCount;
                if (overTierAmount < 0.0f) {
                    overTierAmount = 0.0f;
                } else if (overTierAmount > 1.0f) {
                    overTierAmount = 1.0f;
                }

                float baseTierHeight = tierTotalHeight / boundsHeight;
                float overAmountHeight = getOverHeightForTierProgress(overTierAmount) / boundsHeight;
                bubblesView.setTargetFill(baseTierHeight + overAmountHeight);
            }
            showRewardsLevelTab(pointsAmount, tierProgress);
        } else {
            bubblesView.setTargetFillSpecified(false);
        }

        bubblesView.setTargetFillMinAdjustRadius(minSize);
        bubblesView.addTargetFillProcessTimeout(BUBBLE_PROCESS_TIMEOUT);

        // Below the maximum the timer drives the tab fades; at the maximum it only starts when the
        // congratulations panel is hidden.
        if (rm.pointsAmountMeetsOrExceedsMax(pointsAmount) == false) {
            startLevelTabVisibilityTimer();
        } else {
            presentMaxTierMessage();
        }
    }

    /**
     * Posted to the main looper so the panel is shown on the UI thread after the 2.5 s delay.
     */
    public void presentMaxTierMessage() {
        showBeyondMaxTier = true;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showFullCongratLayout();
            }
        }, (long)(MAX_TIER_MESSAGE_TIMEOUT * 1000));
    }

    private void showFullCongratLayout() {
        // The panel slides up from the bottom and becomes clickable, so taps do not reach the
        // bubbles beneath it.
        Animation upBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.sliding_bottom_up);

        fullCongratView.startAnimation(upBottomAnimation);

        fullCongratView.setClickable(true);
        fullCongratView.setVisibility(View.VISIBLE);
    }

    private void hideFullCongratLayout() {
        Animation downAnimation = AnimationUtils.loadAnimation(this, R.anim.sliding_bottom_down);
        fullCongratView.startAnimation(downAnimation);
        fullCongratView.setClickable(false);
        fullCongratView.setVisibility(View.GONE);
        // Tab fading resumes once the panel is dismissed.
        startLevelTabVisibilityTimer();
    }

    /**
     * Moves the tier ladder down so the top is free for the beyond-max view: overlay height 1400
     * and offset 150 put its y at 1250 minus its top padding, and the bubble ground drops by
     * (tierTotalHeight-150)/mountHeight.
     */
    public void onComingBackFromCongratsOverlay() {
        if (showBeyondMaxTier == true) {
            Rect frame = originalOverlayViewFrame.copy();
            frame.origin.y += frame.size.height - REWARDS_TIER_TOP_OVERLAY_OFFSET;

            rewardsLevelView.setY(frame.origin.y - rewardsLevelView.getPaddingTop());

            float height = mountView.getHeight();
            float ratio = (tierTotalHeight - REWARDS_TIER_TOP_OVERLAY_OFFSET) / height;

            bubblesView.dropGroundHeightByMultiple(ratio);

            beyondMaxTierView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes the tab's vertical centre from progress and slides it in from the right. Within the
     * tiers, y counts up from the bottom: height 1600, ladder 1200 and progress 1.5 of 3 give
     * 1600-600=1000, kept no lower than half a tab above the bottom. Past the top tier, y sits
     * under the offset minus the beyond-max height, kept below the beyond-max view.
     */
    public void showRewardsLevelTab(final int pointsAmount, final float tierProgress) {
        RewardManager rm = RewardManager.sharedInstance();

        // Reset so no fade runs until the new slide-in ends.
        rewardsLevelTabViewIntroduced = false;

        float tierCount = rm.getTierCount();
        float tierRatio = tierProgress / tierCount;
        float height = mountView.getHeight();
        float barHeight = height;
        float positionY;

        if (tierProgress >= tierCount) {
            float overTierProgress = tierProgress - tierCount;
            if (overTierProgress < 0.0f) {
                overTierProgress = 0.0f;
            } else if (overTierProgress > 1.0f) {
                overTierProgress = 1.0f;
            }

            float tierOverBarHeight = getOverHeightForTierProgress(overTierProgress);
            float posBarHeight = barHeight - REWARDS_TIER_TOP_OVERLAY_OFFSET;
            positionY = posBarHeight - tierOverBarHeight;

            float clampHeight = beyondMaxTierView.getHeight() + rewardsLevelTabView.getHeight() / 2.0f;
            if (positionY < clampHeight) {
                positionY = clampHeight;
            }
        } else {
            positionY = barHeight - tierTotalHeight * tierRatio;

            float clampHeight = height - rewardsLevelTabView.getHeight() / 2.0f;
            if (positionY > clampHeight) {
                positionY = clampHeight;
            }
        }

        final float centerX = mountView.getWidth() / 2.0f;
        final float centerY = positionY;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardManager.sharedInstance();
                // TODO: string formatting
                rewardsLevelTabView.setText(SDMUtils.addCommaAsNumber(pointsAmount) + " " + getString(R.string.points));

                // Converts the centre point to the tab's top-left corner.
                final int tabCenterX = (int)(centerX - rewardsLevelTabView.getWidth() / 2.0f);
                final int tabCenterY = (int)(centerY - rewardsLevelTabView.getHeight() / 2.0f);

                // Slides from the screen's right edge to the target x at a fixed y;
                // TranslateAnimation values are offsets from the view's laid-out position.
                TranslateAnimation animation = new TranslateAnimation(screenWidth, tabCenterX, tabCenterY, tabCenterY);
                animation.setDuration((int)(REWARDS_TAB_DELAY_REVEAL_TIME*1000));
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the animation the tab is pinned with margins at the same spot,
                        // keeping the existing layout params as a base.
                        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(rewardsLevelTabView.getLayoutParams());
                        margin.setMargins(tabCenterX, tabCenterY, 0, 0);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);

                        rewardsLevelTabView.setLayoutParams(layoutParams);
                        rewardsLevelTabViewIntroduced = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                rewardsLevelTabView.startAnimation(animation);
            }
        });

        // Both flags are set so the timer does not fade the tab right after it appears.
        targetShowRewardsLevelTab = true;
        showingRewardsLevelTab = true;
    }

    /**
     * Fades in only if the tab has been introduced, is visible and is currently faded out, so the
     * 300 ms ticks do not restart the animation; setFillAfter keeps the final alpha.
     */
    public void showRewardsLevelTabByFading() {
        if (rewardsLevelTabViewIntroduced == true &&
                rewardsLevelTabView.getVisibility() != View.INVISIBLE &&
                showingRewardsLevelTab == false) {

            showingRewardsLevelTab = true;

            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration((int)(REWARDS_TAB_DELAY_REVEAL_TIME*1000));
            animation.setFillAfter(true);
            rewardsLevelTabView.startAnimation(animation);
        }
    }

    /**
     * Mirror of showRewardsLevelTabByFading: acts only when the tab is showing, and keeps alpha 0
     * afterward.
     */
    public void hideRewardsLevelTabByFading() {
        if (rewardsLevelTabViewIntroduced == true &&
                rewardsLevelTabView.getVisibility() != View.INVISIBLE &&
                showingRewardsLevelTab == true) {

            showingRewardsLevelTab = false;

            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration((int)(REWARDS_TAB_DELAY_REVEAL_TIME*1000));
            animation.setFillAfter(true);

            rewardsLevelTabView.startAnimation(animation);
        }
    }

    /**
     * Adds one RewardLevelView per tier, spaced evenly from the bottom up: height 1200 and 4 tiers
     * give spacing 300, with tier 0 at y 900 and tier 3 at y 0.
     */
    public void setupTierLevels(Rect frame) {
        RewardManager rm = RewardManager.sharedInstance();
        int tierCount = rm.getTierCount();

        float height = rewardsLevelView.getHeight() - rewardsLevelView.getPaddingTop();

        tierTotalHeight = height;
        tierSpacing = tierTotalHeight / tierCount;

        for (int i = 0; i < tierCount; ++i) {
            RewardTier tier = rm.getTier(i);

            RewardLevelView levelView = new RewardLevelView(this);
            levelView.setPoint(SDMUtils.addCommaAsNumber(tier.getPoints()));
            levelView.setCashReward(SDMUtils.addCommaAsNumber(tier.getCashReward()));
            levelView.setTextColor(tier.getColor());


            // Divide the tierViews evenly
            levelView.setY((int)(tierTotalHeight - tierSpacing*(i+1)));
            rewardsLevelView.addView(levelView);
        }
    }

    /**
     * Engine-ready callback; a TotalPoints value that cannot be parsed leaves 0, so the
     * empty-balance label appears and no target fill is set.
     */
    @Override
    public void onBubblesViewListenerInit(BubblesView bubblesView) {
        SDMApplication application = (SDMApplication)getApplication();
        Profile profile = application.getProfile();

        int amount = 0;
        try {
            amount = Integer.parseInt(profile.TotalPoints);
        } catch (Exception e) {

        }
        addBubblesForPointsAmount(amount);
    }

    @Override
    public void updateBubblesStats(BubblesView bubblesView) {

    }

    @Override
    public void interactionOccurringInBubblesView(BubblesView bubblesView) {
        // Touch only changes the target; the next timer tick fades the tab out, and it fades back
        // in when the interaction ends.
        targetShowRewardsLevelTab = false;
    }

    @Override
    public void interactionEndedInBubblesView(BubblesView bubblesView) {
        targetShowRewardsLevelTab = true;
    }

    /**
     * X is mirrored for the bubble view's axes. A vertical component between -0.05 and 0.2 (e.g. a
     * phone lying flat) is raised to 0.2 so the bubbles keep settling downward.
     */
    private void updateGravity(float ux, float uy) {
        float x = ux * -1.0f;
        float y = uy;

        if (y < 0.2f && y > -0.05) {
            y = 0.2f;
        }

        bubblesView.setGravity(x, y);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;

        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Dividing by the vector length gives a unit direction, so only the tilt matters, not
            // the strength of the reading.
            double sum = x * x + y * y + z * z;
            double l = Math.sqrt(sum);

            float ux = (float)(x / l);
            float uy = (float)(y / l);

            long curTime = System.currentTimeMillis();
            // only allow one update every 20ms.
            if ((curTime - lastSensorUpdate) > 20) {
                long diffTime = (curTime - lastSensorUpdate);
                lastSensorUpdate = curTime;

                updateGravity(ux, uy);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing.
    }

    /**
     * Back closes the congratulations panel first and rearranges the views for beyond-max; only
     * then does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (fullCongratView.getVisibility() == View.VISIBLE) {
            hideFullCongratLayout();
            onComingBackFromCongratsOverlay();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The close button follows the same path as back, and only while the panel is visible.
        if (view.getId() == R.id.reward_full_cougrat_close_btn) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fullCongratView.getVisibility() == View.VISIBLE) {
                        hideFullCongratLayout();
                        onComingBackFromCongratsOverlay();
                    }
                }
            });
        }
    }
}
