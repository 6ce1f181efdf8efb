package com.valvavia.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

/**
 * Outcome of a request: an error status of 0 is success, any other value carries a message.
 */
public class MessageStatus {

	private int errorStatus;
	private String message;
	private JSONObject jsonObject;
	private Bitmap bitmap;

	public int getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(int errorStatus) {
		this.errorStatus = errorStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
