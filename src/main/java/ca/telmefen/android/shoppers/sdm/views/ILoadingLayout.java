/*
 * Setters for a loading indicator's pull, release, refreshing and last-updated labels, its loading
 * drawable and its text typeface.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel) ;
	public void setRefreshingLabel(CharSequence refreshingLabel);
	public void setReleaseLabel(CharSequence releaseLabel);
	public void setLastUpdatedLabel(CharSequence label);
	public void setLoadingDrawable(Drawable drawable);
	public void setTextTypeface(Typeface tf);
	
}
