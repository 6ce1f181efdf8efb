/*
 * Feedback screen. It finds its layout and views by name, and on a submit tap it sends the text as
 * a POST through NetCloud while a progress dialog shows. The listener closes the dialog. On error
 * status 0 it shows a thank-you toast and finishes; otherwise it shows the status message in a
 * MessageBox. A missing layout or view name produces a toast naming what is missing.
 */
package com.valvavia.kf5sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.internet.HttpParamsUtils;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.MessageStatus;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.utils.Utils;
import com.valvavia.view.MessageBox;
import com.valvavia.view.ProgressDialogView;

/*
 * 联系我们：提交意见反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private ImageView imgBack;//返回的图片
	private EditText etContent;//反馈的内容
	private TextView tvSubmit;//提交反馈
	private ProgressDialogView dialog;

	private String layoutName = "activity_feed_back";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// getIdentifier gives 0 for an unknown name, so a nonpositive id means the layout is
		// absent.
		if (layoutID > 0) {
			setContentView(layoutID);
			initWidgets();
		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 初始化控件
	 */
	private void initWidgets() {
		// View ids are checked in order and setup stops at the first missing one, leaving later
		// views unwired; for example, a missing feedback_content leaves the submit button without
		// a listener.
		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if (imgBackID == 0) {
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);
		int contentID = ResourceIDFinder.getResIdID("feedback_content");
		if (contentID == 0) {
			Utils.showIDToast(this, layoutName, "feedback_content", "EditText");
			return;
		}
		etContent = (EditText) findViewById(contentID);
		int submitID = ResourceIDFinder.getResIdID("feedback_submit");
		if (submitID == 0) {
			Utils.showIDToast(this, layoutName, "feedback_submit", "TextView");
			return;
		}
		tvSubmit = (TextView) findViewById(submitID);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvSubmit) {
			// The dialog is created on the first submit and reused on later ones.
			if (dialog == null) {
				dialog = new ProgressDialogView(this);
			}
			dialog.show();
			dialog.setText("正在提交...");
			NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getFeedBack(),
					HttpParamsUtils.getFeedBackParams(etContent.getText().toString()), new OnLoadDataListener() {
				@Override
				public void onLoadData(MessageStatus status) {
					dialog.dismiss();
					if (status.getErrorStatus() == 0) {
						Toast.makeText(FeedBackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						new MessageBox(FeedBackActivity.this).setTitle("温馨提示")
								.setMessage(status.getMessage())
								.setButton1("确定", null).show();
					}
				}
			});
		}
	}
}
