/*
 * Holds the base URL, device code and key that every request body carries, and provides the shared
 * pieces: a POST for the active payment types and handleError. Subclasses such as ParkingWS reuse
 * handleError to turn a Volley failure into an Error. Each request builds its own queue from the
 * given Context and stops it in its own callbacks.
 */
package com.minenor.app.rest;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.minenor.app.rest.callbacks.TipoPagamentoCallback;
import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.TipoPagamento;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Webservice {
	/**
	 * Prefix joined directly to each relative path, so it needs a trailing separator to form a
	 * valid URL.
	 */
	protected String baseURL;
	protected int codigoDispositivo;
	protected String chave;
	
	public Webservice(String baseURL, int codigoDispositivo, String chave) {
		this.baseURL = baseURL;
		this.codigoDispositivo = codigoDispositivo;
		this.chave = chave;
	}
	
	/**
	 * Unlike the parking calls, this request keeps Volley's default retry policy and passes the
	 * reply to Gson without an empty check.
	 */
	public void listaTipoPagamentosAtivo (Context context, final String email, final String userToken, final TipoPagamentoCallback cb) {
		// A queue of its own for this one request, stopped once it is answered so that its
		// dispatcher threads end.
		final RequestQueue queue = Volley.newRequestQueue(context);
		String url = baseURL + "pagamento/lista_tipo_pagamentos_ativos";
		
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("codigoDispositivo", codigoDispositivo);
			jsonBody.put("chave", chave);
			jsonBody.put("email", email);
            jsonBody.put("token", userToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String requestBody = jsonBody.toString();

		System.out.println("]]]" + ">>> WS:" + url);

		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						queue.stop();
						try {
							Gson gson = new Gson();
							// Expects a JSON array of payment types. A parse or cast failure, or
							// an exception from onSuccess, ends in onError with a blank Error.
							ArrayList<TipoPagamento> tipoPagamentos = (ArrayList<TipoPagamento>) gson.fromJson(response, new TypeToken<List<TipoPagamento>>() {}.getType());
                            cb.onSuccess(tipoPagamentos);
						} catch (Exception e) {
							cb.onError(new Error());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						queue.stop();
						cb.onError(handleError(error));
					}
				}) {

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					System.out.println("]]]" + ">>> Unsupported Encoding while trying to get the bytes of %s using " + requestBody);
					return null;
				}
			}
		};
		queue.add(stringRequest);
	}

	/**
	 * Without a network response, as after a timeout or with no connection, the blank Error is
	 * returned. Otherwise the raw body is decoded as UTF-8 and parsed into Error, and a parse
	 * failure leaves the blank one in place.
	 */
	protected Error handleError(VolleyError error) {
		Error e = new Error();
		if (error != null && error.networkResponse!=null) {
			try {
				String body = new String(error.networkResponse.data,"UTF-8");
				Gson gson = new Gson();
				e = gson.fromJson(body, Error.class);
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		return e;
	}
}
