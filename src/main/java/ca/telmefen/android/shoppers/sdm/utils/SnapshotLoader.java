/*
 * Loads one video frame on a background thread and shows it in an ImageView. The caller sets the
 * frame time with setLastFramePos and the target view with setTargetImageView, then calls execute
 * with a MediaMetadataRetriever. doInBackground grabs the frame, and onPostExecute puts the bitmap
 * into the view on the UI thread and makes it visible.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

public class SnapshotLoader extends AsyncTask<MediaMetadataRetriever, Void, Bitmap> {
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Frame position in microseconds, the unit getFrameAtTime expects.
     */
    private long time;
    private ImageView targetImageView;


    @Override
    protected Bitmap doInBackground(MediaMetadataRetriever... params) {
        metadataRetriever = params[0];

        if (metadataRetriever != null) {
            try {
                Bitmap lastFrame = metadataRetriever.getFrameAtTime(time);
                return lastFrame;

            } catch (OutOfMemoryError oom) {
            }
        }

        return null;
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        // The view is shown even when the result is null, so it then appears with no image.
        if (targetImageView != null) {
            targetImageView.setImageBitmap(result);
            targetImageView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPreExecute() {
    }


    @Override
    protected void onProgressUpdate(Void... values) {
    }


    /**
     * Converts the given value, treated as milliseconds, to microseconds, so 5000 becomes
     * 5,000,000. It must be called before execute, or the frame at time 0 is used.
     */
    public void setLastFramePos(int videoDuration) {
        this.time = videoDuration * 1000;
    }


    public void setTargetImageView(ImageView targetImageView) {
        this.targetImageView = targetImageView;
    }

}
