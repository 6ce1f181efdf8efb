package com.valvavia.model;

/**
 * The signed-in user, as the login answer gives it.
 */
public class User {

	private String jwtToken;

	public User(String jwtToken) {
		this.jwtToken = jwtToken;
	}

	public String getJwtToken() {
		return jwtToken;
	}
}
