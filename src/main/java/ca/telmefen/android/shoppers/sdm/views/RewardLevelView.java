/*
 * Shows one reward row, a cash value and a points count taken from an inflated row layout, placing
 * the dollar sign by language and recolouring both texts together.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;

import java.util.Locale;

public class RewardLevelView extends RelativeLayout {

	private Context mContext;

	private SDMTextView valueText;

	private SDMTextView pointText;

	public RewardLevelView(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedView = inflater.inflate(R.layout.row_reward_level, null);

		valueText = (SDMTextView) inflatedView
				.findViewById(R.id.reward_level_value);
		pointText = (SDMTextView) inflatedView
				.findViewById(R.id.reward_level_point);

		addView(inflatedView);
	}

	/**
	 * French (ISO3 "fra") puts the sign after the amount, so "10" shows as "10 $"; every other
	 * language shows "$10".
	 */
	public void setCashReward(String cashReward) {
		String language = Locale.getDefault().getISO3Language();
		if (language.equals("fra") || language.equals("FRA")) {
			valueText.setText(cashReward + " $");
		} else {
			valueText.setText("$" + cashReward);
		}

	}

	/**
	 * Formats 250 as "250" followed by a space and the localized points string.
	 */
	public void setPoint(int point) {
		setPoint("" + point);
	}

	public void setPoint(String point) {
		pointText.setText(point + " " + mContext.getString(R.string.points));
	}

	/**
	 * Takes a color resource id, not a color value, and resolves it before applying it to both
	 * texts.
	 */
	public void setTextColor(int resColorId) {
		pointText.setTextColor(mContext.getResources().getColor(resColorId));
		valueText.setTextColor(mContext.getResources().getColor(resColorId));
	}
}
