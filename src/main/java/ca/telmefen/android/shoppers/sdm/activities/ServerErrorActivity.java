/*
 * After OfflineActivity's onCreate, this screen replaces the need_internet text with the server
 * error string, and pressing back finishes it with a slide-out-to-bottom animation.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.os.Bundle;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

public class ServerErrorActivity extends OfflineActivity {

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SDMTextView txt = (SDMTextView) findViewById(R.id.need_internet);
		txt.setText(R.string.server_error);
	}
}
