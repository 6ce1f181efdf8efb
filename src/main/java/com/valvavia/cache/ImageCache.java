package com.valvavia.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.valvavia.app.KF5Application;

import java.util.regex.Pattern;

/**
 * ImageCache singleton
 * Stores images in an LRU cache and on disk
 */
public enum ImageCache implements Cache{


	INSTANCE;


	/** Maximum size of the disk cache directory, in bytes  */
	private static final int MAX_CACHE_DIR_SIZE = 20 * 1024 * 1024;

	/** In-memory LRU cache for bitmaps */
	private LruCache<String, Object> cache;

	/** Disk cache for application images */
	private DiskLruImageCache diskCache;


	/** Construct a new ImageCache instance */
	private ImageCache() {
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = ((ActivityManager) KF5Application.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		// Capacity is in bytes. For example, a memory class of 64 gives 1024 * 1024 * 64 / 8 =
		// 8,388,608 bytes.
		cache = new LruCache<String, Object>(cacheSize) {
			@Override
			protected int sizeOf(String key, Object value) {
				// The cache size will be measured in bytes rather than number of
				// items
				if (value instanceof Bitmap) {
					// Bitmaps are weighed by their pixel memory. Other values, such as the LOADING
					// marker, take LruCache's default weight of 1.
					return ImageCache.this.getSizeInBytes((Bitmap) value);
				} else {
					return super.sizeOf(key, value);
				}

			}
		};

		Log.d(ImageCache.class.getName(), "Mem class: " + memClass
				+ ", LRU cache size: " + cacheSize);

		diskCache = new DiskLruImageCache(KF5Application.getInstance(),
				"images", MAX_CACHE_DIR_SIZE, Bitmap.CompressFormat.JPEG, 100);

		Log.d(ImageCache.class.getName(), diskCache.getCacheFolder()
				.getAbsolutePath());
	}


	@Override
	public Object getAndStartIfNecessary(String key) {
		if (key.contains("\\")) {
			key = key.replace("\\", "/");
		}
		// Every entry point refines keys the same way, so memory and disk entries for one image
		// share a key.
		key = refineKey(key);

		if (key == null) {
			return null;
		}

		// A reference match means a load is already running, so the caller should not start
		// another.
		if (cache.get(key) == LOADING) {
			return LOADING;
		}

		Bitmap bitmap = (Bitmap) this.cache.get(key);
		if (bitmap != null) {
			return bitmap;
		}

		// On a memory miss the disk is checked, and a disk hit is copied into memory.
		bitmap = diskCache.getBitmap(key);

		if (bitmap != null) {
			cache.put(key, bitmap);
			return bitmap;
		}
		// On a full miss the key is marked as loading and null is returned. The caller must then
		// load the image and call finishLoading.
		cache.put(key, LOADING);
		return null;

	}


	@Override
	public void finishLoading(String key, Object result) {
		key = refineKey(key);
		if (result == null) {
			// A null result drops the LOADING marker, so a later request can start a new load.
			cache.remove(key);
		} else {
			diskCache.put(key, (Bitmap) result);
			this.cache.put(key, result);
		}
	}


	public Bitmap getImageIfExists(String id) {
		id = refineKey(id);
		if (cache.get(id) instanceof Bitmap) {
			return (Bitmap) cache.get(id);
		} else {
			return diskCache.getBitmap(id);
		}
	}


	/** Strips every character that is not allowed in a disk cache key */
	private String refineKey(String id) {
		id = id.toLowerCase();
		if (!VALID_DISK_CACHE_KEY.matcher(id).matches()) {
			StringBuilder sb = new StringBuilder(id);
			// Iterating from the end keeps indices still to be visited unchanged after each
			// deletion.
			for (int i = sb.length() - 1; i >= 0; --i) {
				char c = sb.charAt(i);
				if (!Character.isDigit(c) && c != '_' && (c < 'a' || c > 'z')) {
					sb.deleteCharAt(i);
				}
			}
			id = sb.toString();
		}
		return id;
	}


	@SuppressLint("NewApi")
	private int getSizeInBytes(Bitmap bitmap) {
		// Bytes per row times rows. For example, a 100x100 ARGB_8888 bitmap is 400 * 100 = 40,000
		// bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	private static final Pattern VALID_DISK_CACHE_KEY = Pattern.compile("[a-z0-9_]{1,64}");
}
