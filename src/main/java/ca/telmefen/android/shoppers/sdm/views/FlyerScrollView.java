/*
 * ScrollView that drops fling gestures unless they are switched on and passes each new vertical
 * scroll offset to a listener.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FlyerScrollView extends ScrollView{

	public boolean isFlingEnabled;
	private String TAG = "FlyerScrollView";
	public ScrollViewListener callback;

   public void setCallBack(ScrollViewListener callback) {
		this.callback = callback;
	}
	
	public void setFlingEnabled(boolean isFlingEnabled){
		this.isFlingEnabled = isFlingEnabled;
	}

	public FlyerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public FlyerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FlyerScrollView(Context context) {
		super(context);
	}
	
	public interface ScrollViewListener {
		void onScrollChanged(int scroll);
	}


	/**
	 * isFlingEnabled starts false, so flings are dropped until setFlingEnabled(true) is called.
	 */
	@Override
	public void fling (int velocity) {
		if (isFlingEnabled) {
			super.fling(velocity);
		}
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		
		int scrollPos = this.getScrollY();
		callback.onScrollChanged(scrollPos);
	}
}
