/*
 * Post detail screen. It shows the title passed in the intent at once, then fetches the post by
 * the intent's id and replaces the title and content with the server's. onCreate loads the layout
 * by name, initWidgets binds the views and returns false at the first missing id, and only then
 * does initData start the request, so the listener can rely on title and content being set. A
 * progress dialog shows while loading, and failures show the status message in a MessageBox.
 */
package com.valvavia.kf5sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.MessageStatus;
import com.valvavia.model.Post;
import com.valvavia.modelservice.EntityBuilder;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.utils.Utils;
import com.valvavia.view.MessageBox;
import com.valvavia.view.MoreTextView;
import com.valvavia.view.ProgressDialogView;

/*
 * 帖子详情：显示帖子的标题和内容
 */
public class HelpCenterTypeDetailsActivity extends Activity implements View.OnClickListener {

	private ImageView imgBack;//返回的图片
	private TextView title;//帖子的标题
	private MoreTextView content;//帖子的内容，其中的[http://...]显示为图片
	private ProgressDialogView dialog;

	private String layoutName = "activity_help_center_details";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		if (layoutID > 0) {
			setContentView(layoutID);
			if (initWidgets()) {
				initData();
			}
		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 初始化控件，缺少控件时返回false
	 */
	private boolean initWidgets() {
		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if (imgBackID == 0) {
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return false;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);
		int titleID = ResourceIDFinder.getResIdID("title");
		if (titleID == 0) {
			Utils.showIDToast(this, layoutName, "title", "TextView");
			return false;
		}
		title = (TextView) findViewById(titleID);
		// The intent's title appears right away so the screen is not empty while the request runs;
		// without a "title" extra the title stays blank until the answer arrives.
		title.setText(getIntent().getStringExtra("title"));
		int contentID = ResourceIDFinder.getResIdID("content");
		if (contentID == 0) {
			Utils.showIDToast(this, layoutName, "content", "MoreTextView");
			return false;
		}
		content = (MoreTextView) findViewById(contentID);
		return true;
	}

	/*
	 * 请求帖子的数据
	 */
	private void initData() {
		dialog = new ProgressDialogView(this);
		dialog.show();
		dialog.setText("正在加载...");
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getPost(getIntent().getStringExtra("id")), new OnLoadDataListener() {
			@Override
			public void onLoadData(MessageStatus status) {
				dialog.dismiss();
				JSONObject json = status.getJsonObject();
				// Success needs error status 0, a parsed reply and a "post" object inside it; a
				// reply without "post" is handled the same as a failed request.
				if (status.getErrorStatus() == 0 && json != null && json.getJSONObject("post") != null) {
					Post post = EntityBuilder.buildPost(json.getJSONObject("post"));
					title.setText(post.getTitle());
					content.setText(post.getContent());
				} else {
					new MessageBox(HelpCenterTypeDetailsActivity.this).setTitle("温馨提示")
							.setMessage(status.getMessage())
							.setButton1("确定", null).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		}
	}
}
