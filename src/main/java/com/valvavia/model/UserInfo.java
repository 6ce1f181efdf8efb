package com.valvavia.model;

/**
 * The account the app signs in with, read from the settings.
 */
public class UserInfo {

	private String app_id;
	private String email;
	private String password;

	public UserInfo(String app_id, String email, String password) {
		this.app_id = app_id;
		this.email = email;
		this.password = password;
	}

	public String getApp_id() {
		return app_id;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
