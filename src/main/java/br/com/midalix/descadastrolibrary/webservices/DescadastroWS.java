/*
 * Both public calls build the same base body in corpo and hand it to enviar; criar first nests the
 * contact data under "descadastro". enviar creates a queue for the single request, posts the
 * serialized body, and on either answer stops the queue before calling back. A success body is
 * parsed by Gson into a list of Descadastro, and any failure is turned into an Error, so the
 * caller gets exactly one of the two callbacks.
 */
package br.com.midalix.descadastrolibrary.webservices;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import br.com.midalix.descadastrolibrary.callbacks.ListarSolicitacoesCallback;
import br.com.midalix.descadastrolibrary.entities.Descadastro;
import br.com.midalix.descadastrolibrary.entities.Error;

/**
 * Removal request endpoints: JSON POST to baseURL + "descadastro/listar" or "descadastro/criar"
 * with {codigoDispositivo, chave, email, token[, descadastro: {email, telefone}]}. The reply is the
 * account's requests as a JSON array, or HTTP 400 {codigo, descricao}. Volley delivers both
 * callbacks on the main thread; onError always gets an Error.
 */
public class DescadastroWS {

    public DescadastroWS() {
    }

    /**
     * Listing sends only the base body: device code, key, account e-mail and token.
     */
    public void listaSolicitacao(Context ctx, String baseURL, int codigoDispositivo, String chave, String email, String token, ListarSolicitacoesCallback cb) {
        enviar(ctx, baseURL + "descadastro/listar", corpo(codigoDispositivo, chave, email, token), cb);
    }

    public void criar(Context ctx, String baseURL, int codigoDispositivo, String chave, String email, String token, Descadastro obj, ListarSolicitacoesCallback cb) {
        // obj must not be null. The account e-mail stays at the top level and the contact e-mail
        // goes inside "descadastro" as a separate field; a JSONException is only printed, and the
        // body is then sent as built so far.
        JSONObject jsonBody = corpo(codigoDispositivo, chave, email, token);
        try {
            JSONObject descadastro = new JSONObject();
            descadastro.put("email", obj.getEmail());
            descadastro.put("telefone", obj.getTelefone());
            jsonBody.put("descadastro", descadastro);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enviar(ctx, baseURL + "descadastro/criar", jsonBody, cb);
    }

    /**
     * With org.json, putting a null value removes the key, so a null chave, email or token is
     * simply absent from the body rather than sent as null.
     */
    private JSONObject corpo(int codigoDispositivo, String chave, String email, String token) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("codigoDispositivo", codigoDispositivo);
            jsonBody.put("chave", chave);
            jsonBody.put("email", email);
            jsonBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    private void enviar(Context ctx, String url, JSONObject jsonBody, final ListarSolicitacoesCallback cb) {
        // A queue of its own for this one request, stopped once it is answered so that its
        // dispatcher threads end.
        final RequestQueue queue = Volley.newRequestQueue(ctx);
        // Serialized once here; getBody returns bytes of this same string however often Volley
        // asks for them.
        final String requestBody = jsonBody.toString();

        System.out.println("]]]" + ">>> WS:" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response has already been delivered, so stopping the queue here does
                        // not cut off this callback.
                        queue.stop();
                        ArrayList<Descadastro> lista;
                        try {
                            // Gson returns null for an empty body and throws for text that is not
                            // a JSON array of these objects; both end in WS.02 below.
                            lista = new Gson().fromJson(response, new TypeToken<ArrayList<Descadastro>>() {}.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            lista = null;
                        }
                        // onSuccess therefore never receives null, only a list, which may be
                        // empty.
                        if (lista == null) cb.onError(new Error("WS.02", "Resposta inválida do servidor."));
                        else cb.onSuccess(lista);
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
                // Makes the request declare its body as UTF-8 JSON instead of Volley's default
                // form encoding.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    System.out.println("]]]" + ">>> Unsupported Encoding while trying to get the bytes of " + requestBody);
                    return null;
                }
            }
        };

        // One attempt: a resent "criar" would be refused as a request that already exists.
        int millis = (int) TimeUnit.SECONDS.toMillis(30);
        // 30 seconds becomes 30000 ms of timeout; with 0 retries the backoff multiplier of 1 is
        // never applied.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(millis, 0, 1));
        queue.add(stringRequest);
    }

    /** The server's {codigo, descricao}; WS.02 for an unreadable reply, WS.01 for no reply. */
    private Error handleError(VolleyError error) {
        // An HTTP error status, such as the 400 with {codigo, descricao}, comes with a
        // networkResponse; timeouts and missing connectivity have none and fall through to WS.01.
        if (error != null && error.networkResponse != null) {
            try {
                // The body is decoded as UTF-8; a body that parses but has no codigo, or does not
                // parse at all, ends in WS.02.
                Error e = new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), Error.class);
                if (e != null && e.getCodigo() != null) return e;
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return new Error("WS.02", "Resposta inválida do servidor.");
        }
        return new Error("WS.01", "Não foi possível conectar ao servidor. Verifique sua conexão com a internet e tente novamente.");
    }
}
