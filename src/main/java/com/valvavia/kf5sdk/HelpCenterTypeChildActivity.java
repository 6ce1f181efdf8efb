/*
 * Shows a scrollable list of help-center posts and opens one when tapped. onCreate finds the
 * layout by resource name, initWidgets binds each view by name, and initData fills one shared post
 * list that the adapter displays. When the intent carries an "id", the posts of that category are
 * fetched. Otherwise all posts are fetched, first logging in with the stored UserInfo when no
 * encoded credential is saved on KF5Application. The search button replaces the same list with
 * query results, and a tap passes the post's id and title to HelpCenterTypeDetailsActivity.
 */
package com.valvavia.kf5sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.adapter.PostAdapter;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.HttpParamsUtils;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.MessageStatus;
import com.valvavia.model.Post;
import com.valvavia.model.User;
import com.valvavia.model.UserInfo;
import com.valvavia.modelservice.EntityBuilder;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.utils.Utils;
import com.valvavia.view.MessageBox;
import com.valvavia.view.ProgressDialogView;
import com.loopj.android.http.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/*
 * 帮助类型下面的详情列表
 */
public class HelpCenterTypeChildActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ImageView imgBack;//返回的图片
	private TextView tvConnectUs;//联系我们
	private TextView title;//头部中间的title
	private ListView listview;//显示帖子的数据
	private TextView tvSearch;//提交搜索
	private RelativeLayout searchContentLayout;//搜索内容的RelativeLayout
	private EditText etSearchContent;//搜索的内容
	private LinearLayout reminderLayout;//提醒点击输入框，点击之后出现搜索框
	private PostAdapter adapter;
	private ProgressDialogView dialog;
	private List<Post> list;
	/**
	 * Set only in initData's login branch and read when the credential string is built.
	 */
	private String app_id;
	
	/**
	 * Looked up by name at runtime, and also quoted in the missing-resource toasts.
	 */
	private String layoutName="activity_help_center";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		// Initialised before any of the ID lookups here and in initWidgets.
		ResourceIDFinder.init(this);
		int layoutID=ResourceIDFinder.getResLayoutID(layoutName);
		// A non-positive ID means the name did not resolve, so widgets and data are both skipped
		// and only a toast is shown.
		if(layoutID>0){
			setContentView(layoutID);
			initWidgets();
			initData();
		}else{
			Toast.makeText(this, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 初始化控件
	 */
	private void initWidgets() {
		// Each view is found by resource name. A 0 ID shows a toast naming the id and its expected
		// type, then returns, leaving every later field null. The title is resolved last, so a
		// non-null title means all earlier views were bound.
		int listViewID=ResourceIDFinder.getResIdID("help_center_listview");
		if(listViewID==0){
			Utils.showIDToast(this, layoutName, "help_center_listview", "ListView");
			return;
		}else{
			listview=(ListView) findViewById(listViewID);
		}
		int tvConnectUsID=ResourceIDFinder.getResIdID("help_center_connect_us");
		if(tvConnectUsID==0){
			Utils.showIDToast(this, layoutName, "help_center_connect_us", "TextView");
			return;
		}else{
			tvConnectUs=(TextView) findViewById(tvConnectUsID);
			tvConnectUs.setOnClickListener(this);
		}
		int imgBackID=ResourceIDFinder.getResIdID("return_img");
		if(imgBackID==0){
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return;
		}else{
			imgBack=(ImageView) findViewById(imgBackID);
			imgBack.setOnClickListener(this);
		}
		int reminderLayoutID=ResourceIDFinder.getResIdID("serch_reminder_layout");
		if(reminderLayoutID==0){
			Utils.showIDToast(this, layoutName, "serch_reminder_layout", "LinearLayout");
			return;
		}else{
			reminderLayout=(LinearLayout) findViewById(reminderLayoutID);
			reminderLayout.setOnClickListener(this);
		}
		int searchContentLayoutID=ResourceIDFinder.getResIdID("search_layout_content");
		if(searchContentLayoutID==0){
			Utils.showIDToast(this, layoutName, "search_layout_content", "RelativeLayout");
			return;
		}else{
			searchContentLayout=(RelativeLayout) findViewById(searchContentLayoutID);
			}
		int tvSearchID=ResourceIDFinder.getResIdID("submit_textview");
		if(tvSearchID==0){
			Utils.showIDToast(this, layoutName, "submit_textview", "TextView");
			return;
		}else{
			tvSearch=(TextView) findViewById(tvSearchID);
			tvSearch.setOnClickListener(this);
		}
		int etSearchContentID=ResourceIDFinder.getResIdID("search_content_edittext");
		if(etSearchContentID==0){
			Utils.showIDToast(this, layoutName, "search_content_edittext", "EditText");
			return;
		}else{
			etSearchContent=(EditText) findViewById(etSearchContentID);
		}
		int titleID=ResourceIDFinder.getResIdID("title");
		if(titleID==0){
			Utils.showIDToast(this, layoutName, "title", "TextView");
			return;
		}else{
			title=(TextView) findViewById(titleID);
			// TextUtils.equals is true here only when the extra is absent. An empty string does
			// not equal null, so it would be shown as an empty title.
			if(!TextUtils.equals(getIntent().getStringExtra("title"),null)){
				title.setText(getIntent().getStringExtra("title"));
			}else{
				title.setText("文档列表");
			}
		}
	}
	//显示对话框的
	public void showDialog(String content){
		// Created on first use and then reused for every later load.
		if(dialog==null){
			dialog = new ProgressDialogView(HelpCenterTypeChildActivity.this);
		}
		// If the dialog is already showing, the new text is not applied.
		if(!dialog.isShowing()){
			dialog.show();
			dialog.setText(content);
		}
	}
	 //关闭对话框
	  public void closeDialog(){
		// Does nothing when no dialog was ever created, so error paths may call it at any time.
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
	}  

	  
	  
	/*
	 * 请求数据。。。
	 */
	private void initData() {
		// initWidgets stops at the first ID that does not resolve, before the title; then there is
		// no list to fill.
		if(title==null){
			return;
		}
		showDialog("正在加载...");
		// This list instance is shared with the adapter and with every response callback below.
		// Callbacks refill it in place and never replace it.
		list=new ArrayList<Post>();
		adapter=new PostAdapter(list, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// A category id means the user came from a category item, so only that category's
		// documents are loaded.
		if(getIntent().getStringExtra("id")!=null){//如果是点击分类下面的item进入的
			//显示列表的数据
			NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getDocumentList(getIntent().getStringExtra("id")), new OnLoadDataListener() {
				@Override
				public void onLoadData(MessageStatus messageStatus) {
					// An error status of 0 marks success. The dialog is closed before parsing, so
					// it closes even if the body cannot be parsed.
					if(messageStatus.getErrorStatus()==0){
						closeDialog();
						try {
							JSONObject jsonItem=messageStatus.getJsonObject();
							if (jsonItem != null) {
								JSONArray jsonArray = jsonItem.getJSONArray("posts");
								// In this branch the list is emptied before the "posts" array is
								// checked. The adapter is notified only when the array exists.
								list.clear();
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.size(); i++) {
										jsonItem = jsonArray.getJSONObject(i);
										Post post = EntityBuilder.buildPost(jsonItem);
										list.add(post);
									}
								adapter.notifyDataSetChanged();
								}

							}
						} catch (JSONException e) {
						}
					
					}else{
						closeDialog();
						new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
						.setMessage(messageStatus.getMessage())
						.setButton1("确定", null).show();	
					}
				}
			});
		}else{
		//判断是否登陆了
			if(!TextUtils.equals(KF5Application.getInstance().getBaseString(), null)&&!TextUtils.equals(KF5Application.getInstance().getBaseString(), "")){
					sendRequest();
			}else{
				// With no stored UserInfo, neither request is sent.
				UserInfo userInfo=KF5Application.getInstance().getPerson();
				if(userInfo!=null){
					app_id=userInfo.getApp_id();
					//获取appid
					TreeMap<String, String> mapSet= new TreeMap<String, String>();
					mapSet.put("email", userInfo.getEmail());
					mapSet.put("password", userInfo.getPassword());
					mapSet.put("appid", userInfo.getApp_id());
					NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getUser(), HttpParamsUtils.getParams(mapSet), new OnLoadDataListener() {
						
						@Override
						public void onLoadData(MessageStatus messageStatus) {
							if(messageStatus.getErrorStatus()==0){
								try {
									JSONObject	jsonItem=messageStatus.getJsonObject();
									if (jsonItem == null) {
										return;
									}
									JSONObject	user_json= jsonItem.getJSONObject("user");
									if(user_json!=null){
										User user=EntityBuilder.buildUser(user_json);
										//保存到整个应用程序
										String token=user.getJwtToken();
										// For example, app_id "abc" and token "t1" give
										// "abc/jwttoken:t1". This is Base64-encoded with NO_WRAP
										// so the result stays on one line.
										String credential = app_id+"/jwttoken:"+token;
										String encodedString = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
										// Later visits see this saved string in initData and skip
										// the login.
										KF5Application.getInstance().setBaseString(encodedString);
										KF5Application.getInstance().setUser(user);
										// Called only after the credential and user are stored, so
										// the posts request runs after login.
										sendRequest();
									}
								} catch (JSONException e) {
								}
							}else{
								closeDialog();
								new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
								.setMessage(messageStatus.getMessage())
								.setButton1("确定", null).show();		
							}
						}
						});
				}
			}
			
		}
	}
	
	/*
	 * 显示列表里面的数据
	 */
	private void sendRequest() {
		// Fetches every post, not one category. The list is cleared only when the response has a
		// "posts" array.
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getPostsList(), new OnLoadDataListener() {
			
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				if(messageStatus.getErrorStatus()==0){
					closeDialog();
					
					try {
						JSONObject	jsonItem=messageStatus.getJsonObject();
						if (jsonItem != null) {
							JSONArray jsonArray = jsonItem.getJSONArray("posts");
							if(jsonArray!=null){
								list.clear();
								for (int i = 0; i < jsonArray.size(); i++) {
									jsonItem = jsonArray.getJSONObject(i);
									Post post = EntityBuilder.buildPost(jsonItem);
									list.add(post);
								}
									adapter.notifyDataSetChanged();
								
							}

						}
					} catch (JSONException e) {
					}
				
				}else{
					closeDialog();
					new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
					.setMessage(messageStatus.getMessage())
					.setButton1("确定", null).show();								}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in initWidgets.
		if(v==imgBack){
			finish();
		}
		else if(v==tvConnectUs){
			Intent intent=new Intent(HelpCenterTypeChildActivity.this,FeedBackActivity.class);
			startActivity(intent);
		}
		else if(v==reminderLayout){
			// Tapping the reminder swaps it for the search input row.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
		}
		else if(v==tvSearch){
			// Searching swaps the input row back for the reminder before the request goes out.
			reminderLayout.setVisibility(View.VISIBLE);
			searchContentLayout.setVisibility(View.GONE);
			//搜索文档内容
			//拼接字符串
			showDialog("正在加载...");
			// The raw input is appended after "query=" with no encoding here, so typing "wifi"
			// gives "query=wifi".
			NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getSearchPostsList("query="+etSearchContent.getText().toString()), new OnLoadDataListener() {
				
				@Override
				public void onLoadData(MessageStatus messageStatus) {
					//如果加载成功
					if(messageStatus.getErrorStatus()==0){
						closeDialog();
						try {
							JSONObject	jsonItem=messageStatus.getJsonObject();
							if (jsonItem != null) {
								JSONArray jsonArray = jsonItem.getJSONArray("posts");
								
								if (jsonArray != null) {
									list.clear();
									for (int i = 0; i < jsonArray.size(); i++) {
										jsonItem = jsonArray.getJSONObject(i);
										Post post = EntityBuilder.buildPost(jsonItem);
										list.add(post);
									}
								adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
						}
					}else{
						closeDialog();
						new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
						.setMessage(messageStatus.getMessage())
						.setButton1("确定", null).show();
					}
				}
			});
			// Safe to clear at once, because the text was already copied into the request string.
			etSearchContent.setText("");
		}
	}
	
	//进入其它的Activity
	private void startNextActivity(Post post) {
		// Sends the same "id" and "title" extra keys that this activity reads for its own title
		// and category.
		Intent intent=new Intent();
		intent.putExtra("id",post.getId());
		intent.putExtra("title", post.getTitle());
		intent.setClass(HelpCenterTypeChildActivity.this, HelpCenterTypeDetailsActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter, which reads the shared list.
		Post post=adapter.getItem(position);
		startNextActivity(post);
	}
	
	/**
	 * Handles two message codes. Code 1 carries a JSON string of posts that replaces the list.
	 * Code 10000 carries a user response and stores the credential.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				closeDialog();
				try {
					// msg.obj must be a String. A missing "posts" array would make jsonArray null.
					JSONObject	jsonItem=JSONObject.parseObject((String) msg.obj);
					JSONArray	jsonArray = jsonItem.getJSONArray("posts");
					list.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						jsonItem = jsonArray.getJSONObject(i);
						Post post = EntityBuilder.buildPost(jsonItem);
						list.add(post);
					}
				adapter.notifyDataSetChanged();

				} catch (JSONException e) {
				}
				break;
			// Builds the same credential as the login callback, but does not follow it with
			// sendRequest. Only a missing "user" object shows the server's "message" text.
			case 10000:
				//已经调用http接口
				JSONObject	jsonItem=JSONObject.parseObject(msg.obj.toString());
				if (jsonItem == null) {
					return;
				}
				JSONObject	user_json= jsonItem.getJSONObject("user");
					if(user_json!=null){
						User user=EntityBuilder.buildUser(user_json);
						//保存到整个应用程序
						String token=user.getJwtToken();
						String credential = app_id+"/jwttoken:"+token;
						String encodedString = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
						KF5Application.getInstance().setBaseString(encodedString);
						KF5Application.getInstance().setUser(user);
					}else{
						closeDialog();
						new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
						.setMessage(jsonItem.getString("message"))
						.setButton1("确定", null).show();
					}
				break;
				default:
					break;
				}
		};
	};
}
