/*
 * Runs an endless loading animation: a background animates in, then four drawables are shown one
 * after another in an ImageView, each with its own short animation, and finally both views animate
 * out and the cycle restarts. Timing is driven by animation-end callbacks that post the next step
 * to a Handler. The images list acts as a queue that startAnimation refills and
 * startImageAnimation drains from the front.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ca.telmefen.android.shoppers.sdm.R;

import java.util.ArrayList;

public class LoadingImage extends FrameLayout {

    /**
     * image shows the current step's drawable; background is the view animated in at the start and
     * out at the end of each cycle.
     */
    private ImageView image, background;
    private ArrayList<Integer> images;
    /**
     * Delay in milliseconds before the first cycle starts; later cycles start with no offset.
     */
    private final int START_OFFSET = 350;
    /**
     * Duration in milliseconds applied to every per-image and closing animation.
     */
    private final int DURATION = 250;

    public LoadingImage(Context context) {
        this(context, null);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflating with this as the parent attaches the layout's views directly under this
        // FrameLayout.
        View view = View.inflate(context, R.layout.view_loadingimage, this);
        image = (ImageView) view.findViewById(R.id.image);
        background = (ImageView) view.findViewById(R.id.bg);
        final int padding = getResources().getDimensionPixelSize(R.dimen.margin_5times);
        setPadding(padding, padding, padding, padding);
        images = new ArrayList<Integer>();
    }

    /**
     * Refills the queue with four drawables. It is called only at inflate and after the closing
     * animation, both times with the queue empty, so each cycle shows exactly four images.
     */
    private void startAnimation(int startOffset) {
        background.clearAnimation();
        image.clearAnimation();

        images.add(R.drawable.loading_home);
        images.add(R.drawable.loading_flyer);
        images.add(R.drawable.loading_coupons);
        images.add(R.drawable.loading_pharma);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_in);
        anim.setStartOffset(startOffset);

        background.setAnimation(anim);

        startImageAnimation(startOffset);
    }

    /**
     * Shows the head of the queue and removes it, or, when the queue is empty, runs the closing
     * animations and returns. For timing: after an image's 250 ms animation ends, the next call
     * comes 1500 ms later and its animation waits a further 500 ms, so each later image starts
     * about 2250 ms after the previous one did.
     */
    private void startImageAnimation(int currentOffset) {
        image.clearAnimation();

        if (images.size() > 0) {
            image.setImageResource(images.get(0));
            images.remove(0);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            anim.setDuration(DURATION);
            anim.setFillAfter(true);
            image.setAnimation(anim);
            image.setImageDrawable(null);

            anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_out);
            anim.setDuration(DURATION);
            anim.setFillAfter(true);

            background.setAnimation(anim);

            // Only the background animation's end drives the restart, 500 ms later and with no
            // start offset.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The no-argument Handler binds to the calling thread's looper, here the UI
                    // thread on which animation callbacks run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAnimation(0);
                        }
                    }, 500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_image);
        anim.setStartOffset(currentOffset);
        anim.setDuration(DURATION);
        image.setAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dropping the background animation here leaves the background static while the
                // later images play.
                background.clearAnimation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startImageAnimation(500);
                    }
                }, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Starts the loop once the children exist. onFinishInflate runs only when the view is inflated
     * from XML, so a view built in code does not animate on its own.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        startAnimation(START_OFFSET);
    }
}
