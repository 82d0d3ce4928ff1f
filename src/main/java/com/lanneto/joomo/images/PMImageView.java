package com.lanneto.joomo.images;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * An image view that loads its picture from a URL with an ImageLoader.
 */
public class PMImageView extends NetworkImageView {

	public PMImageView(Context context) {
		super(context);
	}

	public PMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PMImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
