/*
 * Plain data holder for a credit seller: name, nickname, phone, street address parts and map
 * coordinates. It is filled from the server reply and only read through getters, because no setter
 * or constructor is declared.
 */
package com.minenor.app.classes;

/**
 * A point of sale of parking credits (server's <lojistas>).
 */
public class Lojista {

    private String nome;
    private String apelido;
    private String fone;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    /**
     * These are primitive doubles, so a seller without coordinates reads as 0.0 rather than null.
     */
    private double latitude;
    private double longitude;

    public String getNome() {
        return nome;
    }

    public String getApelido() {
        return apelido;
    }

    public String getFone() {
        return fone;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
