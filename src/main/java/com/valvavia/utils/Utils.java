/*
 * Helpers for the screens: a toast naming a view id that a layout lacks, and reading a whole
 * stream into a UTF-8 string.
 */
package com.valvavia.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * 提示布局文件中缺少的控件id
	 */
	public static void showIDToast(Context context, String layoutName, String idName, String viewType) {
		Toast.makeText(context, "名为：" + layoutName + "的布局文件中不存在id为：" + idName
				+ "的" + viewType + "!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读取输入流的全部内容（UTF-8）
	 */
	public static String getInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// Decoding once after all bytes are collected keeps multi-byte UTF-8 characters intact
		// when they span two reads.
		return out.toString("UTF-8");
	}
}
