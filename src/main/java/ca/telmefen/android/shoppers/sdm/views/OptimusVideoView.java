/*
 * Plays a video on a TextureView that listens to its own surface: a MediaPlayer is built when the
 * surface is ready, from the URI held in the view's tag, and released when the surface is
 * destroyed. The playback position survives that gap in mPosition, so a new surface resumes where
 * playback stopped unless auto-play asks for a fixed start. The completion listener is handed to
 * the player only when the player is built. On destruction the video's URI goes to the registered
 * listener.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays the video named by its tag (a URI) on a texture; when the texture
 * goes away it hands the video's URI over so that a still can replace it.
 */
public class OptimusVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface SurfaceTextureListener {
        void OnDestoryed(Uri videoUri);
    }

    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private SurfaceTextureListener mSurfaceTextureListener;
    private boolean mAutoPlay;
    /**
     * Where auto-play starts; used instead of mPosition whenever mAutoPlay is set when the player
     * is built.
     */
    private int mStartPosition;
    /**
     * Last known position in milliseconds while no player exists: set by seekTo and saved when the
     * surface is destroyed.
     */
    private int mPosition;

    public OptimusVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public OptimusVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    private Uri getVideoUri() {
        // No tag means no video, and onSurfaceTextureAvailable then builds no player.
        return getTag() == null ? null : Uri.parse(getTag().toString());
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSurfaceTextureListener(SurfaceTextureListener listener) {
        mSurfaceTextureListener = listener;
    }

    public void setAutoPlay(boolean autoPlay, int startPosition) {
        mAutoPlay = autoPlay;
        mStartPosition = startPosition;
        // With a player already built, auto-play starts at once from the given position; otherwise
        // the settings wait for the next surface.
        if (autoPlay && mMediaPlayer != null) {
            seekTo(startPosition);
            startVideo();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void startVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void pauseVideoByTouching() {
        pause();
    }

    public int getCurrentPosition() {
        // Falls back to the saved position while there is no player.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : mPosition;
    }

    public void seekTo(int position) {
        mPosition = position;
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Uri uri = getVideoUri();
        if (uri == null) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(getContext(), uri);
            mMediaPlayer.setSurface(new Surface(surface));
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            // prepare blocks until the player is ready, so the seek and start below act on a
            // prepared player.
            mMediaPlayer.prepare();
            mMediaPlayer.seekTo(mAutoPlay ? mStartPosition : mPosition);
            if (mAutoPlay) {
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            // A source that cannot be opened leaves the view with no player, and calls such as
            // startVideo then do nothing.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Only a view that had a player saves its position and notifies the listener.
        if (mMediaPlayer != null) {
            mPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.OnDestoryed(getVideoUri());
            }
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
