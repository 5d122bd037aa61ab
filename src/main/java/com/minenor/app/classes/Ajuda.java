package com.minenor.app.classes;

/**
 * A FAQ entry: question and answer.
 */
public class Ajuda {

    /**
     * No setters; the fields are only read through these getters.
     */
    private String pergunta;
    private String resposta;

    public String getPergunta() {
        return pergunta;
    }

    public String getResposta() {
        return resposta;
    }
}
