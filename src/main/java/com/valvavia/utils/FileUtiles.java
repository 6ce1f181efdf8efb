/*
 * Scales a bitmap to an exact width and height with filtering, ignoring aspect ratio.
 */
package com.valvavia.utils;

import android.graphics.Bitmap;

public class FileUtiles {

	/**
	 * 将图片缩放到指定大小
	 */
	public static Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
