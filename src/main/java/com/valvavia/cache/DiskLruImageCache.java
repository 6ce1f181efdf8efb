/*
 * Stores bitmaps as compressed files in a named folder under the app cache directory. DiskLruCache
 * evicts the least recently used entries once the size limit is passed. The constructor opens the
 * cache once; if opening fails, the cache stays null and put and getBitmap do nothing and return
 * null. Each key holds one value: put compresses a bitmap with the format and quality set at
 * construction, and getBitmap decodes it back.
 */
package com.valvavia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept on disk in a folder of the app's cache directory, least recently used first out
 */
public class DiskLruImageCache {

	/**
	 * DiskLruCache discards existing entries when it is opened with a different app version.
	 */
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private DiskLruCache mDiskCache;
	private Bitmap.CompressFormat mCompressFormat;
	private int mCompressQuality;
	private File cacheFolder;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		cacheFolder = new File(context.getCacheDir(), uniqueName);
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
		try {
			mDiskCache = DiskLruCache.open(cacheFolder, APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			Log.e(DiskLruImageCache.class.getName(), "open failed", e);
		}
	}

	public void put(String key, Bitmap bitmap) {
		if (mDiskCache == null) {
			return;
		}
		try {
			DiskLruCache.Editor editor = mDiskCache.edit(key);
			// edit returns null while another edit of the same key is still open, so a concurrent
			// put is dropped rather than waiting.
			if (editor == null) {
				return;
			}
			OutputStream out = editor.newOutputStream(0);
			boolean written = bitmap.compress(mCompressFormat, mCompressQuality, out);
			out.close();
			// A failed compress aborts the edit, which leaves any earlier value of the key in
			// place.
			if (written) {
				editor.commit();
				mDiskCache.flush();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			Log.e(DiskLruImageCache.class.getName(), "put failed", e);
		}
	}

	public Bitmap getBitmap(String key) {
		if (mDiskCache == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			snapshot.close();
			return bitmap;
		} catch (IOException e) {
			Log.e(DiskLruImageCache.class.getName(), "get failed", e);
			return null;
		}
	}

	public File getCacheFolder() {
		return cacheFolder;
	}
}
