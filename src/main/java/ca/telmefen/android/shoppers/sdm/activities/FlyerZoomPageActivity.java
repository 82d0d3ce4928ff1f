/*
 * Shows one flyer page, passed as the serializable EXTRA_FLYER_PAGE, full screen in a zoomable
 * PhotoView. Picasso loads the thumbnail first, and whether that succeeds or fails, it then loads
 * the full image into the same view, switching the loading and error views. Once the full image is
 * in, zooming out below 70% of its first reported width closes the screen without animation.
 * Logged-in users also send a page-view analytics event with their card number and the page
 * number.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.model.Flyer;

import com.lanneto.joomo.utils.LogUtility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FlyerZoomPageActivity extends Activity {

	private PhotoView mPhotoView;
	private String TAG = "FlyerZoomPageActivity";
	private Flyer.PageThumbnail mPage;
	private View loadingLayout;
	private int screenWidth;
	private View errorMsgTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flyer_zoom_page);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
		mPhotoView = (PhotoView) findViewById(R.id.eflyer_zoom_page);
		loadingLayout = findViewById(R.id.eflyer_zoom_loading);
		// The loading view stays up and the error view hidden until the full-image load reports
		// its outcome.
		loadingLayout.setVisibility(View.VISIBLE);
		errorMsgTextView = findViewById(R.id.eflyer_zoom_error_message);
		errorMsgTextView.setVisibility(View.GONE);

		Intent intent = getIntent();
		if (intent != null) {
			mPage = (Flyer.PageThumbnail) intent
					.getSerializableExtra("EXTRA_FLYER_PAGE");
			if (mPage != null) {
				LogUtility.i(TAG," mPage.ThumbnailUrl ::: "+mPage.ThumbnailUrl);
				LogUtility.i(TAG," mPage.ImageUrl ::: "+mPage.ImageUrl);
				try {
					if (mPage.ThumbnailUrl != null) {
						Picasso.with(FlyerZoomPageActivity.this)
								.load(mPage.ThumbnailUrl.replaceAll(" ", "%20"))
								.placeholder(R.drawable.img_coupon_loading)
								.error(R.drawable.img_coupon_error)
								.into(mPhotoView, new Callback() {

									// Both callbacks chain into the full-image load, so a failed
									// thumbnail still leads to the high-resolution attempt.
									@Override
									public void onSuccess() {
										LogUtility.w(TAG
												,"onSuccess ::: ");
										setHighResolutionImage();

									}

									@Override
									public void onError() {
										LogUtility.w(TAG
												, "onError ::: ");
										setHighResolutionImage();

									}
								});
					} else {
						setHighResolutionImage();
					}
				} catch (Exception e) {
				}
				
				// This runs right after the image loads are started, so the event is sent whatever
				// their outcome.
				if (SDMPreference.getInstance(FlyerZoomPageActivity.this).isLogin()) {
					AdvancedAnalytics aa = SDMAnalytics.getInstance(FlyerZoomPageActivity.this).getAdvancedAnalytics();
					aa
							.setCategory("Flyer: Page View")
							.setAction("Initial Display")
							.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(FlyerZoomPageActivity.this).getSecuredCardNumber())
							.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.FlyerPage.getValue(), mPage.PageNumber);
					aa.send();
				}
			}

		}

	}
    
    /**
     * -1 means no baseline width has been captured yet; the first matrix change after the listener
     * is attached records it.
     */
    private float imageWidth = -1;
    
    private void setHighResolutionImage() {
        // With no full-image URL, the error message shows at once, and whatever the thumbnail load
        // put in the view stays there.
        if (mPage.ImageUrl == null) {
            loadingLayout.setVisibility(View.GONE);
            errorMsgTextView.setVisibility(View.VISIBLE);
            return;
        }
        Picasso.with(FlyerZoomPageActivity.this).load(mPage.ImageUrl.replaceAll(" ", "%20")).error(R.drawable.img_coupon_error).into(
                mPhotoView, new Callback(){

                    @Override
                    public void onError() {
                        loadingLayout.setVisibility(View.GONE);
                		errorMsgTextView.setVisibility(View.VISIBLE);
                    }

					@Override
                    public void onSuccess() {
                        LogUtility.e(TAG
                                , "onSuccess ::: setHighResolutionImage");
                        loadingLayout.setVisibility(View.GONE);
                		errorMsgTextView.setVisibility(View.GONE);
                        
                        // The listener is attached only after the full image loads, so the
                        // zoom-out-to-close gesture applies only to the high-resolution image.
                        mPhotoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

							@Override
							public void onMatrixChanged(RectF rect) {
								if(imageWidth ==-1){
									imageWidth = rect.width();
								}
										
								// With a baseline width of 1000 px, any zoom that shrinks the
								// drawn width below 700 px closes the screen.
								if(rect.width()<(imageWidth*.7f)){
									FlyerZoomPageActivity.this.finish();
									// Zero transitions make the close happen without an exit
									// animation.
									overridePendingTransition(0, 0);
								}
								
							}
						});

                    }

                });
    
    }

}
