/*
 * A FrameLayout that inflates a video layout into itself and joins an OptimusVideoView, a preview
 * image and a play button. A touch-down on the frame or a click on the play button goes to
 * OnTouchVideoView, which toggles playback and shows the play button only while paused. When the
 * video view reports its surface destroyed, the frame at the current position is taken with
 * MediaMetadataRetriever and shown as a still preview. The next toggle hides that preview again.
 * The public methods pass position, playing state, pause and auto-play on to the video view.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import ca.telmefen.android.shoppers.sdm.R;

public class OptimumFrameLayout extends FrameLayout implements View.OnTouchListener {

	private OptimusVideoView mVideoView;
	private ImageButton mPlayBtn;

	private MediaMetadataRetriever mMediaMetadataRetriever;
	private ImageView mPreviewImageView;
	private Context mContext;

	public OptimumFrameLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public OptimumFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public OptimumFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void OnTouchVideoView() {
		// The preview is hidden before toggling so the video surface is not covered.
		mPreviewImageView.setVisibility(GONE);
		if (mVideoView.isPlaying()) {
			mVideoView.pauseVideoByTouching();
			if (mPlayBtn != null) {
				mPlayBtn.setVisibility(VISIBLE);
			}
		} else {
			mVideoView.startVideo();
			if (mPlayBtn != null) {
				mPlayBtn.setVisibility(GONE);
			}
		}
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);

		// Passing this as the root attaches the inflated children to this frame and returns this
		// frame, so the lookups below search this frame's own tree.
		View baseViewAsChild = layoutInflater.inflate(
				R.layout.layout_custom_video_view, this);
		mPreviewImageView = (ImageView)baseViewAsChild.findViewById(R.id.preview_image);
		setOnTouchListener(this);
		mVideoView = (OptimusVideoView) baseViewAsChild
				.findViewById(R.id.main_video_view);
		mVideoView
				.setOnSurfaceTextureListener(new OptimusVideoView.SurfaceTextureListener() {

					@Override
					public void OnDestoryed(Uri videoUri) {
						if (mPlayBtn != null) {
							mPlayBtn.setVisibility(VISIBLE);
						}
						// mMediaMetadataRetriever is assigned only at the end of init, so this
						// callback needs init to have finished.
						mMediaMetadataRetriever.setDataSource(getContext(),
								videoUri);
						try {							
							// getFrameAtTime takes microseconds, so the position is multiplied by
							// 1000, treating it as milliseconds: 2500 becomes 2,500,000.
							Bitmap bitmap = mMediaMetadataRetriever
									.getFrameAtTime(mVideoView
											.getCurrentPosition() * 1000);							
							mPreviewImageView.setImageBitmap(bitmap);
							mPreviewImageView.setVisibility(VISIBLE);
						} catch (OutOfMemoryError e) {
							// If decoding the frame runs out of memory, no preview is shown and
							// the video seeks to its current position instead.
							mVideoView.seekTo(mVideoView.getCurrentPosition());
						}

					}

				});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mPlayBtn != null) {
					mPlayBtn.setVisibility(VISIBLE);
				}
			}
		});
		mPlayBtn = (ImageButton) baseViewAsChild
				.findViewById(R.id.play_button);

		mPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnTouchVideoView();
			}
		});

		mMediaMetadataRetriever = new MediaMetadataRetriever();

	}

	public int getCurrentPos() {
		return mVideoView.getCurrentPosition();
	}

	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN toggles, so a tap toggles once. Returning false leaves the event
		// unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			OnTouchVideoView();
		}
		return false;
	}

	public void pauseVideo() {
		// Acts only while playing. It calls plain pause, while the touch path calls
		// pauseVideoByTouching.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			if (mPlayBtn != null) {
				mPlayBtn.setVisibility(VISIBLE);
			}
		}
	}

	public void setAutoPlay(boolean autoPlay, int startPosition) {
		// The play button is hidden whatever autoPlay is.
		mVideoView.setAutoPlay(autoPlay, startPosition);
		if (mPlayBtn != null) {
			mPlayBtn.setVisibility(GONE);
		}
	}

}
