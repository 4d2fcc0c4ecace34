/*
 * Shows URL images in ImageViews: a hit in this instance's memory cache is set at once; otherwise
 * the download runs on MyConstant.EXECUTOR_SERVICE, the bitmap is cached, and setting it is posted
 * to the main thread. As rows get recycled, each view's latest requested URL is recorded first,
 * and a finished download is shown only if the view still wants that same URL.
 */
package com.peltera.wqt.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.peltera.wqt.util.MyConstant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载网络图片到 ImageView，已加载的图片缓存在内存中
 */
public class ImageLoader {
	/** 每个 ImageLoader 各自缓存（列表或页面关闭后随之释放） */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/** 每个 ImageView 最后请求的 url，防止列表复用时显示错图 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * @param onlyCache true 时只从缓存取，不下载
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean onlyCache) {
		// Recorded before the cache lookup, so any older download still running for this view
		// finds a different URL when it finishes and is not shown.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (onlyCache)
			return;
		MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				// A failed download is not cached, so a later call for the same URL tries again.
				if (loaded == null)
					return;
				cache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}


	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
