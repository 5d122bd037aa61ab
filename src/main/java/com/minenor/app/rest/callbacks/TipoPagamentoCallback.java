/*
 * Receives the active payment types parsed from the reply, or an Error describing the failure.
 */
package com.minenor.app.rest.callbacks;

import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.TipoPagamento;

import java.util.ArrayList;

public interface TipoPagamentoCallback {
	public void onSuccess(ArrayList<TipoPagamento> tipoPagamentos);
    public void onError(Error error);	
}
