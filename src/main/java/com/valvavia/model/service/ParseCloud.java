/*
 * Turns a server reply into a MessageStatus that keeps the parsed JSON. A reply with an "error"
 * key is a failure carrying the reply's "message" value; a reply without that key counts as
 * success, whatever else it holds.
 */
package com.valvavia.model.service;

import com.alibaba.fastjson.JSONObject;
import com.valvavia.model.ItemType;
import com.valvavia.model.MessageStatus;

/**
 * 解析服务器返回的JSON文本。
 */
public enum ParseCloud {
	INSTANCE;

	/**
	 * A text that does not parse throws JSONException, which the caller handles.
	 */
	public Object getJsonObject(ItemType type, String result) {
		switch (type) {
		case MESSAGESTATUS:
			JSONObject jsonObject = JSONObject.parseObject(result);
			MessageStatus status = new MessageStatus();
			status.setJsonObject(jsonObject);
			if (!jsonObject.containsKey("error")) {
				status.setErrorStatus(0);
				status.setMessage("成功");
			} else {
				status.setErrorStatus(1);
				status.setMessage(jsonObject.getString("message"));
			}
			return status;
		default:
			return null;
		}
	}
}
