/*
 * A help-center screen that lists document categories and lets the user search posts. onCreate
 * loads the layout, initWidgets binds views by resource name, and initData picks one of three ways
 * to fill the category list: a sub-category request when an "id" extra is present, a login
 * followed by the forum list when no credential is stored, or the forum list directly. Results
 * reach callbacks that rebuild the shared lists and notify their adapters, with a progress dialog
 * shown while loading. Tapping an item opens a child or detail activity with the item's id and
 * title.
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
import com.valvavia.adapter.ForumAdapter;
import com.valvavia.adapter.PostAdapter;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.HttpParamsUtils;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Forum;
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

public class HelpCenterTypeActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled only by search responses and shown through postAdapter; the list object stays the
	 * same, because the adapter is built on it once in initData.
	 */
	private List<Post> postList = new ArrayList<Post>();// 通过模糊查询匹配出来的帖子
	private LinearLayout reminderLayout;
	private TextView tvConnectUs;
	private ImageView imgBack;
	private ListView listview;// 文档分类的ListView
	private ListView searchListView;// 查询带来的子文档的ListView
	private EditText etSearchContent;// 搜索输入框
	private RelativeLayout searchContentLayout;// Search所用布局的Layout
	private TextView tvSearch;// Search按钮
	private PostAdapter postAdapter;
	private TextView tvTitle;
	/**
	 * Created once in initData and then cleared and refilled by each forum response, so
	 * ForumAdapter keeps seeing the same instance.
	 */
	private List<Forum> list;// 文档分类的集合
	private ForumAdapter adapter;// 文档分类ListView的适配器
	private ProgressDialogView dialog;
	/**
	 * Used only in error messages; the lookups below pass the literal layout name themselves.
	 */
	private String layoutName = "activity_help_center";
	/**
	 * Set before the login request because the login callback and the handler need it to build the
	 * credential string.
	 */
	private String app_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID("activity_help_center");
		// A missing layout gives an ID of 0, so only a positive ID is inflated; otherwise no
		// widgets or data are set up.
		if (layoutID > 0) {
			setContentView(layoutID);
			initWidgets();// 初始化控件
			initData();
		} else {
			Toast.makeText(
					this,
					"名为：" + layoutName
							+ "的布局文件不存在!\n" + "亲检查您的代码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}

	private void initWidgets() {

		// Each lookup returns 0 when the ID does not exist in the layout, and the method then
		// stops after a toast. Any field not yet reached stays null. The title is bound last,
		// which is why initData can treat a null tvTitle as a failed setup.
		int searchListViewID = ResourceIDFinder
				.getResIdID("help_center_search_listview");
		if (searchListViewID == 0) {
			Utils.showIDToast(this, layoutName,
					"help_center_search_listview", "ListView");
			return;
		}
		searchListView = (ListView) findViewById(searchListViewID);
		int listViewID = ResourceIDFinder.getResIdID("help_center_listview");
		if (listViewID == 0) {
			Utils.showIDToast(this, layoutName,
					"help_center_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(listViewID);
		int tvConnectUsID = ResourceIDFinder
				.getResIdID("help_center_connect_us");
		if (tvConnectUsID == 0) {
			Utils.showIDToast(this, layoutName,
					"help_center_connect_us", "TextView");
			return;
		}
		tvConnectUs =(TextView) findViewById(tvConnectUsID);
		tvConnectUs.setOnClickListener(this);
		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if (imgBackID == 0) {
			Utils.showIDToast(this, layoutName,
					"return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);
		int reminderLayoutID = ResourceIDFinder
				.getResIdID("serch_reminder_layout");
		if (reminderLayoutID == 0) {
			Utils.showIDToast(this, layoutName,
					"serch_reminder_layout", "LinearLayout");
			return;
		}
		reminderLayout = (LinearLayout) findViewById(reminderLayoutID);
		reminderLayout.setOnClickListener(this);
		int searchContentLayoutID = ResourceIDFinder
				.getResIdID("search_layout_content");
		if (searchContentLayoutID == 0) {
			Utils.showIDToast(this, layoutName,
					"search_layout_content", "RelativeLayout");
			return;
		}
		searchContentLayout = (RelativeLayout) findViewById(searchContentLayoutID);
		int tvSearchID = ResourceIDFinder.getResIdID("submit_textview");
		if (tvSearchID == 0) {
			Utils.showIDToast(this, layoutName,
					"submit_textview", "TextView");
			return;
		}
		tvSearch = (TextView) findViewById(tvSearchID);
		tvSearch.setOnClickListener(this);
		int etSearchContentID = ResourceIDFinder
				.getResIdID("search_content_edittext");
		if (etSearchContentID == 0) {
			Utils.showIDToast(this, layoutName,
					"search_content_edittext", "EditText");
			return;
		}
		etSearchContent = (EditText) findViewById(etSearchContentID);
		int tvTitleId = ResourceIDFinder.getResIdID("title");
		if (tvTitleId == 0) {
			Utils.showIDToast(this, layoutName,
					"title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleId);
		// The caller's "title" extra wins; with no extra the default category heading is shown.
		if (TextUtils
				.equals(getIntent().getStringExtra("title"), null) == false)
			tvTitle.setText(getIntent().getStringExtra("title"));
		else
			tvTitle.setText("文档分类");
	}

	/**
	 * The dialog is created once and reused. The text is only set when the dialog is not already
	 * showing, so a second call while it is open keeps the first message.
	 */
	public void showDialog(String strMsg) {
		if (dialog == null) {
			dialog = new ProgressDialogView(this);
		}
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(strMsg);
		}
	}

	public void closeDialog() {
		// Returns early when no request has opened a dialog yet.
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
	}

	private void initData() {
		// initWidgets stops at the first ID that does not resolve, before the title; then there are
		// no lists to fill.
		if (tvTitle == null) {
			return;
		}
		// The dialog opened here is closed by whichever callback finishes the load, or by the
		// failure branch that shows the server message.
		showDialog("正在加载...");
		list = new ArrayList<Forum>();
		adapter = new ForumAdapter(list, this);
		listview.setAdapter(adapter);
		// Both lists share the ItemClick class; the stored view ID tells the handler which list
		// was tapped.
		listview.setOnItemClickListener(new ItemClick(listview.getId()));
		// Path 1: a caller passing an "id" extra (as ItemClick does) gets the categories under
		// that id instead of the top-level forum list.
		if (TextUtils
				.equals(getIntent().getStringExtra("id"), null) == false) {
			NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getCategoriesType(getIntent().getStringExtra("id")), new OnLoadDataListener() {
				public void onLoadData(MessageStatus status) {
					// The dialog is closed on either outcome; any status other than 0 shows the message.
					if (status.getErrorStatus() == 0) {
						closeDialog();
						try {
							JSONObject object = status.getJsonObject();
							if (object != null) {
								JSONArray forums = object.getJSONArray("forums");
								if (forums != null) {
									// The old entries are dropped before the new ones are added,
									// so a repeated load never shows duplicates.
									list.clear();
									JSONObject forum_object = null;
									for (int i = 0; i < forums.size(); i++) {
										forum_object = forums.getJSONObject(i);
										Forum forum = EntityBuilder.buildForum(forum_object);
										list.add(forum);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
						}
					} else {
						closeDialog();
						MessageBox messageBox = new MessageBox(HelpCenterTypeActivity.this);
						messageBox.setTitle("温馨提示")
								.setMessage(status.getMessage())
								.setButton1("确定", null).show();
					}
				}
			});
		} else if (TextUtils.equals( // 未登录时先获取用户信息
					KF5Application.getInstance().getBaseString(),
					null) || TextUtils.equals(
					KF5Application.getInstance().getBaseString(), "")) {
				// Path 2: the login posts the stored email, password and app id. On success the
				// credential is built and stored, and then the forum list is requested.
				UserInfo userInfo = KF5Application.getInstance().getPerson();
				if (userInfo != null) {
					app_id = userInfo.getApp_id();
					TreeMap<String, String> params=new TreeMap<String, String>();
					params.put("email", userInfo.getEmail());
					params.put("password", userInfo.getPassword());
					params.put("appid", userInfo.getApp_id());
					NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getUser(), HttpParamsUtils.getParams(params), new OnLoadDataListener() {
						public void onLoadData(MessageStatus status) {
							if (status.getErrorStatus() == 0) {
								try {
									JSONObject object = status.getJsonObject();
									if (object != null) {
										JSONObject user = object.getJSONObject("user");
										if (user != null) {
											User u = EntityBuilder.buildUser(user);
											String jwttoken = u.getJwtToken();
											// For example, app_id "abc" and token "t" give
											// "abc/jwttoken:t", which is Base64-encoded without
											// line breaks and saved as the application-wide base
											// string. The next branch of initData checks that
											// string, so a later visit skips the login.
											String credential = app_id + "/jwttoken:" + jwttoken;
											String encodedCredential = Base64.encodeToString(credential.getBytes(),Base64.NO_WRAP);
											KF5Application.getInstance().setBaseString(encodedCredential);
											KF5Application.getInstance().setUser(u);
											// Runs only after the credential is stored, so the
											// forum request goes out with the new login state; it
											// also closes the dialog.
											sendRequest();
										}
									}
								} catch (JSONException e) {
								}
							} else {
								closeDialog();
								MessageBox messageBox = new MessageBox( HelpCenterTypeActivity.this);
								messageBox.setTitle("温馨提示")
										.setMessage(status.getMessage())
										.setButton1("确定", null).show();
							}
						}
					});
					
				}
			} else {
				 // 登陆过 -get请求 
				sendRequest();
		}
		// 为帖子列表初始化
		postAdapter = new PostAdapter(postList, this);
		// The search adapter is attached here, after the request has been started, on the same
		// postList that the search callbacks refill.
		searchListView.setAdapter(postAdapter);
		searchListView.setOnItemClickListener(new ItemClick(searchListView
				.getId()));
	}

	private void sendRequest() {
		// Relies on list and adapter from initData; it clears and refills them, then notifies the
		// adapter.
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getForumsList(), new OnLoadDataListener() {

			public void onLoadData(MessageStatus status) {
				if (status.getErrorStatus() == 0) {
					closeDialog();
					try {
						JSONObject object = status.getJsonObject();
						if (object != null) {
							JSONArray forums = object.getJSONArray("forums");
							list.clear();
							JSONObject forum_object = null;
							for (int i = 0; i < forums.size(); i++) {
								forum_object = forums.getJSONObject(i);
								Forum forum = EntityBuilder.buildForum(forum_object);
								list.add(forum);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
					}
				} else {
					closeDialog();
					MessageBox messageBox = new MessageBox( HelpCenterTypeActivity.this);
					messageBox.setTitle("温馨提示")
							.setMessage(status.getMessage())
							.setButton1("确定", null).show();
				}
			}
		});
	}

	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvConnectUs) {
			startActivity(new Intent(HelpCenterTypeActivity.this,
					FeedBackActivity.class));
		} else if (v == reminderLayout) {
			// The reminder layout stands in for a collapsed search bar; tapping it swaps in the
			// real input layout.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
		} else if (v == tvSearch) {
			// 搜索帖子
				reminderLayout.setVisibility(View.VISIBLE);
				searchContentLayout.setVisibility(View.GONE);// 首先取消布局
			// The query text is read into the URL before the input is cleared two lines below, so
			// this order must stay.
			NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getSearchPostsList("query=" + etSearchContent.getText().toString()), new OnLoadDataListener() {
				public void onLoadData(MessageStatus status) {
					if (status.getErrorStatus() == 0) {
						closeDialog();
						try {
							JSONObject object =status.getJsonObject();
							if (object != null) {
								JSONArray posts = object.getJSONArray("posts");
								if (posts != null) {
									// 如果查询到数据
									listview.setVisibility(View.GONE);
									searchListView.setVisibility(View.VISIBLE);
									postList.clear();
									JSONObject post_object = null;
									for (int i = 0; i < posts.size(); i++) {
										post_object = posts.getJSONObject(i);
										Post post = EntityBuilder.buildPost(post_object);
										postList.add(post);
									}
									postAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
						}
					} else {
						closeDialog();
						MessageBox messageBox = new MessageBox(
								HelpCenterTypeActivity.this);
						messageBox.setTitle("温馨提示")
								.setMessage(status.getMessage())
								.setButton1("确定", null).show();
					}
				}
			});
			etSearchContent.setText("");
			// The dialog is opened after the request call, and the success or failure branch of
			// the callback closes it.
			showDialog("正在加载...");
		}
	}

	/**
	 * Stores the ID of the ListView it was attached to and compares it with each list's current ID
	 * to choose the target screen.
	 */
	private class ItemClick implements AdapterView.OnItemClickListener {
		private int view_id;

		public ItemClick(int id) {
			this.view_id = id;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view_id == listview.getId()) {
				/** 如果是文档分类列表 */
				Intent intent = new Intent();
				Forum forum =adapter.getItem(position);
				// Forum taps pass "id" and "title", the same extras this activity reads, to open
				// the category's children.
				intent.putExtra("id", forum.getId());
				intent.putExtra("title", forum.getTitle());
				intent.setClass(HelpCenterTypeActivity.this,
						HelpCenterTypeChildActivity.class);
				startActivity(intent);
			} else if (view_id == searchListView.getId()) {
				Intent intent = new Intent();
				Post post = postAdapter.getItem(position);
				// Search results open a post detail screen with the post's id and title.
				intent.putExtra("id", post.getId());
				intent.putExtra("title", post.getTitle());
				intent.setClass(HelpCenterTypeActivity.this,
						HelpCenterTypeDetailsActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Handles message codes 1 (forum JSON in msg.obj as a String), 2 (post JSON) and 10000 (login
	 * JSON); any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeDialog();
				try {
					// A parse failure is caught and ignored, so the list keeps its previous
					// contents.
					JSONObject object = JSONObject.parseObject((String) msg.obj);// 请求到的数据
					JSONArray forums = object.getJSONArray("forums");
					list.clear();
					JSONObject forum_object = null;
					for (int i = 0; i < forums.size(); i++) {
						forum_object = forums.getJSONObject(i);
						Forum forum = EntityBuilder.buildForum(forum_object);
						list.add(forum);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
				// 继续按帖子数据处理
			case 2:
				// Like the search callback, this swaps in the result list only when a "posts"
				// array is present.
				closeDialog();
				try {
					JSONObject object = JSONObject.parseObject((String) msg.obj);// 请求到的数据
					if (object != null) {
						JSONArray posts = object.getJSONArray("posts");
						if (posts != null) {
							// 如果查询到数据
							listview.setVisibility(View.GONE);
							searchListView.setVisibility(View.VISIBLE);
							postList.clear();
							JSONObject post_object = null;
							for (int i = 0; i < posts.size(); i++) {
								post_object = posts.getJSONObject(i);
								Post post = EntityBuilder.buildPost(post_object);
								postList.add(post);
							}
							postAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					
				}
				break;
			case 10000:// 收到的消息为登录
				// Uses toString on msg.obj, unlike cases 1 and 2, which cast it to String; a null
				// parse result ends handling with the dialog still open.
				JSONObject object = JSONObject.parseObject(msg.obj.toString());
				if (object == null) {
					return;
				}
				JSONObject user = object.getJSONObject("user");
				if (user != null) {
					User u = EntityBuilder.buildUser(user);
					String jwttoken = u.getJwtToken();
					// The same credential format as the login callback, but this path stores the
					// user without requesting the forum list.
					String credential = app_id + "/jwttoken:" + jwttoken;
					String encodedCredential = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
					KF5Application.getInstance().setBaseString(encodedCredential);
					KF5Application.getInstance().setUser(u);
				} else {
					closeDialog();
					MessageBox messageBox = new MessageBox(
							HelpCenterTypeActivity.this);
					messageBox.setTitle("温馨提示")
							.setMessage(object.getString("message"))
							.setButton1("确定", null).show();
					return;
				}
				break;
			default:
				break;
			}
		}
	};
}
