/*
 * Callback contract reporting a request's result or error as strings.
 */
package com.valvavia.api;

public interface CallBack {

	void onSuccess(String result);

	void onFailure(String error);

}
