/*
 * Sends the app's parking requests as JSON POSTs through Volley and passes the parsed replies to
 * callbacks. Each method builds a body from the device code and key held by the base class plus
 * the user's email and token. It posts that body to a path under the base URL and gives its own
 * queue a retry policy. An empty or unparseable reply becomes a blank Error, while a transport or
 * HTTP failure goes through the inherited handleError, which reads any error body the server sent.
 */
package com.minenor.app.rest;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.minenor.app.rest.callbacks.CheckoutBoxCallback;
import com.minenor.app.rest.callbacks.ServerTimeCallback;
import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.Parking;
import com.minenor.app.rest.models.ServerTime;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingWS extends Webservice {

	public ParkingWS(String baseURL, int codigoDispositivo, String chave) {
		super(baseURL, codigoDispositivo, chave);
	}

    /**
     * The reply is parsed into a ServerTime, and the moment that object is built becomes the
     * reference for its later elapsed-time arithmetic.
     */
    public void getServerTime(final Context context, final String email, final String userToken, final ServerTimeCallback cb) {
        // A queue of its own for this one request, stopped once it is answered so that its
        // dispatcher threads end.
        final RequestQueue queue = Volley.newRequestQueue(context);
        String url = baseURL + "parking/server_time";

        JSONObject jsonBody = new JSONObject();
        // With Android's JSONObject, put with a null value removes the key, so a null email or
        // token just leaves that field out of the body.
        try {
            jsonBody.put("codigoDispositivo", codigoDispositivo);
            jsonBody.put("chave", chave);
            jsonBody.put("email", email);
            jsonBody.put("token", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        if (response == null || response.isEmpty()) cb.onError(new Error());
                        else {
                            try {
                                Gson gson = new Gson();
                                // Gson builds the object through ServerTime's no-argument
                                // constructor, so its timestamp is the parse moment. An exception
                                // thrown by onSuccess itself also lands in this catch and triggers
                                // onError.
                                ServerTime st = gson.fromJson(response, new TypeToken<ServerTime>() {}.getType());
                                cb.onSuccess(st);
                            } catch (Exception e) {
                                cb.onError(new Error());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // Timeouts after the last retry, lost connections and non-2xx statuses
                        // arrive here.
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

        // DefaultRetryPolicy adds timeout times multiplier after each failed attempt. So 30 s, 3
        // retries and multiplier 1 give attempts of 30, 60, 120 and 240 s, up to about seven and a
        // half minutes before onErrorResponse.
        int millis = (int)TimeUnit.SECONDS.toMillis(30);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(millis, 3, 1));
        queue.add(stringRequest);
    }

	public void checkoutBox(final Context context, final String email, final String userToken, final int empresa, final int estacionamento, final String placa, final CheckoutBoxCallback cb) {
		// A queue of its own for this one request, stopped once it is answered so that its
		// dispatcher threads end.
		final RequestQueue queue = Volley.newRequestQueue(context);
		String url = baseURL + "parking/checkout_box";
		
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("codigoDispositivo", codigoDispositivo);
			jsonBody.put("chave", chave);
			jsonBody.put("email", email);
            jsonBody.put("token", userToken);
			jsonBody.put("empresa", empresa);
			jsonBody.put("placa", placa);
			jsonBody.put("estacionamento", estacionamento);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String requestBody = jsonBody.toString();
		
		System.out.println("}}}>>> placa = " + placa);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						queue.stop();
						System.out.println("}}}>>> response = " + response);
						if (response == null || response.isEmpty()) cb.onError(new Error());
						else {
							try {
								Gson gson = new Gson();
								// The reply must be a JSON array, and the cast relies on Gson
								// building an ArrayList for a List target. Any other shape throws
								// and becomes a blank Error.
								ArrayList<Parking> parkings = (ArrayList<Parking>) gson.fromJson(response, new TypeToken<List<Parking>>() {}.getType());
								cb.onSuccess(parkings);
							} catch (Exception e) {
								e.printStackTrace();
								cb.onError(new Error());
							}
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
		
		// With 80 s, 1 retry and multiplier 1 the request can go out twice, waiting 80 and then
		// 160 s, so the server may receive the same checkout body a second time.
		int millis = (int)TimeUnit.SECONDS.toMillis(80);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(millis, 1, 1));
		queue.add(stringRequest);
	}
	
}
