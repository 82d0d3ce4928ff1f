/*
 * Shows an animated GIF, chosen by a boolean resource and scaled to the screen width, and replays
 * it with a pause between loops. init inflates the layout, loads the GIF, sizes the view and
 * registers a listener. After each finished loop, that listener stops playback and restarts it
 * five seconds later through a Handler. removeListeners stops playback and detaches that listener.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ca.telmefen.android.shoppers.sdm.R;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifOptimumView extends FrameLayout {

    private Context mContext;
    private GifImageView mGifView;
    private GifDrawable mGifFromResource;
    private AnimationListener mAnimationListener;
    private final int MAX_ANIM_LOOP_COUNT = 0xFFFF;
    private final int LOOP_DELAY_TIME_IN_MS = 5000;

    public GifOptimumView(Context context) {
        super(context);
        this.mContext = context;
        this.init();
    }

    public GifOptimumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.init();
    }

    public GifOptimumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.layout_gif_optimum_view, this);

        try {
            mGifView = (GifImageView) view.findViewById(R.id.gif_view);
            mGifFromResource = new GifDrawable(mContext.getResources(), mContext.getResources().getBoolean(R.bool.isPharmaprix) ? R.raw.card_animation_drew_phx : R.raw.card_animation_drew_sdm);
            // Created during init, so the delayed restarts run on the looper of the thread that
            // builds the view.
            final Handler mLoopHandler = new Handler();

            mAnimationListener = new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {

                    // On the loop numbered one below the loop count, the drawable is reset after
                    // the delay instead of being stopped and restarted.
                    if (loopNumber == MAX_ANIM_LOOP_COUNT - 1) {
                        mLoopHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mGifFromResource.reset();
                            }
                        }, LOOP_DELAY_TIME_IN_MS);
                    } else {
                        mGifFromResource.stop();

                        mLoopHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mGifFromResource.start();
                            }
                        }, LOOP_DELAY_TIME_IN_MS);
                    }
                }
            };

            mGifFromResource.setLoopCount(MAX_ANIM_LOOP_COUNT);
            mGifView.setImageDrawable(mGifFromResource);
            // Keeps the GIF's aspect ratio at full screen width: a 400x200 GIF on a
            // 1080-pixel-wide screen gives 0.5 * 1080 = 540 pixels of height.
            double dRatio = (double) mGifFromResource.getIntrinsicHeight() / (double) mGifFromResource.getIntrinsicWidth();

            // Relies on the inflated gif_view already having layout params from its parent in the
            // layout.
            mGifView.getLayoutParams().height = (int) (dRatio * getContext().getResources().getDisplayMetrics().widthPixels);

            mGifFromResource.addAnimationListener(mAnimationListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void removeListeners() {
        if (mGifFromResource.isPlaying())
            mGifFromResource.stop();

        mGifFromResource.removeAnimationListener(mAnimationListener);
    }
}
