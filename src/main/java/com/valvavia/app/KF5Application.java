/*
 * Holds app-wide state in one Application object. onCreate stores itself in a static field, sets
 * up name-based resource lookup, reads the sign-in account from string resources and starts the
 * image loader. Other code reaches this object through getInstance, so nothing that calls
 * getInstance may run before onCreate. The base string and cookie start null and change only
 * through their setters.
 */
package com.valvavia.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvavia.model.User;
import com.valvavia.model.UserInfo;
import com.valvavia.utils.ResourceIDFinder;

/**
 * 应用程序：保存登录凭证、会话Cookie和设置中的账号。
 */
public class KF5Application extends Application {

	private static KF5Application instance;

	private String baseString;
	private String cookieStore;
	private UserInfo person;
	private User user;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ResourceIDFinder must be initialised before the getResStringID calls below, because each
		// lookup goes through the context it stores.
		ResourceIDFinder.init(this);
		person = new UserInfo(getString(ResourceIDFinder.getResStringID("app_id")),
				getString(ResourceIDFinder.getResStringID("user_email")),
				getString(ResourceIDFinder.getResStringID("user_password")));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static KF5Application getInstance() {
		return instance;
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, and that case counts as
		// offline here.
		return info != null && info.isConnected();
	}

	public String getBaseString() {
		return baseString;
	}

	public void setBaseString(String baseString) {
		this.baseString = baseString;
	}

	public String getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(String cookieStore) {
		this.cookieStore = cookieStore;
	}

	public UserInfo getPerson() {
		return person;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
