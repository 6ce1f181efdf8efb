package com.valvavia.utils;

import android.content.Context;

/**
 * Finds resource ids by name in the app's package, so the screens need no R constants. Each
 * lookup gives 0 when the name is missing.
 */
public class ResourceIDFinder {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	private static int getResID(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public static int getResLayoutID(String name) {
		return getResID(name, "layout");
	}

	public static int getResIdID(String name) {
		return getResID(name, "id");
	}

	public static int getResStringID(String name) {
		return getResID(name, "string");
	}

	public static int getResStyleID(String name) {
		return getResID(name, "style");
	}

	public static int getResDrawableID(String name) {
		return getResID(name, "drawable");
	}
}
