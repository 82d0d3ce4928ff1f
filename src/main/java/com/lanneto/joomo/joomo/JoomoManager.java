/*
 * A lazily created, process-wide holder. Callers get the single instance, set the API manager and
 * call setupImageLoader once. Until then both getters return null.
 */
package com.lanneto.joomo.joomo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lanneto.joomo.api.APIManager;

/**
 * Holds the application's API manager and its image loader.
 */
public class JoomoManager {

	/**
	 * Created on the first getInstance call; the synchronized method keeps threads from creating
	 * two.
	 */
	private static JoomoManager sJoomoManager;

	private APIManager mAPIManager;
	private ImageLoader mImageLoader;

	private JoomoManager() {
	}

	public static synchronized JoomoManager getInstance() {
		if (sJoomoManager == null) {
			sJoomoManager = new JoomoManager();
		}
		return sJoomoManager;
	}

	public APIManager getAPIManager() {
		return mAPIManager;
	}

	public void setAPIManager(APIManager apiManager) {
		this.mAPIManager = apiManager;
	}

	/**
	 * Creates the image loader, with its own request queue and a bitmap cache
	 * of an eighth of the available memory.
	 */
	public void setupImageLoader(Context context) {
		// maxMemory is in bytes, so the budget is in kilobytes: with 256 MB, 262144 KB / 8 = 32768
		// KB.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sized in kilobytes to match the budget's unit, so eviction starts once the
				// cached bitmaps pass it in total.
				return bitmap.getByteCount() / 1024;
			}
		};
		// Calling this again replaces the loader with a new request queue and an empty cache.
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}
}
