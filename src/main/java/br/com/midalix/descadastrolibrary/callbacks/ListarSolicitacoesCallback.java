package br.com.midalix.descadastrolibrary.callbacks;

import java.util.ArrayList;

import br.com.midalix.descadastrolibrary.entities.Descadastro;
import br.com.midalix.descadastrolibrary.entities.Error;

/**
 * Answer of a list or create call, on the main thread: the account's removal requests (empty when
 * there is none), or the error.
 */
public interface ListarSolicitacoesCallback {
    /**
     * The list is the reply's JSON array read by Gson. A reply that is empty or not an array goes
     * to onError instead.
     */
    void onSuccess(ArrayList<Descadastro> list);

    void onError(Error error);
}
