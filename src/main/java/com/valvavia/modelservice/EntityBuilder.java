/*
 * Maps fields of a server JSON object onto the model classes by key name. A missing key leaves
 * that field null rather than failing, because fastjson's getString returns null for absent keys.
 */
package com.valvavia.modelservice;

import com.alibaba.fastjson.JSONObject;
import com.valvavia.model.Category;
import com.valvavia.model.Forum;
import com.valvavia.model.Post;
import com.valvavia.model.User;

/**
 * 由服务器返回的JSON构建实体。
 */
public class EntityBuilder {

	public static Category buildCategory(JSONObject jsonObject) {
		return new Category(jsonObject.getString("id"), jsonObject.getString("title"));
	}

	public static Forum buildForum(JSONObject jsonObject) {
		return new Forum(jsonObject.getString("id"), jsonObject.getString("title"));
	}

	public static Post buildPost(JSONObject jsonObject) {
		return new Post(jsonObject.getString("id"), jsonObject.getString("title"),
				jsonObject.getString("content"));
	}

	public static User buildUser(JSONObject jsonObject) {
		// The login reply's token is read from the "jwt_token" key.
		return new User(jsonObject.getString("jwt_token"));
	}
}
