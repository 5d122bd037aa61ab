package com.minenor.app.classes;

/**
 * A phone of the client (server's <telefones>), digits only.
 */
public class Telefone {

    /**
     * Kept as text, not a number, so leading zeros survive.
     */
    private String numero;

    public String getNumero() {
        return numero;
    }
}
