/*
 * Builds a custom Dialog whose content is an inflated layout holding an optional title, message,
 * item list and one or two buttons. The setters only record choices and return the same instance
 * for chaining. show() then appends the list and button row to the layout, sets the layout as the
 * dialog content and displays it. Clicks go through the inner listener classes to the caller's
 * callbacks, each of which receives this MessageBox.
 */
package com.valvavia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavia.utils.ResourceIDFinder;

import java.util.ArrayList;
import java.util.List;

public class MessageBox {

	private Dialog messageBox;
	LinearLayout mainView;
	LinearLayout singleBtn, doubleBtn;
	TextView dialogTitle, dialogText;
	Button dialogBtn, dialogLeftBtn, dialogRightBtn;
	private Context mContext;
	List<String> btnNames;
	onClickListener[] listeners;
	onItemClick itemClick = null;
	ListView item = null;

	/**
	 * The title and message start hidden, so a box with neither shows only the list and buttons;
	 * setTitle and setMessage make them visible.
	 */
	public MessageBox(Context mContext) {
		this.mContext = mContext;
		ResourceIDFinder.init(mContext);
		this.mainView = (LinearLayout) LayoutInflater
				.from(mContext)
				.inflate(
						ResourceIDFinder.getResLayoutID("message_box_layout"),
						null);// 初始化主界面
		this.dialogTitle = (TextView) mainView
				.findViewById(ResourceIDFinder.getResIdID("dialogTitle"));
		this.dialogText = (TextView) mainView
				.findViewById(ResourceIDFinder.getResIdID("dialogText"));
		// 隐藏title，提示信息
		this.dialogTitle.setVisibility(View.GONE);
		this.dialogText.setVisibility(View.GONE);
		// 初始化按钮数组，和点击事件
		this.btnNames = new ArrayList<String>();
		// Slot 0 holds the first button's callback and slot 1 the second's; a null slot makes that
		// button just dismiss the dialog.
		this.listeners = new onClickListener[2];
		// 声明对话框
		this.messageBox = new Dialog(mContext,
				ResourceIDFinder.getResStyleID("messagebox_style"));
	}

	/**
	 * 设置对话框Title
	 */
	public MessageBox setTitle(String title) {
		dialogTitle.setVisibility(View.VISIBLE);
		dialogTitle.setText(title);
		return this;
	}

	/**
	 * 设置对话框提示信息
	 */
	public MessageBox setMessage(String message) {
		dialogText.setVisibility(View.VISIBLE);
		dialogText.setText(message);
		return this;
	}

	/**
	 * 设置是否可以取消
	 */
	public MessageBox setCancelable(boolean value) {
		messageBox.setCancelable(value);
		return this;
	}

	/**
	 * 设置按钮一的点击事件
	 */
	public MessageBox setButton1(String msg, onClickListener listener) {
		// show() pairs label position 0 with slot 0 and label position 1 with slot 1, so calling
		// setButton1 before setButton2 keeps each label with its own callback.
		btnNames.add(msg);
		listeners[0] = listener;
		return this;
	}

	/**
	 * 设置按钮二的点击事件
	 */
	public MessageBox setButton2(String msg, onClickListener listener) {
		btnNames.add(msg);
		listeners[1] = listener;
		return this;
	}

	/**
	 * 设置列表
	 */
	public MessageBox setItems(CharSequence[] items, onItemClick listener) {
		// Each call creates a new ListView that replaces any earlier one; it is only attached in
		// show(), where weight 1 lets it fill the remaining space.
		this.itemClick = listener;
		item = new ListView(mContext);
		// A transparent hint turns off the solid cache colour used while scrolling.
		item.setCacheColorHint(Color.TRANSPARENT);
		item.setAdapter(new ArrayAdapter<CharSequence>(mContext,
				ResourceIDFinder.getResLayoutID("textview_item"), items));
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		item.setLayoutParams(lay);
		item.setOnItemClickListener(new ItemClickListener());
		return this;
	}

	/**
	 * 显示该对话框
	 */
	public void show() {
		// The list is added before the button row, so the buttons come after it in the layout.
		if (item != null) {
			mainView.addView(item);
		}
		// The number of stored labels picks the button layout; zero labels, or more than two, add
		// no button row.
		if (btnNames.size() == 1) {
			Log.e("------", "addbtn1");
			this.singleBtn = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(
							ResourceIDFinder
									.getResLayoutID("message_box_single_btn"),
							null);
			Button dialogBtn = (Button) singleBtn
					.findViewById(ResourceIDFinder.getResIdID("dialogBtn"));
			dialogBtn.setText(btnNames.get(0));
			dialogBtn.setOnClickListener(new ClickListener(0));
			this.mainView.addView(singleBtn);
		} else if (btnNames.size() == 2) {
			this.doubleBtn = (LinearLayout) LinearLayout.inflate(mContext,
					ResourceIDFinder.getResLayoutID("message_box_double_btn"),
					null);
			Button dialogLeftBtn = (Button) doubleBtn
					.findViewById(ResourceIDFinder
							.getResIdID("dialogLeftBtn"));
			Button dialogRightBtn = (Button) doubleBtn
					.findViewById(ResourceIDFinder
							.getResIdID("dialogRightBtn"));
			dialogLeftBtn.setText(btnNames.get(0));
			dialogLeftBtn.setOnClickListener(new ClickListener(0));
			dialogRightBtn.setText(btnNames.get(1));
			dialogRightBtn.setOnClickListener(new ClickListener(1));
			this.mainView.addView(doubleBtn);
		}
		// The content is set only after all child views have been added.
		this.messageBox.setContentView(mainView);
		messageBox.show();
	}

	/**
	 * 关闭改对话框
	 */
	public void dismiss() {
		messageBox.dismiss();
	}

	/**
	 * Forwards the tapped row's position to the caller's onItemClick, and does nothing when no
	 * callback was given.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (itemClick != null) {
				itemClick.onItemClick(MessageBox.this, position);
			}
		}

	}

	/**
	 * Binds a button to a fixed slot in listeners; the slot is read at click time, so a callback
	 * changed after show() still takes effect.
	 */
	class ClickListener implements View.OnClickListener {

		int index;

		public ClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (MessageBox.this.listeners[index] == null) {
				MessageBox.this.dismiss();
			} else
				MessageBox.this.listeners[index].onClick(MessageBox.this);
		}
	}

	/**
	 * 按钮点击事件
	 */
	public interface onClickListener {
		void onClick(MessageBox dialog);
	}

	/**
	 * 列表项点击事件
	 */
	public interface onItemClick {
		/**
		 * id is the zero-based position of the tapped row, not the adapter's row id.
		 */
		void onItemClick(MessageBox dialog, int id);
	}
}
