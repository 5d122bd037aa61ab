/*
 * Receives the parsed ServerTime, or an Error, for the server time request.
 */
package com.minenor.app.rest.callbacks;

import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.ServerTime;

public interface ServerTimeCallback {
	public void onSuccess(ServerTime serverTime);
	public void onError(Error error);
}
