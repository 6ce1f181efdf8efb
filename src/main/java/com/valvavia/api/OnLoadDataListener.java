package com.valvavia.api;

import com.valvavia.model.MessageStatus;

/**
 * Receives the outcome of a request sent through NetCloud.
 */
public interface OnLoadDataListener {

	void onLoadData(MessageStatus status);

}
