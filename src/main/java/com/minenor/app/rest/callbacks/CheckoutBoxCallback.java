/*
 * Receives the checkout reply: the parsed Parking list, or an Error.
 */
package com.minenor.app.rest.callbacks;

import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.Parking;

import java.util.ArrayList;

public interface CheckoutBoxCallback {
	public void onSuccess(ArrayList<Parking> parkings);
	public void onError(Error e);
}
