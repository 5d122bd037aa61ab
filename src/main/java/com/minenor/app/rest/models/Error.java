package com.minenor.app.rest.models;

/**
 * Error body of the JSON services: {"codigo": "...", "descricao": "..."}.
 */
public class Error {
    /**
     * The field names match the JSON keys; renaming one breaks the mapping.
     */
    private String codigo;
    private String descricao;

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
