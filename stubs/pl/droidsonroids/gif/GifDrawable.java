/*
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder is built for Android
 * devices only. It reads the GIF's size, frames and frame delays itself, plays the frames on
 * the main thread's clock with the loop count and listeners of the original, and draws the
 * first frame as Android decodes it; drawing each later frame is left to a device.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {

    private static final int DEFAULT_DELAY_MS = 100;

    private final int mWidth;
    private final int mHeight;
    private final List<Integer> mDelays = new ArrayList<>();
    private final Bitmap mFirstFrame;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Starts at 0, which advance treats as looping without end. readFrames skips application
     * extensions, so the GIF's own loop count is never read. The library instead starts from the
     * loop count stored in the file.
     */
    private int mLoopCount;
    private int mFrame;
    private int mLoop;
    private boolean mPlaying;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        byte[] data = read(res.openRawResource(id));
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF");
        }
        mWidth = u16(data, 6);
        mHeight = u16(data, 8);
        readFrames(data);
        mFirstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        start();
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int u16(byte[] data, int at) {
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
    }

    private static int skipColorTable(int packed, int at) {
        return (packed & 0x80) != 0 ? at + 3 * (1 << ((packed & 7) + 1)) : at;
    }

    private static int skipSubBlocks(byte[] data, int at) {
        while (at < data.length && data[at] != 0) {
            at += (data[at] & 0xff) + 1;
        }
        return at + 1;
    }

    /** Walks the blocks after the header: one delay per image, from the graphic control before it. */
    private void readFrames(byte[] data) throws IOException {
        int at = skipColorTable(data[10] & 0xff, 13);
        int delay = DEFAULT_DELAY_MS;
        while (at < data.length) {
            int block = data[at] & 0xff;
            if (block == 0x3B) {
                break;
            } else if (block == 0x21 && at + 1 < data.length) {
                if ((data[at + 1] & 0xff) == 0xF9 && at + 6 < data.length) {
                    int hundredths = u16(data, at + 4);
                    delay = hundredths > 0 ? hundredths * 10 : DEFAULT_DELAY_MS;
                }
                at = skipSubBlocks(data, at + 2);
            } else if (block == 0x2C && at + 10 < data.length) {
                at = skipColorTable(data[at + 9] & 0xff, at + 10);
                at = skipSubBlocks(data, at + 1);
                mDelays.add(delay);
                delay = DEFAULT_DELAY_MS;
            } else {
                throw new IOException("broken GIF at byte " + at);
            }
        }
        if (mDelays.isEmpty()) {
            throw new IOException("GIF without frames");
        }
    }

    private void advance() {
        if (!mPlaying) {
            return;
        }
        mFrame++;
        if (mFrame == mDelays.size()) {
            mFrame = 0;
            int completed = mLoop++;
            if (mLoopCount != 0 && mLoop >= mLoopCount) {
                mPlaying = false;
                mFrame = mDelays.size() - 1;
            }
            for (AnimationListener listener : mListeners) {
                listener.onAnimationCompleted(completed);
            }
        }
        if (mPlaying) {
            mHandler.removeCallbacks(mNextFrame);
            mHandler.postDelayed(mNextFrame, mDelays.get(mFrame));
        }
        invalidateSelf();
    }

    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    public boolean removeAnimationListener(AnimationListener listener) {
        return mListeners.remove(listener);
    }

    /** Plays again from the first frame and the first loop. */
    public void reset() {
        mFrame = 0;
        mLoop = 0;
        mPlaying = false;
        start();
    }

    @Override
    public void start() {
        if (!mPlaying) {
            mPlaying = true;
            mHandler.postDelayed(mNextFrame, mDelays.get(mFrame));
        }
    }

    @Override
    public void stop() {
        mPlaying = false;
        mHandler.removeCallbacks(mNextFrame);
    }

    @Override
    public boolean isRunning() {
        return mPlaying;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFirstFrame != null) {
            canvas.drawBitmap(mFirstFrame, null, getBounds(), mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
