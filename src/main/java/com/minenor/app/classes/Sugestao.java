/*
 * Pairs a nullable Integer id with its text; Resposta holds a list of these.
 */
package com.minenor.app.classes;

public class Sugestao {
    private Integer idSugestao;
    private String sugestao;

    public Integer getIdSugestao() {
        return idSugestao;
    }

    public void setIdSugestao(Integer idSugestao) {
        this.idSugestao = idSugestao;
    }

    public String getSugestao() {
        return sugestao;
    }

    public void setSugestao(String sugestao) {
        this.sugestao = sugestao;
    }
}
