/*
 * Shows a help center screen: a list of article categories loaded from the server, plus a search
 * box whose results replace that list. onCreate resolves the layout and view IDs by name, then
 * initWidgets wires the views and starts loading categories, and initData creates the category
 * list and adapter that the network callback later fills. If a stored Base64 credential exists,
 * categories are fetched directly; otherwise a login request first produces and stores that
 * credential, then fetches categories. Search results and category taps open further activities
 * through the shared ItemClick listener.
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
import com.valvavia.adapter.HelpCenterAdapter;
import com.valvavia.adapter.PostAdapter;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.HttpParamsUtils;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Category;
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

/**
 * Holds two lists, categories and search posts, that share one item-click class and one progress
 * dialog opened and closed around each request.
 */
public class HelpCenterActivity extends Activity implements View.OnClickListener {

	private ListView listview;
    
    private HelpCenterAdapter adapter;
    private PostAdapter postAdapter;
    private List<Category> list;
    /**
     * Created with the activity so postAdapter can bind to it in initWidgets before any search has
     * run; search callbacks clear and refill this same instance.
     */
    private List<Post> postsList = new ArrayList<Post>();
    
    private TextView title;
    private ImageView imgBack;
    private TextView tvSearch;
    private TextView tvConnectUs;
    private EditText etSearchContent;
    private ListView searchListView;
    private LinearLayout reminderLayout;
    private RelativeLayout searchContentLayout;

    private ProgressDialogView dialog ;

    /**
     * Set only on the login path and read when building the credential string from the returned
     * token.
     */
    private String app_id;
    
    /**
     * Looked up by name through ResourceIDFinder rather than through a generated R constant.
     */
    private String layoutName = "activity_help_center";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       //取消标题栏
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       // Must run before any getRes* lookup below, which all resolve names against it.
       ResourceIDFinder.init(this);
       int id = ResourceIDFinder.getResLayoutID(layoutName);
       // A result of zero or less means no layout with that name was found; then only a toast is
       // shown and no views or requests are set up.
       if(id > 0){
    	   setContentView(id);
           initWidgets();
           initData();   
       }else{
    	   Toast.makeText(this, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
       }

        
    }

    /**
     * 初始化控件
     */
    private void initWidgets(){
    	// Binds to the same postsList object that the search callback later clears and refills, so
    	// notifyDataSetChanged is enough to show new results.
    	postAdapter = new PostAdapter(postsList,this);
        
        int view_id = ResourceIDFinder.getResIdID("help_center_search_listview");
        // An ID of 0 means the name did not resolve; returning here leaves this and every later
        // field null and sends no category request.
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "help_center_search_listview", "ListView");
        	return;
        }
        searchListView = (ListView) findViewById(view_id);
        searchListView.setAdapter(postAdapter);
        // The ListView's own ID is captured so ItemClick can tell which list was tapped.
        searchListView.setOnItemClickListener(new ItemClick(searchListView.getId()));

        
        view_id = ResourceIDFinder.getResIdID("help_center_listview");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "help_center_listview", "ListView");
        	return;
        }
        listview = (ListView) findViewById(view_id);
        
        view_id = ResourceIDFinder.getResIdID("help_center_connect_us");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "help_center_connect_us", "TextView");
        	return;
        }
        tvConnectUs = (TextView) findViewById(view_id);
        tvConnectUs.setOnClickListener(this);

        view_id = ResourceIDFinder.getResIdID("return_img");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "return_img", "ImageView");
        	return;
        }
        imgBack = (ImageView) findViewById(view_id);
        imgBack.setOnClickListener(this);

        view_id = ResourceIDFinder.getResIdID("serch_reminder_layout");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "serch_reminder_layout", "LinearLayout");
        	return;
        }
        reminderLayout = (LinearLayout) findViewById(view_id);
        reminderLayout.setOnClickListener(this);

        view_id = ResourceIDFinder.getResIdID("search_layout_content");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "search_layout_content", "RelativeLayout");
        	return;
        }
        searchContentLayout = (RelativeLayout) findViewById(view_id);

        view_id = ResourceIDFinder.getResIdID("submit_textview");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "submit_textview", "TextView");
        	return;
        }
        tvSearch = (TextView) findViewById(view_id);
        tvSearch.setOnClickListener(this);

        view_id = ResourceIDFinder.getResIdID("search_content_edittext");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "search_content_edittext", "EditText");
        	return;
        }
        etSearchContent = (EditText) findViewById(view_id);

        view_id = ResourceIDFinder.getResIdID("title");
        if(view_id == 0){
        	Utils.showIDToast(HelpCenterActivity.this, layoutName, "title", "TextView");
        	return;
        }
        title = (TextView) findViewById(view_id);
        // The title text is also looked up by resource name, like the views.
        title.setText(getString(ResourceIDFinder.getResStringID("area_list")));
        
		String encodePwd = KF5Application.getInstance().getBaseString();
		
		//如果base64为空则需要需要再次请求
		if(!TextUtils.equals(encodePwd,null)&&!TextUtils.equals(encodePwd,"")){
	        NetCloud.INSTANCE.sendGetRequest(HelpCenterActivity.this, SDKInterface.getCategories(), new OnLoadDataListener() {

				@Override
				public void onLoadData(MessageStatus status) {
					// An error status of 0 means success; the dialog closed here is the one
					// initData opens right after this method returns.
					if(status.getErrorStatus() == 0){
                        closeDialog();
                        JSONObject json = status.getJsonObject();
						try {
							if(json != null){
								JSONArray jsonArray = json.getJSONArray("categories");
								if(jsonArray!=null){
									for (int i = 0; i < jsonArray.size(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										Category category = EntityBuilder.buildCategory(jsonObject);
										// list and adapter are created in initData, which runs
										// after initWidgets returns and before this callback can
										// add to them.
										list.add(category);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e1) {
						}
					}else{
						closeDialog();
						new MessageBox(HelpCenterActivity.this)
							.setTitle("温馨提示")
							.setMessage(status.getMessage())
							.setButton1("确定",null)
							.show();
					}
				}
			});
		}else{
			// With no stored credential, the saved user's email, password and app id are posted to
			// get a user and its token.
			UserInfo person=KF5Application.getInstance().getPerson();
			if(person!=null){
				app_id = person.getApp_id();
				// A TreeMap keeps the parameters ordered by key before HttpParamsUtils turns them
				// into request parameters.
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("email", person.getEmail());
				params.put("password", person.getPassword());
				params.put("appid", person.getApp_id());
				
		        NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getUser(), 
		        		HttpParamsUtils.getParams(params), 
		        		new OnLoadDataListener() {
				
							@Override
							public void onLoadData(MessageStatus status) {
								if(status.getErrorStatus() == 0){
									try {
	                                    JSONObject json = status.getJsonObject();
									if(json!=null){
										JSONObject object = json.getJSONObject("user");
										if(object!=null){
											User user = EntityBuilder.buildUser(object);
											
											String jwtToken = user.getJwtToken();
											// The credential is the app id and token joined as
											// app_id + "/jwttoken:" + token; for app id "a1" and
											// token "t9" that is "a1/jwttoken:t9" before encoding.
											String loginBase64Pwd = app_id + "/jwttoken:" + jwtToken;
											// NO_WRAP keeps the Base64 output on one line with no
											// trailing newline.
											String base64Pwd=Base64.encodeToString(loginBase64Pwd.getBytes(), Base64.NO_WRAP); 
											KF5Application.getInstance().setBaseString(base64Pwd);
											KF5Application.getInstance().setUser(user);
											// The category request is chained here so it only
											// starts after the new credential and user have been
											// stored.
											NetCloud.INSTANCE.sendGetRequest(HelpCenterActivity.this, SDKInterface.getCategories(), new OnLoadDataListener() {

												@Override
												public void onLoadData(MessageStatus status) {
													if(status.getErrorStatus() == 0){
                                                        closeDialog();
                                                        try {
                                                            JSONObject json = status.getJsonObject();
                                                            if(json!=null){
																JSONArray jsonArray = json.getJSONArray("categories");
																if(jsonArray!=null){
																	for (int i = 0; i < jsonArray.size(); i++) {
																		JSONObject jsonObject = jsonArray.getJSONObject(i);
																		Category category = EntityBuilder.buildCategory(jsonObject);
																		// Same filling of the shared category list as the
																		// direct path above.
																		list.add(category);
																	}
																	adapter.notifyDataSetChanged();
																}
                                                            }
														} catch (JSONException e) {
														}
													}else{
														closeDialog();
														new MessageBox(HelpCenterActivity.this)
															.setTitle("温馨提示")
															.setMessage(status.getMessage())
															.setButton1("确定",null)
															.show();
													}
												}
											});
										}
									}
									} catch (JSONException e1) {
									}
								}else{
									closeDialog();
									new MessageBox(HelpCenterActivity.this)
										.setTitle("温馨提示")
										.setMessage(status.getMessage())
										.setButton1("确定",null)
										.show();
								}
							}
						});
			}
		}
        
    }
    
    /**
     * 显示进度对话框
     * @param text
     */
	public void showDialog(String text) {
		// The dialog is built lazily on first use and reused afterwards.
		if(dialog == null){
			dialog = new ProgressDialogView(this);
		}
		// Text is set only when the dialog is newly shown, so a call while it is already visible
		// keeps the earlier text.
		if(!dialog.isShowing()){
			dialog.show();
			dialog.setText(text);
		}
	}
	
	/**
	 * 隐藏进度对话框
	 */
	public void closeDialog(){
		// Closing before any dialog has been created does nothing.
		if(dialog==null){
			return;
		}
		dialog.dismiss();
	}
	
	/**
	 * Message codes: 1 carries a categories JSON string, 2 a search-posts JSON string, and 10000 a
	 * user JSON string; msg.obj holds the raw JSON text in each case.
	 */
	private Handler handler = new Handler(){
		
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1://获取分类
            	closeDialog();
            	try {
            		// The message body is parsed from text here, unlike the callbacks, which
            		// receive an already parsed object.
            		JSONObject json = JSONObject.parseObject((String)msg.obj);
					JSONArray jsonArray = json.getJSONArray("categories");
					if(jsonArray!=null){
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Category category = EntityBuilder.buildCategory(jsonObject);
							list.add(category);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
            	// falls through to the search result handling
            case 2://搜索
            	closeDialog();
				// msg.obj is parsed again as its own object, so the posts lookup does not depend
				// on the categories parse above.
				JSONObject searchJson = JSONObject.parseObject((String)msg.obj);
            	if(searchJson==null){
            		return;
            	}
            	JSONArray jsonArray = searchJson.getJSONArray("posts");
            	if(jsonArray!=null){
            		listview.setVisibility(View.GONE);
            		searchListView.setVisibility(View.VISIBLE);
            		// Clearing first makes each search replace earlier results instead of
            		// appending to them.
            		postsList.clear();
            		for (int i = 0; i < jsonArray.size(); i++) {
            			JSONObject jsonObject = jsonArray.getJSONObject(i);
						Post post = EntityBuilder.buildPost(jsonObject);
						postsList.add(post);
					}
            		postAdapter.notifyDataSetChanged();
            	}
            	
            	break;
            case 10000:
				try {
					// Parses the login response in the same way as the login callback and stores
					// the derived credential and user.
					JSONObject ujsonObject = JSONObject.parseObject(msg.obj.toString());
					if(ujsonObject==null){
						return;
					}else{
						JSONObject object = ujsonObject.getJSONObject("user");
						if(object!=null){
							User user = EntityBuilder.buildUser(object);
							
							String jwtToken = user.getJwtToken();
							String loginBase64Pwd = app_id + "/jwttoken:" + jwtToken;
							String base64Pwd=Base64.encodeToString(loginBase64Pwd.getBytes(), Base64.NO_WRAP); 
							KF5Application.getInstance().setBaseString(base64Pwd);
							KF5Application.getInstance().setUser(user);
						}else{
							// A response without a "user" object is treated as a failed login and
							// its "message" field is shown.
							closeDialog();
							new MessageBox(HelpCenterActivity.this)
								.setTitle("温馨提示")
								.setMessage(ujsonObject.getString("message"))
								.setButton1("确定",null)
								.show();
						}
					}
				} catch (JSONException e) {
				}
				break;
            }
        }
	};
    
    /**
     * 初始化数据
     */
    private void initData(){
    	// initWidgets stops at the first ID that does not resolve, before the title; then there is
    	// no list to fill and no request was sent.
    	if(title == null){
    		return;
    	}
    	// This dialog stays up until a category or login callback closes it.
    	showDialog("正在加载...");
        // Created here rather than in initWidgets, so the network callbacks started there find a
        // non-null list and adapter when they run.
        list = new ArrayList<Category>();
        adapter = new HelpCenterAdapter(list,this);
        // listview is non-null here because title, the last view resolved, is set only after
        // listview.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ItemClick(listview.getId()));
    }

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's identity, comparing the references stored by
		// initWidgets.
		if(view == imgBack){
			finish();
		}else if(view == tvConnectUs ){
			startActivity(new Intent(this, FeedBackActivity.class));
		}else if(view == reminderLayout){// 搜索输入提醒界面
			// Tapping the hint area swaps it for the search input row.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
		}else if(view == tvSearch){//搜索
			// Starting a search restores the hint and hides the input before sending the request.
			reminderLayout.setVisibility(View.VISIBLE);
			searchContentLayout.setVisibility(View.GONE);
			// The query is the raw text after "query=", so an empty box sends "query=" with no
			// value.
			NetCloud.INSTANCE.sendGetRequest(HelpCenterActivity.this, SDKInterface.getSearchPostsList(new StringBuilder("query=").append(etSearchContent.getText().toString()).toString()), new OnLoadDataListener() {

				@Override
				public void onLoadData(MessageStatus status) {
					if(status.getErrorStatus() == 0){
						JSONObject json = status.getJsonObject();
						closeDialog();
												if(json==null){
						            		return;
						            	}
						            	// When "posts" is missing the category list stays visible;
						            	// when present, even empty, the search list replaces it.
						            	JSONArray jsonArray = json.getJSONArray("posts");
						            	if(jsonArray!=null){
						            		listview.setVisibility(View.GONE);
						            		searchListView.setVisibility(View.VISIBLE);
						            		postsList.clear();
						            		for (int i = 0; i < jsonArray.size(); i++) {
						            			JSONObject jsonObject = jsonArray.getJSONObject(i);
												Post post = EntityBuilder.buildPost(jsonObject);
												postsList.add(post);
											}
						            		postAdapter.notifyDataSetChanged();
						            	}
						            	
									}else{
										closeDialog();
										new MessageBox(HelpCenterActivity.this)
											.setTitle("温馨提示")
											.setMessage(status.getMessage())
											.setButton1("确定",null)
											.show();
									}
				}
			});
			// The box is cleared after the text has already been read into the request.
			etSearchContent.setText("");
			// The dialog is shown after the request is sent, and the callback closes it.
			showDialog("正在加载...");
		}
	}
    
	/**
	 * One class serves both lists; the view ID given at construction selects which adapter and
	 * target activity are used.
	 */
	private class ItemClick implements AdapterView.OnItemClickListener {
		private int view_id;

		public ItemClick(int view_id) {
			this.view_id = view_id;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Compared against the live IDs of the two lists, so each instance only ever matches
			// the list it was created for.
			if (view_id == listview.getId()) {
				Intent intent = new Intent();
				Category category = adapter.getItem(position);
				// Both branches pass the item's id and title under the same extra keys, for a
				// category screen or a post detail screen.
				intent.putExtra("id", category.getId());
				intent.putExtra("title", category.getTitle());
				intent.setClass(HelpCenterActivity.this,
						HelpCenterTypeActivity.class);
				startActivity(intent);
			}else if(view_id == searchListView.getId()){
				Intent intent = new Intent();
				Post post = postAdapter.getItem(position);
				intent.putExtra("id", post.getId());
				intent.putExtra("title", post.getTitle());
				intent.setClass(HelpCenterActivity.this,
						HelpCenterTypeDetailsActivity.class);
				startActivity(intent);
			}
		}
	}
}
