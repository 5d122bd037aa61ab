/*
 * Keeps one shared instance that stores a base URL, device code, key, e-mail and token, and passes
 * them to a new DescadastroWS on every list or create call. Callers therefore supply only a
 * context, a callback and, when creating, the Descadastro to send. init must run first, because
 * each call reads the stored fields at the moment it is made.
 */
package br.com.midalix.descadastrolibrary;

import android.content.Context;
import android.content.Intent;

import br.com.midalix.descadastrolibrary.activities.DescadastroFormActivity;
import br.com.midalix.descadastrolibrary.callbacks.ListarSolicitacoesCallback;
import br.com.midalix.descadastrolibrary.entities.Descadastro;
import br.com.midalix.descadastrolibrary.webservices.DescadastroWS;

public class DescadastroServices {
    //region Singleton
    private static DescadastroServices instance = null;

    private DescadastroServices() {

    }
    /**
     * Creates the instance on first use, and every later call returns that same object, so values
     * set by init stay in place for later requests.
     */
    public static DescadastroServices getInstance() {
        if (instance == null) {
            instance = new DescadastroServices();
        }
        return instance;
    }
    //endregion

    //region Properties
    private String baseURL;
    /**
     * Until init runs, this stays 0 and the string fields stay null, and those are the values
     * handed to the web service.
     */
    private int codigoDispositivo = 0;
    private String chave;
    private String email;
    private String token;
    //endregion

    //region Public Methods
    public void init(String baseURL, int codigoDispositivo, String chave, String email, String token) {
        // Each init call replaces all five values, and requests started afterwards use the new
        // ones.
        this.baseURL = baseURL;
        this.codigoDispositivo = codigoDispositivo;
        this.chave = chave;
        this.email = email;
        this.token = token;
    }

    public void showDescadastroForm(Context ctx) {
        Intent intent = new Intent(ctx, DescadastroFormActivity.class);
        ctx.startActivity(intent);
    }

    public void listarSolicitacao(Context ctx, ListarSolicitacoesCallback callback) {
        DescadastroWS ws = new DescadastroWS();
        ws.listaSolicitacao(ctx, baseURL, codigoDispositivo, chave, email, token, callback);
    }

    public void criarSolicitacao(Context ctx, Descadastro _obj, ListarSolicitacoesCallback callback) {
        DescadastroWS ws = new DescadastroWS();
        ws.criar(ctx, baseURL, codigoDispositivo, chave, email, token, _obj, callback);
    }
    //endregion
}
