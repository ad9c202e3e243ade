/*
 * Creates the app's Volley request queue and an image loader backed by a small in-memory bitmap
 * cache. initVolley must run before getImageLoader, which returns null until then.
 */
package com.example.zbclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列与图片加载器
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	public static void initVolley(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		// With no sizeOf override, LruCache counts entries, so this holds at most 20 bitmaps
		// whatever their size.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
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

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
