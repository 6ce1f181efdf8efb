/*
 * Builds request URLs by appending fixed paths to the server_address string resource, which is
 * read again on every call. The paths are appended directly, so that resource has to end with a
 * slash for them to form separate segments. Ids are inserted without encoding.
 */
package com.valvavia.internet;

import android.net.Uri;

import com.valvavia.app.KF5Application;
import com.valvavia.utils.ResourceIDFinder;

/**
 * 服务器接口地址，都在设置中的服务器地址之下。
 */
public class SDKInterface {

	/**
	 * getInstance is null before KF5Application.onCreate, so none of these builders work earlier.
	 */
	private static String getServer() {
		return KF5Application.getInstance().getString(ResourceIDFinder.getResStringID("server_address"));
	}

	/** 登录 */
	public static String getUser() {
		return getServer() + "api/login";
	}

	/** 所有文档分类 */
	public static String getCategories() {
		return getServer() + "api/categories";
	}

	/** 分类下的文档分区 */
	public static String getCategoriesType(String id) {
		return getServer() + "api/categories/" + id + "/forums";
	}

	/** 所有文档分区 */
	public static String getForumsList() {
		return getServer() + "api/forums";
	}

	/** 分区下的帖子 */
	public static String getDocumentList(String id) {
		return getServer() + "api/forums/" + id + "/posts";
	}

	/** 所有帖子 */
	public static String getPostsList() {
		return getServer() + "api/posts";
	}

	/** 搜索帖子，query为“query=内容”，其中的中文、空格等在地址中编码 */
	public static String getSearchPostsList(String query) {
		// = and & stay unencoded so key=value pairs keep their separators; for example "query=a b"
		// becomes "query=a%20b".
		return getServer() + "api/posts/search?" + Uri.encode(query, "=&");
	}

	/** 一个帖子 */
	public static String getPost(String id) {
		return getServer() + "api/posts/" + id;
	}

	/** 意见反馈 */
	public static String getFeedBack() {
		return getServer() + "api/feedback";
	}
}
