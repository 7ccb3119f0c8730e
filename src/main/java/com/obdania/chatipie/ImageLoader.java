/*
 * Each display call queues a job on a pool of three threads. The job takes the cached bitmap for
 * the URL, or downloads and decodes it and caches it, then posts the view update to a Handler on
 * the main looper. The cache and the pool belong to one loader, so screens that create a new
 * loader each time share nothing.
 */
package com.obdania.chatipie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the image at a URL off the UI thread, keeps it in a memory cache and sets it on the view
 * on the UI thread. A failed load leaves the view as it was.
 */
public class ImageLoader {

	/**
	 * The map is synchronized because the three pool threads read and write it at once. Two jobs
	 * for the same uncached URL both download it, and the later put wins.
	 */
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, null);
	}

	/**
	 * The same for cover pictures, shown centre-cropped.
	 */
	public void DisplayImageC(String url, ImageView imageView) {
		display(url, imageView, ScaleType.CENTER_CROP);
	}

	private void display(final String url, final ImageView imageView,
			final ScaleType scaleType) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cache.get(url);
				try {
					if (bitmap == null) {
						URLConnection conn = new URL(url).openConnection();
						// Connecting and reading each get ten seconds, so a stalled host frees its
						// pool thread.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// decodeStream gives null for data it cannot decode; that case, like any
				// exception, stops the job here and leaves the view untouched.
				if (bitmap == null)
					return;
				cache.put(url, bitmap);
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (scaleType != null)
							imageView.setScaleType(scaleType);
						imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}
}
