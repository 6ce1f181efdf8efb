/*
 * Dialog using the messagebox_style theme and the progress_dialog_view layout; its progress_text
 * view shows the message passed to setText. Screens show it before a request and dismiss it in the
 * request's listener.
 */
package com.valvavia.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valvavia.utils.ResourceIDFinder;

/**
 * 加载中的进度对话框
 */
public class ProgressDialogView extends Dialog {

	private TextView textView;

	public ProgressDialogView(Context context) {
		super(context, ResourceIDFinder.getResStyleID("messagebox_style"));
		setContentView(ResourceIDFinder.getResLayoutID("progress_dialog_view"));
		textView = (TextView) findViewById(ResourceIDFinder.getResIdID("progress_text"));
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
