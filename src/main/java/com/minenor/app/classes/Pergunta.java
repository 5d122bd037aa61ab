package com.minenor.app.classes;

import java.util.ArrayList;

/**
 * A rating question the server has pending for the client, with its suggestion chips.
 */
public class Pergunta {

    /**
     * Boxed and may be null; sugestoes is null when no suggestions came.
     */
    private Integer idPergunta;
    private String pergunta;
    private ArrayList<Sugestao> sugestoes;

    public Integer getIdPergunta() {
        return idPergunta;
    }

    public String getPergunta() {
        return pergunta;
    }

    public ArrayList<Sugestao> getSugestoes() {
        return sugestoes;
    }
}
