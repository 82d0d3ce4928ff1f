/*
 * Drives a full-screen guided-tip overlay: a message box, a pulsing tip image placed over a chosen
 * view of interest, and a completion panel, all inflated into this RelativeLayout. Callers prepare
 * a step with configureSceneOne and play it with startSceneOne; later steps go through
 * CompleteSceneX, then configureSceneX, then startSceneX; finishTooltip leaves the flow. Tip
 * placement takes the view's global visible rect, moves it by half the tip size and the status bar
 * height, and stores the result as margins on the tip's layout params. Touches on the overlay, the
 * tip and the close button are reported to one OnTooltipListener. The tooltipClickEnabled flag
 * blocks repeated clicks, and the pulseEnabled flag decides whether the pulse loop starts again.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

import com.lanneto.joomo.utils.LogUtility;

import java.util.Timer;
import java.util.TimerTask;

public class Tooltip extends RelativeLayout {

    private static final String TAG = Tooltip.class.getSimpleName();
    /**
     * Milliseconds that startSceneXCompleteTimer waits before it reports onStepXComplete.
     */
    private static final int DELAY = 1000;

    /**
     * Picks the anchor on the view of interest's bounds where getToolTipPosition centres the tip:
     * a corner, the middle of an edge, the centre, or a quarter or three quarters of the way
     * across the middle row.
     */
    public enum TIP_POSITION {
        TOP_LEFT, TOP, TOP_RIGHT,
        LEFT, CENTER_LEFT, CENTER, CENTER_RIGHT, RIGHT,
        BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT
    }

    /**
     * onDismiss comes from the close button, onStepXComplete comes one DELAY after the completion
     * panel starts fading in, onToolTipClick comes from the tip or from a touch inside the bounds,
     * and onOverlayClick comes from any other touch.
     */
    public interface OnTooltipListener {
        public void onDismiss();

        public void onStepXComplete();

        public void onToolTipClick();

        public void onOverlayClick();
    }

    /**
     * Screen coordinates filled by getGlobalVisibleRect. The rect stays 0,0,0,0 until a measured
     * view fills it, and startSceneOne treats that as "not laid out yet". The overlay touch test
     * compares raw event coordinates against it.
     */
    private Rect viewOfInterestBounds = new Rect();
    private Context mContext;
    private OnTooltipListener listener;
    private RelativeLayout overlay;
    private ImageView tip;
    private RelativeLayout tooltip;
    private ImageView tooltipClose;
    private TextView tooltipMessage;
    private LinearLayout tooltipComplete;
    private TextView tooltipMessageComplete;

    /**
     * Cleared after a tooltip click until configureSceneX sets it again. After an overlay click it
     * is cleared for only 100 ms.
     */
    private boolean tooltipClickEnabled = true;
    /**
     * The pulse listener starts the pulse again only while this is true. A tooltip click sets it
     * to false, and the end of the scene X move sets it back to true.
     */
    private boolean pulseEnabled = true;
    /**
     * When false, the tip is hidden and every configure and start path skips positioning it.
     */
    private boolean tipEnabled = true;
    /**
     * Extra pixels added to the computed margins in setToolTipPosition. Only the seven-argument
     * configureSceneOne sets them, and the newPosition computed for scene X does not include them.
     */
    private int leftMarginShift = 0;
    private int topMarginShift = 0;

    private View viewOfInterest;
    private TIP_POSITION position;

    private Animation pulseAnimation;
    private Activity parentActivity;
    private ImageView tooltipCompleteImage;

    /**
     * originalParams is the tip's own layout params object. setToolTipPosition changes it in place
     * and sets it back on the tip so the new margins take effect.
     */
    private RelativeLayout.LayoutParams originalParams;
    private RelativeLayout.LayoutParams newParams;

    /**
     * Start and end points of the tip's move in startSceneX. Only setToolTipPosition writes
     * originalPosition, and only configureSceneX writes newPosition, so both must have run before
     * startSceneX.
     */
    private ToolTipPosition originalPosition;
    private ToolTipPosition newPosition;

    /**
     * Each constructor hands the rest of the setup to init, so the tooltip view starts out GONE
     * whichever way it is created.
     */
    public Tooltip(final Context context) {
        super(context);
        init(context);
    }

    public Tooltip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Tooltip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns the top-left margins that centre the tip on the anchor chosen by tip_position. It
     * subtracts half the tip size on both axes, and subtracts the status bar height from every top
     * value so that screen y becomes an offset below the status bar. Example: bounds left 100,
     * right 300, top 400, bottom 500, tip size 40, status bar 24, CENTER gives left (300+100)/2-20
     * = 180 and top (400+500)/2-20-24 = 406.
     */
    private ToolTipPosition getToolTipPosition(final TIP_POSITION tip_position) {
        final ToolTipPosition toolTipPosition = new ToolTipPosition();
        // Read as a float, so dimension / 2 keeps any half pixel until the final int cast. The
        // sums of the bounds are still halved with integer division first.
        final float dimension = this.getResources().getDimensionPixelSize(R.dimen.tooltip_tipsize);
        final float statusBarHeight = SDMUtils.getStatusBarHeight(this.parentActivity);

        switch (tip_position) {

        case TOP_LEFT:
            // The corner cases put the tip's centre exactly on the corner, so the tip sticks out
            // half its size past the view.
            toolTipPosition.left = (int) (this.viewOfInterestBounds.left - dimension / 2);
            toolTipPosition.top = (int) (this.viewOfInterestBounds.top - dimension / 2 - statusBarHeight);
            break;
        case TOP:
            toolTipPosition.left = (int) ((this.viewOfInterestBounds.right + this.viewOfInterestBounds.left) / 2 - dimension / 2);
            toolTipPosition.top = (int) (this.viewOfInterestBounds.top - dimension / 2 - statusBarHeight);
            break;
        case TOP_RIGHT:
            toolTipPosition.left = (int) (this.viewOfInterestBounds.right - dimension / 2);
            toolTipPosition.top = (int) (this.viewOfInterestBounds.top - dimension / 2 - statusBarHeight);
            break;

        case LEFT:
            toolTipPosition.left = (int) (this.viewOfInterestBounds.left - dimension / 2);
            toolTipPosition.top = (int) ((this.viewOfInterestBounds.top + this.viewOfInterestBounds.bottom) / 2 - dimension / 2 - statusBarHeight);
            break;
        case CENTER_LEFT:
            // Quarter of the way across: with left 100, right 300 and tip size 40 this gives 100 +
            // 200/4 - 20 = 130.
            toolTipPosition.left = (int) (this.viewOfInterestBounds.left + (this.viewOfInterestBounds.right - this.viewOfInterestBounds.left) / 4 - dimension / 2);
            toolTipPosition.top = (int) ((this.viewOfInterestBounds.top + this.viewOfInterestBounds.bottom) / 2 - dimension / 2 - statusBarHeight);
            break;
        case CENTER:
            toolTipPosition.left = (int) ((this.viewOfInterestBounds.right + this.viewOfInterestBounds.left) / 2 - dimension / 2);
            toolTipPosition.top = (int) ((this.viewOfInterestBounds.top + this.viewOfInterestBounds.bottom) / 2 - dimension / 2 - statusBarHeight);
            break;
        case CENTER_RIGHT:
            // Three quarters across: with the same bounds this gives 100 + 200*3/4 - 20 = 230. The
            // multiplication runs before the division, so the integer result is not truncated
            // early.
            toolTipPosition.left = (int) (this.viewOfInterestBounds.left + (this.viewOfInterestBounds.right - this.viewOfInterestBounds.left) * 3 / 4 - dimension / 2);
            toolTipPosition.top = (int) ((this.viewOfInterestBounds.top + this.viewOfInterestBounds.bottom) / 2 - dimension / 2 - statusBarHeight);
            break;
        case RIGHT:
            toolTipPosition.left = (int) (this.viewOfInterestBounds.right - dimension / 2);
            toolTipPosition.top = (int) ((this.viewOfInterestBounds.top + this.viewOfInterestBounds.bottom) / 2 - dimension / 2 - statusBarHeight);
            break;

        case BOTTOM_LEFT:
            toolTipPosition.left = (int) (this.viewOfInterestBounds.left - dimension / 2);
            toolTipPosition.top = (int) (this.viewOfInterestBounds.bottom - dimension / 2 - statusBarHeight);
            break;
        case BOTTOM:
            toolTipPosition.left = (int) ((this.viewOfInterestBounds.right + this.viewOfInterestBounds.left) / 2 - dimension / 2);
            toolTipPosition.top = (int) (this.viewOfInterestBounds.bottom - dimension / 2 - statusBarHeight);
            break;
        case BOTTOM_RIGHT:
            toolTipPosition.left = (int) (this.viewOfInterestBounds.right - dimension / 2);
            toolTipPosition.top = (int) (this.viewOfInterestBounds.bottom - dimension / 2 - statusBarHeight);
            break;
        // Every enum value has its own case, so this branch is only reached by values added later,
        // and it returns 0,0. A null position throws NullPointerException at the switch.
        default:
            break;
        }
        return toolTipPosition;
    }

    /**
     * Measures the view of interest now and writes the anchored margins, plus the shifts, straight
     * onto the tip. It does nothing until a view of interest is set.
     */
    private void setToolTipPosition() {
        if (this.viewOfInterest != null && this.viewOfInterestBounds != null) {
            // Before layout the rect can still read 0,0, which is why the retry loop in
            // startSceneOne calls this method again.
            this.viewOfInterest.getGlobalVisibleRect(this.viewOfInterestBounds);

            LogUtility.i(TAG, "Left: " + this.viewOfInterestBounds.left);
            LogUtility.i(TAG, "Top:  " + this.viewOfInterestBounds.top);
            this.originalParams = (RelativeLayout.LayoutParams) this.tip.getLayoutParams();
            this.originalPosition = getToolTipPosition(this.position);
            this.originalParams.leftMargin = this.originalPosition.left + this.leftMarginShift;
            this.originalParams.topMargin = this.originalPosition.top + this.topMarginShift;
            tip.setLayoutParams(this.originalParams);

        }

    }

    /**
     * TimerTask runs on a background thread, so the callback is sent back to the UI thread through
     * parentActivity. That field must have been set by configureSceneOne first. Each call creates
     * its own Timer.
     */
    private void startSceneXCompleteTimer() {
        (new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    parentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onStepXComplete();
                        }
                    });
                }
            }
        }, DELAY);
    }

    /**
     * Cross-fades the message box out and the completion panel in. An empty or null message keeps
     * the panel's earlier text. The step-complete timer starts when the fade-in starts, so
     * onStepXComplete arrives about one DELAY later.
     */
    public void CompleteSceneX(final String message) {

        if (!TextUtils.isEmpty(message)) {
            tooltipMessageComplete.setText(message);
        }
        final Animation tooltipOut = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_fade_out);
        final Animation tooltipCompleteIn = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_fade_in);
        tooltipOut.setAnimationListener(new AnimationListener() {

            public void onAnimationEnd(final Animation arg0) {
                // INVISIBLE rather than GONE, so finishTooltip, which skips only GONE parts, still
                // slides this box out, and startSceneX can fade it back in.
                tooltip.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(final Animation arg0) {
            }

            public void onAnimationStart(final Animation arg0) {
            }
        });
        tooltipCompleteIn.setAnimationListener(new AnimationListener() {

            public void onAnimationEnd(final Animation arg0) {
            }

            public void onAnimationRepeat(final Animation arg0) {
            }

            public void onAnimationStart(final Animation arg0) {
                tooltipComplete.setVisibility(View.VISIBLE);
                startSceneXCompleteTimer();
            }
        });

        tooltip.startAnimation(tooltipOut);
        tooltipComplete.startAnimation(tooltipCompleteIn);
    }

    /**
     * Stores the margin shifts in fields before delegating, so the startSceneOne retry loop also
     * uses them.
     */
    public void configureSceneOne(final Activity activity, final String message, final View viewOfInterest, TIP_POSITION position, int leftMarginShift,
            int topMarginShift,
            final OnTooltipListener listener) {
        this.leftMarginShift = leftMarginShift;
        this.topMarginShift = topMarginShift;
        configureSceneOne(activity, message, viewOfInterest, position, listener);

    }

    /**
     * Must run before startSceneOne. It sets parentActivity, which the status bar lookup and the
     * completion timer need. The message box is shown only for a non-empty message. Call
     * setTipEnabled first, because the tip is positioned only while it is enabled.
     */
    public void configureSceneOne(final Activity activity, final String message, final View viewOfInterest, TIP_POSITION position,
            final OnTooltipListener listener) {
        this.parentActivity = activity;
        if (!TextUtils.isEmpty(message)) {
            tooltipMessage.setText(message);
            tooltip.setVisibility(View.VISIBLE);
        }

        setOnTooltipListener(listener);
        if (this.tipEnabled) {
            this.viewOfInterest = viewOfInterest;
            this.position = position;
            setToolTipPosition();

        }
    }

    /**
     * Only records where the tip should go next: newPosition is computed from the view's current
     * bounds, but the tip is not moved until startSceneX animates it. With the tip enabled,
     * viewOfInterest must not be null. It also re-enables clicks that a tooltip click turned off.
     */
    public void configureSceneX(final String message, final View viewOfInterest, final TIP_POSITION position, final OnTooltipListener listener) {
        if (!TextUtils.isEmpty(message)) {
            tooltipMessage.setText(message);
        }
        setOnTooltipListener(listener);
        setTooltipClickEnabled(true);
        if (this.tipEnabled) {
            this.viewOfInterest = viewOfInterest;
            this.position = position;
            // Overwrites the shared bounds, so from here on the overlay touch test checks the new
            // view of interest.
            this.viewOfInterest.getGlobalVisibleRect(this.viewOfInterestBounds);
            this.newPosition = getToolTipPosition(position);

        }

    }

    /**
     * With animation and the tip enabled, the tip slides out first and then the box and the panel
     * slide out. With animation and no tip, only the box and the panel slide out. Without
     * animation the whole view is hidden at once, and the children keep their visibility.
     */
    public void finishTooltip(boolean animate) {
        if (animate && this.tipEnabled) {
            final Animation tooltipOut = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_slide_out);
            final Animation tooltipCompleteOut = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_slide_out);
            final Animation tipOutLeft = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_slide_out_left);
            tipOutLeft.setAnimationListener(new AnimationListener() {

                public void onAnimationEnd(final Animation arg0) {
                    tip.setVisibility(View.GONE);
                    // Only the box's slide-out carries the listener that hides the whole view, and
                    // it is attached only after the tip has finished sliding out.
                    tooltipOut.setAnimationListener(new AnimationListener() {

                        public void onAnimationEnd(final Animation arg0) {
                            tooltip.setVisibility(View.GONE);
                            tooltipComplete.setVisibility(View.GONE);
                            setVisibility(View.GONE);

                        }

                        public void onAnimationRepeat(final Animation arg0) {
                        }

                        public void onAnimationStart(final Animation arg0) {
                        }
                    });

                    // Parts that are already GONE are not animated again. An INVISIBLE box still
                    // is.
                    if (tooltip.getVisibility() != View.GONE) {
                        tooltip.startAnimation(tooltipOut);
                    }

                    if (tooltipComplete.getVisibility() != View.GONE) {
                        tooltipComplete.startAnimation(tooltipCompleteOut);
                    }

                }

                public void onAnimationRepeat(final Animation arg0) {
                }

                public void onAnimationStart(final Animation arg0) {
                }
            });

            tip.startAnimation(tipOutLeft);
        } else if (animate && !this.tipEnabled) {
            // The completion panel's slide-out has no listener. Hiding the whole view depends on
            // the box's slide-out ending.
            final Animation tooltipOut = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_slide_out);
            final Animation tooltipCompleteOut = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_slide_out);
            tooltipOut.setAnimationListener(new AnimationListener() {
                public void onAnimationEnd(final Animation arg0) {
                    tooltip.setVisibility(View.GONE);
                    tooltipComplete.setVisibility(View.GONE);
                    setVisibility(View.GONE);
                }

                public void onAnimationRepeat(final Animation arg0) {
                }

                public void onAnimationStart(final Animation arg0) {
                }
            });
            
            if (tooltip.getVisibility() != View.GONE) {
                tooltip.startAnimation(tooltipOut);
            }

            if (tooltipComplete.getVisibility() != View.GONE) {
                tooltipComplete.startAnimation(tooltipCompleteOut);
            }

        } else {
            setVisibility(View.GONE);

        }

    }

    /**
     * Starts hidden and inflates the layout with attachToRoot true, so root is this view and the
     * lookups below find its children. The tip is brought to the front so it draws above the
     * overlay and the box.
     */
    public void init(final Context context) {
        this.setVisibility(View.GONE);
        mContext = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.layout_tooltips, this, true);
        this.overlay = (RelativeLayout) root.findViewById(R.id.tooltip_overlay);
        this.tip = (ImageView) root.findViewById(R.id.tip);
        this.tip.bringToFront();

        this.tooltip = (RelativeLayout) root.findViewById(R.id.tooltip_container);
        this.tooltipClose = (ImageView) root.findViewById(R.id.tooltip_close);
        this.tooltipMessage = (TextView) root.findViewById(R.id.tooltip_message);

        this.tooltipComplete = (LinearLayout) root.findViewById(R.id.tooltip_container_complete);
        this.tooltipCompleteImage = (ImageView) root.findViewById(R.id.tooltip_complete);
        this.tooltipMessageComplete = (TextView) root.findViewById(R.id.tooltip_message_complete);

        // Returns true, so this listener consumes every touch and views underneath never get it.
        // It also runs for each down, move and up event, and the click flag is what stops one
        // gesture from firing several callbacks. Bounds checks are strict, so a touch exactly on
        // an edge counts as an overlay click.
        this.overlay.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getRawX() > viewOfInterestBounds.left && event.getRawX() < viewOfInterestBounds.right && event.getRawY() > viewOfInterestBounds.top
                        && event.getRawY() < viewOfInterestBounds.bottom && isTooltipClickEnabled() && listener != null) {
                    listener.onToolTipClick();
                    pulseEnabled = false;
                    setTooltipClickEnabled(false);
                } else if (isTooltipClickEnabled()) {
                    if (listener != null) {
                        listener.onOverlayClick();
                        setTooltipClickEnabled(false);
                        // Handler with no arguments binds to the looper of the calling thread.
                        // Touch callbacks run on the UI thread, so clicks come back on after 100
                        // ms there.
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                setTooltipClickEnabled(true);
                            }
                        }, 100);
                    }
                }

                return true;
            }
        });

        // The close button ignores the click flag, so dismiss can be reported at any time.
        this.tooltipClose.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // Same effect as a touch inside the bounds: report the click, stop the pulse loop, and
        // block further clicks until configureSceneX.
        this.tip.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                if (listener != null && isTooltipClickEnabled()) {
                    listener.onToolTipClick();
                    pulseEnabled = false;
                    setTooltipClickEnabled(false);
                }
            }
        });

        // The listener starts the same Animation instance again on the tip each time it ends,
        // which makes an endless pulse while pulseEnabled stays true.
        this.pulseAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_pulse);

        this.pulseAnimation.setAnimationListener(new pulseAnimationListener(this.tip));

    }

    public boolean isTooltipClickEnabled() {
        return this.tooltipClickEnabled;
    }

    public void setOnTooltipListener(final OnTooltipListener tooltipListener) {
        this.listener = tooltipListener;
    }

    /**
     * Changes the tip's visibility at once. It should come before the configure and start calls,
     * because they read the flag.
     */
    public void setTipEnabled(final boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
        if (this.tipEnabled) {
            this.tip.setVisibility(View.VISIBLE);
        } else {
            this.tip.setVisibility(View.GONE);
        }
    }

    public void setTooltipClickEnabled(final boolean clickable) {
        this.tooltipClickEnabled = clickable;
    }

    /**
     * Shows the view, slides the box in, then slides the tip in, then starts the pulse. With the
     * tip enabled, the box waits until the tip has a position.
     */
    public void startSceneOne() {

        //set this view to visible
        setVisibility(View.VISIBLE);

        //Configure the slide in for the tooltip
        final Animation slideInBottom = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_slide_in);

        //Configure slide in left for the tip
        final Animation slideInLeft = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_slide_in_left);

        //add listener for when the tooltip has slide in, we then want to slide left the tip
        slideInBottom.setAnimationListener(new AnimationListener() {

            public void onAnimationEnd(final Animation arg0) {

                //add listener for when tip has slid left we then want to pulse
                slideInLeft.setAnimationListener(new AnimationListener() {

                    public void onAnimationEnd(final Animation arg0) {
                        // Clears the finished slide-in so the pulse starts from the tip's resting
                        // state.
                        Tooltip.this.tip.clearAnimation();
                        Tooltip.this.tip.startAnimation(Tooltip.this.pulseAnimation);

                    }

                    public void onAnimationRepeat(final Animation arg0) {

                    }

                    public void onAnimationStart(final Animation arg0) {
                    }
                });

                if(Tooltip.this.tipEnabled){
                    Tooltip.this.tip.setVisibility(View.VISIBLE);
                    Tooltip.this.tip.startAnimation(slideInLeft);
                }
              
                Tooltip.this.tooltip.clearAnimation();
            }

            public void onAnimationRepeat(final Animation arg0) {

            }

            public void onAnimationStart(final Animation arg0) {

            }
        });

        // Checks the bounds right away, then every 100 ms, up to 100 times, about ten seconds in
        // all. A view sitting exactly at 0,0 never passes the check. If every try fails, posting
        // stops and the box never slides in.
        if (this.tipEnabled) {
            // retries positioning the tip until the view of interest has bounds, up to 100 times
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                int count = 0;

                @Override
                public void run() {
                    this.count++;
                    // Any non-zero left or top counts as measured. A view at left 0 but top 300
                    // still passes.
                    if (Tooltip.this.viewOfInterestBounds.left > 0 || Tooltip.this.viewOfInterestBounds.top > 0) {
                        Tooltip.this.tooltip.startAnimation(slideInBottom);
                    } else {
                        if (this.count < 100) {
                            setToolTipPosition();
                            handler.postDelayed(this, 100);
                        }
                    }
                }
            });
        } else {
            this.tooltip.startAnimation(slideInBottom);
        }

    }

    /**
     * Cross-fades the completion panel out and the box in. At the same time it moves the tip from
     * originalPosition to newPosition over one second, then turns the pulse back on.
     * configureSceneX must have run first, otherwise newPosition is null.
     */
    public void startSceneX() {
        final Animation tooltipOut = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_fade_out);
        final Animation tooltipIn = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_fade_in);

        tooltipOut.setAnimationListener(new AnimationListener() {

            public void onAnimationEnd(final Animation arg0) {
                tooltipComplete.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(final Animation arg0) {
            }

            public void onAnimationStart(final Animation arg0) {
            }
        });
        tooltipIn.setAnimationListener(new AnimationListener() {

            public void onAnimationEnd(final Animation arg0) {
            }

            public void onAnimationRepeat(final Animation arg0) {
            }

            public void onAnimationStart(final Animation arg0) {
                tooltip.setVisibility(View.VISIBLE);
            }
        });

        this.tooltip.setVisibility(View.VISIBLE);
        this.tooltipComplete.setVisibility(View.VISIBLE);
        this.tooltip.startAnimation(tooltipIn);
        this.tooltipComplete.startAnimation(tooltipOut);

        final Animation moveAnimation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Tooltip.this.tip.getLayoutParams();

                params.leftMargin = (int) (Tooltip.this.originalPosition.left + (Tooltip.this.newPosition.left - Tooltip.this.originalPosition.left) * interpolatedTime);

                params.topMargin = (int) (Tooltip.this.originalPosition.top + (Tooltip.this.newPosition.top - Tooltip.this.originalPosition.top) * interpolatedTime);

                Tooltip.this.tip.setLayoutParams(params);

            }
        };
        moveAnimation.setDuration(1000);
        moveAnimation.setAnimationListener(new AnimationListener() {

            public void onAnimationEnd(final Animation arg0) {
                // Turns the pulse back on after a tooltip click turned it off, so the loop keeps
                // restarting at the new spot.
                Tooltip.this.pulseEnabled = true;
                Tooltip.this.tip.startAnimation(Tooltip.this.pulseAnimation);

            }

            public void onAnimationRepeat(final Animation arg0) {

            }

            public void onAnimationStart(final Animation arg0) {

            }
        });

        // Starting this on the tip replaces whatever animation the tip was running, including the
        // pulse.
        this.tip.startAnimation(moveAnimation);
    }

    /**
     * Holds the view to pulse and starts the shared pulseAnimation again on it at each end, but
     * only while the outer pulseEnabled flag is true.
     */
    private class pulseAnimationListener implements AnimationListener {

        View view;

        public pulseAnimationListener(View view) {
            this.view = view;
        }

        public void onAnimationEnd(final Animation arg0) {

            if (Tooltip.this.pulseEnabled) {
                this.view.startAnimation(Tooltip.this.pulseAnimation);
            }
        }

        public void onAnimationRepeat(final Animation arg0) {

        }

        public void onAnimationStart(final Animation arg0) {

        }
    }

    /**
     * Left and top margins in pixels for the tip inside this layout, as computed by
     * getToolTipPosition.
     */
    private class ToolTipPosition {
        int left, top;
    }

}
