/*
 * Shows the member's card number and a UPC-A barcode in sensor landscape at full screen
 * brightness. onCreate saves the current brightness before raising it, and onStop restores that
 * value. onStop also calls setCardViewEnabled(true) on the application, which undoes the false
 * that onCreate sets when the EXTRA_OFFLINE_MODE extra is true. When the user is logged in, one
 * analytics event is sent carrying the secured card number.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.utils.ZxingUtils;

public class CardAccessActivity extends Activity {
	
	/**
	 * Holds -1 until onCreate reads the real level, and onStop restores whatever value this holds.
	 */
	private float currentBrightness = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardaccess);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// Record current screen brightness
		currentBrightness = SDMUtils.getCurrentBrightness(this);
		// Set to the max. brightness
		SDMUtils.setBrightness(this, 1f);
		
		// Display card number
		TextView cardNumView = (TextView) findViewById(R.id.card_num);
		String cardNum = SDMUtils.getFormatedCardNumber(this);
		cardNumView.setText(getString(R.string.card_num_head) + " " + cardNum);
		
		// Display UPC barcode
		ImageView barcodeImgView = (ImageView) findViewById(R.id.digital_card_barcode);
		DisplayMetrics display = getResources().getDisplayMetrics();
		// The barcode is 70% of the screen width in pixels, truncated, so a 1080 px wide screen
		// gives 756.
		int screenWidth = (int) (display.widthPixels * 0.7);
		// The height is the barcode_height integer plus 15, taken as dp and converted to pixels,
		// so a value of 60 at density 2.0 gives 150 px.
		int barcodeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.barcode_height) + 15, display);
		// The encoded digits are the barcode_num_head string followed by the card number with its
		// spaces removed.
		Bitmap barhbitmap = ZxingUtils.generateUPCABitmap(getString(R.string.barcode_num_head) + cardNum.replace(" ", ""), screenWidth, barcodeHeight);

		// If generation returns null, the image view keeps its layout content.
		if (barhbitmap != null) {
			barcodeImgView.setImageBitmap(barhbitmap);
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			boolean offlineModeEnabled = intent.getBooleanExtra("EXTRA_OFFLINE_MODE", false);
			if (offlineModeEnabled) {
				((SDMApplication) getApplication()).setCardViewEnabled(false);
			}
		}
		
		if (SDMPreference.getInstance(this).isLogin()) {
			SDMAnalytics.getInstance(this).getAdvancedAnalytics()
			
				.setCategory("Optimum Card Scan Mode")
				.setAction("Tilt")
				.setLabel("Tilt to Display Barcode")
				
				//CustomerKey
				.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
						SDMPreference.getInstance(this).getSecuredCardNumber())
			.send();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// restore the screen brightness
		SDMUtils.setBrightness(this, currentBrightness);
		
		((SDMApplication) getApplication()).setCardViewEnabled(true);
	}
}
